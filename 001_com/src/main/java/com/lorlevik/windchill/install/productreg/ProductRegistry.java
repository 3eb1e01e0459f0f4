package com.lorlevik.windchill.install.productreg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The registry of the products installed on this machine, kept in the programs directory as
 * <code>&lt;programsDir&gt;/.productregistry.xml</code>:
 * <pre>
 *   &lt;ProductRegistry&gt;
 *     &lt;Product id="wnc" location="/opt/wc"/&gt;
 *   &lt;/ProductRegistry&gt;
 * </pre>
 * One product id may be installed in several locations.
 */
public class ProductRegistry {

    static final Logger log = Logger.getLogger(ProductRegistry.class);

    private static final String FILE_NAME = ".productregistry.xml";

    private final File file_;

    private ProductRegistry(File file) {
        file_ = file;
    }

    public static ProductRegistry createForProgramsDir(File programsDir) {
        return new ProductRegistry(new File(programsDir, FILE_NAME));
    }

    public String describe() {
        return "Product registry " + file_ + (exists() ? "" : " (not found)");
    }

    public boolean exists() {
        return file_.isFile();
    }

    /** The registry files looked for. */
    public File[] getFiles() {
        return new File[] { file_ };
    }

    /** The products registered with the given id; none when the registry cannot be read. */
    public Product[] getProductsWithId(String id) {
        List<Product> products = new ArrayList<Product>();
        if (!exists()) {
            return new Product[0];
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = f.newDocumentBuilder().parse(file_).getDocumentElement().getElementsByTagName("Product");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.getAttribute("id").equals(id)) {
                    products.add(new Product(id, e.getAttribute("location")));
                }
            }
        } catch (Exception e) {
            log.error("Cannot read " + file_, e);
        }
        return products.toArray(new Product[0]);
    }
}
