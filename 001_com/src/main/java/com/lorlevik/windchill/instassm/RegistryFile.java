package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The on-disk form of the installation registry, kept in this one place. A registry directory
 * ({@link IAConstants}) holds:
 * <pre>
 *   &lt;assemblyId&gt;.ia     one installed assembly (also the form of the installer's install.ia resource):
 *       &lt;InstalledAssembly instregVersion="1" releaseIdentifier="ie.10.2.20.05" productId="wnc"
 *           productName="..." displayLabel="..." versionCode="..." supportReleaseNumber="10.2"
 *           supportDateCode="M020" installerSequence="3" complete="true"&gt;
 *         &lt;Component id="guid" shortName="core" componentVersion="core.10.2.20.05"
 *             productVersion="ie.10.2.20.05" features="Core,Docs" installed="true"/&gt;
 *       &lt;/InstalledAssembly&gt;
 *   &lt;localeCode&gt;.loc    &lt;InstalledLocale code="de" name="German"/&gt;
 *   &lt;name&gt;.tp          &lt;InstalledTempPatch name="..." description="..."/&gt;
 *   registry.xml        the registry itself, rebuilt from the files above by
 *                       {@link UpdateInstallationRegistry}: &lt;InstallationRegistry&gt; holding
 *                       one element of each kind above per data file
 *   code/               the registry management code installed by {@link InstallationRegistryCodeManager}
 *                       (instreg.jar, version)
 * </pre>
 * All files are UTF-8 XML.
 */
final class RegistryFile {

    static final String REGISTRY_FILE = "registry.xml";
    static final String ASSEMBLY_SUFFIX = ".ia";
    static final String LOCALE_SUFFIX = ".loc";
    static final String TEMP_PATCH_SUFFIX = ".tp";
    static final String CODE_DIR = "code";

    static final String REGISTRY = "InstallationRegistry";
    static final String ASSEMBLY = "InstalledAssembly";
    static final String COMPONENT = "Component";
    static final String LOCALE = "InstalledLocale";
    static final String TEMP_PATCH = "InstalledTempPatch";

    private RegistryFile() {
    }

    /** The first element with the given name in the stream (the root itself or below it). */
    static Element read(InputStream in, String elementName) throws IAException, IOException {
        Document doc;
        try {
            doc = builder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IAException(e, "Cannot parse registry data: " + e.getMessage());
        }
        Element root = doc.getDocumentElement();
        if (root.getTagName().equals(elementName)) {
            return root;
        }
        NodeList nodes = root.getElementsByTagName(elementName);
        if (nodes.getLength() == 0) {
            throw new IAException("No " + elementName + " element in registry data.");
        }
        return (Element) nodes.item(0);
    }

    static Element read(File file, String elementName) throws IAException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return read(in, elementName);
        } catch (IAException e) {
            throw new IAException(e, file + ": " + e.getMessage());
        }
    }

    static Document newDocument() throws IAException {
        try {
            return builder().newDocument();
        } catch (Exception e) {
            throw new IAException(e, e.getMessage());
        }
    }

    static void write(Document doc, File file) throws IAException {
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            File tmp = new File(file.getPath() + ".tmp");
            t.transform(new DOMSource(doc), new StreamResult(tmp));
            if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        } catch (Exception e) {
            throw new IAException(e, "Cannot write " + file + ": " + e.getMessage());
        }
    }

    /** An attribute's value, null when absent. */
    static String get(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    static void set(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder();
    }
}
