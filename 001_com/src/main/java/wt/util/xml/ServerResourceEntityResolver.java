package wt.util.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import wt.util.WTProperties;

/**
 * Resolves the external entities of XML documents (DTDs above all) to the server's resources:
 * a system id is looked up by its path, then by its file name, first under the server codebase
 * (<code>&lt;wt.home&gt;/codebase</code>, or the <code>wt.codebase.location</code> setting), then
 * on the class path. An entity found in neither place is left to the parser.
 */
public class ServerResourceEntityResolver implements EntityResolver {

    public ServerResourceEntityResolver() {
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        if (systemId == null)
            return null;
        String path = systemId;
        try {
            URI uri = new URI(systemId);
            if (uri.getPath() != null)
                path = uri.getPath();
        } catch (Exception e) {
            // not a URI: use it as a path
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        WTProperties props = WTProperties.getLocalProperties();
        String codebase = props.getProperty("wt.codebase.location", props.getProperty("wt.home") + File.separator + "codebase");
        String relative = path.startsWith("/") ? path.substring(1) : path;
        for (String candidate : new String[] { relative, name }) {
            File file = new File(codebase, candidate);
            if (file.isFile()) {
                InputSource source = new InputSource(file.toURI().toString());
                source.setPublicId(publicId);
                return source;
            }
            InputStream in = getClass().getClassLoader().getResourceAsStream(candidate);
            if (in != null) {
                InputSource source = new InputSource(in);
                source.setSystemId(systemId);
                source.setPublicId(publicId);
                return source;
            }
        }
        return null;
    }
}
