/*
 * Each public method is one complete read-modify-write cycle. load parses web.xml namespace aware
 * without fetching its DTD, the private helpers find, create and place elements among the direct
 * children of the document element, and save strips blank text, re-indents and overwrites the
 * file, keeping its DOCTYPE. Nothing is cached between calls, so each call sees the file as the
 * previous call left it. Existing entries are recognised by the trimmed text of a key child such
 * as servlet-name, param-name or filter-name.
 */
package wt.util.xml.web;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import wt.log4j.LogR;

/**
 * Edits the deployment descriptor <code>web.xml</code> of a web application in place: each
 * method reads <code>&lt;webInfDir&gt;/web.xml</code>, adds or changes one entry and writes the
 * file back. New entries go after the entries of their kind (in the element order of the
 * servlet DTD) and take the namespace of the document element; an entry that is already there
 * is updated rather than added twice.
 */
public class XMLTransformationUtility {
    /**
     * Used only by save, to log each file it writes.
     */
    private static final Logger logger = LogR.getLogger(XMLTransformationUtility.class.getName());

    /** The children of web-app in the order the servlet 2.3 DTD requires. */
    private static final List<String> ORDER = Arrays.asList("icon", "display-name", "description", "distributable",
            "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping", "session-config",
            "mime-mapping", "welcome-file-list", "error-page", "taglib", "jsp-config", "resource-env-ref", "resource-ref",
            "security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref");

    /** The context parameter naming the MBean configuration file of the web application. */
    public static final String MBEAN_CONFIG_FILE_PARAM = "mbeanConfigFile";

    public XMLTransformationUtility() {
    }

    public void addServletDefinitionToWebXML(String name, String servletClass, String descr, String webInfDir) throws Exception {
        // Declares the servlet with no init parameters, no load-on-startup and no URL mapping.
        addServletDefinitionToWebXML(name, servletClass, descr, null, null, null, webInfDir);
    }

    public void addServletDefinitionToWebXML(String name, String servletClass, String descr, Map initParams, Integer loadOnStartup,
            String webInfDir) throws Exception {
        // Same, but without a servlet-mapping.
        addServletDefinitionToWebXML(name, servletClass, descr, initParams, loadOnStartup, null, webInfDir);
    }

    /**
     * Adds (or replaces) the servlet of that name, with its init parameters and load-on-startup
     * when given, and a servlet-mapping to the URL pattern when given.
     */
    public void addServletDefinitionToWebXML(String name, String servletClass, String descr, Map initParams, Integer loadOnStartup,
            String urlPattern, String webInfDir) throws Exception {
        // The complete new element is built first, its children appended as description,
        // servlet-name, servlet-class, init-param, load-on-startup, the order the servlet DTD
        // requires.
        Document doc = load(webInfDir);
        Element servlet = create(doc, "servlet");
        if (descr != null)
            addText(servlet, "description", descr);
        addText(servlet, "servlet-name", name);
        addText(servlet, "servlet-class", servletClass);
        addInitParams(servlet, initParams);
        if (loadOnStartup != null)
            addText(servlet, "load-on-startup", loadOnStartup.toString());
        // A servlet of the same name is swapped out whole and keeps its place in the file, so
        // children it had that are not passed again are dropped; e.g. re-adding it with initParams
        // null removes all of its init-param entries.
        Element old = find(doc, "servlet", "servlet-name", name);
        if (old != null)
            old.getParentNode().replaceChild(servlet, old);
        else
            insert(doc, servlet);
        // addServletMapping skips an identical name and pattern pair, so calling this twice with
        // the same arguments leaves one servlet and one mapping.
        if (urlPattern != null)
            addServletMapping(doc, name, urlPattern);
        // One save covers both the servlet and its mapping.
        save(doc, webInfDir);
    }

    /** Maps the servlet to a further URL pattern. */
    public void addServletMappingToWebXML(String name, String urlPattern, String webInfDir) throws Exception {
        // The mapping is added whether or not a servlet of that name is declared; an identical
        // name and pattern pair is skipped.
        Document doc = load(webInfDir);
        addServletMapping(doc, name, urlPattern);
        save(doc, webInfDir);
    }

    /** Adds a listener of the class, unless the class is already a listener. */
    public void addListenerToWebXML(String listenerClass, String descr, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // Duplicates are judged by listener-class alone; the description of an existing listener
        // is left as it is.
        if (find(doc, "listener", "listener-class", listenerClass) == null) {
            Element listener = create(doc, "listener");
            if (descr != null)
                addText(listener, "description", descr);
            addText(listener, "listener-class", listenerClass);
            insert(doc, listener);
        }
        // Saved even when nothing was added, so the file is still rewritten and re-indented.
        save(doc, webInfDir);
    }

    /** Sets the context parameter, adding it when it is not there. */
    public void setContextParamInWebXml(String name, String value, String descr, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // An existing parameter only gets its param-value replaced; descr is used only when the
        // parameter is new.
        setContextParam(doc, name, value, descr);
        save(doc, webInfDir);
    }

    /**
     * Sets the MBean configuration file of the web application (context parameter
     * {@link #MBEAN_CONFIG_FILE_PARAM}); null removes the setting so the default file is used.
     */
    public void setMBeanConfigFileInWebXml(String configFile, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        if (configFile != null) {
            setContextParam(doc, MBEAN_CONFIG_FILE_PARAM, configFile, null);
        } else {
            // Only direct children of the document element are searched; when no such parameter
            // exists the file is just rewritten unchanged.
            Element param = find(doc, "context-param", "param-name", MBEAN_CONFIG_FILE_PARAM);
            if (param != null)
                param.getParentNode().removeChild(param);
        }
        save(doc, webInfDir);
    }

    public void addFilterToWebXML(String name, String filterClass, String urlPattern, String descr, String webInfDir) throws Exception {
        // No dispatcher and no init parameters.
        addFilterToWebXML(name, filterClass, urlPattern, null, descr, null, webInfDir);
    }

    public void addFilterToWebXML(String name, String filterClass, String urlPattern, String descr, Map initParams, String webInfDir)
            throws Exception {
        // No dispatcher.
        addFilterToWebXML(name, filterClass, urlPattern, null, descr, initParams, webInfDir);
    }

    /**
     * Adds the filter (when its class is given and no filter of that name exists) and maps it to
     * the URL pattern, for the dispatcher when given.
     */
    public void addFilterToWebXML(String name, String filterClass, String urlPattern, String dispatcher, String descr, Map initParams,
            String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // A null filterClass skips the definition, so this also maps a filter that is already
        // declared; a null urlPattern likewise skips the mapping. Without an anchor element both
        // helpers place by ORDER.
        addFilter(doc, null, name, filterClass, descr, initParams);
        addFilterMapping(doc, null, name, urlPattern, dispatcher);
        save(doc, webInfDir);
    }

    /**
     * Adds the filter and its mapping like {@link #addFilterToWebXML}, but places both before
     * the definition and the first mapping of the filter <code>beforeFilter</code>, so it runs
     * ahead of that filter.
     */
    public void insertFilterInWebXML(String beforeFilter, String name, String filterClass, String urlPattern, String descr, Map initParams,
            String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // When beforeFilter is null or not declared, find returns null and placement falls back to
        // the ordered insert. A filter of the same name that already exists is not moved, so only
        // a new filter lands ahead of beforeFilter.
        addFilter(doc, find(doc, "filter", "filter-name", beforeFilter), name, filterClass, descr, initParams);
        // The new mapping goes before the first mapping of beforeFilter, since filters run in the
        // order of their mappings; it gets no dispatcher.
        addFilterMapping(doc, find(doc, "filter-mapping", "filter-name", beforeFilter), name, urlPattern, null);
        save(doc, webInfDir);
    }

    /**
     * Sets the dispatchers of the filter's mapping to the URL pattern: a space-separated list
     * such as "REQUEST FORWARD INCLUDE".
     * @throws IllegalArgumentException if there is no such mapping
     */
    public void setFilterMappingDispatchersInWebXml(String name, String urlPattern, String dispatchers, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        Element mapping = null;
        // There is no break, so when several mappings match, the last one in the file is the one
        // changed.
        for (Element m : children(doc.getDocumentElement(), "filter-mapping"))
            if (name.equals(text(m, "filter-name")) && urlPattern.equals(text(m, "url-pattern")))
                mapping = m;
        if (mapping == null)
            throw new IllegalArgumentException("No filter-mapping of " + name + " to " + urlPattern + " in " + file(webInfDir));
        // children returns a separate list, so removing from the element while looping over it
        // does not disturb the loop.
        for (Element d : children(mapping, "dispatcher"))
            mapping.removeChild(d);
        // New dispatchers are appended after the mapping's other children. The string is trimmed
        // before splitting, so " REQUEST  FORWARD " gives two elements; a blank string gives one
        // empty dispatcher element.
        for (String d : dispatchers.trim().split("\\s+"))
            addText(mapping, "dispatcher", d);
        save(doc, webInfDir);
    }

    /** Declares the tag library (in jsp-config when the descriptor has one), unless its URI is declared. */
    public void addTaglibDefinitionToWebXML(String uri, String location, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // Only the first jsp-config is used.
        List<Element> jspConfig = children(doc.getDocumentElement(), "jsp-config");
        Element parent = jspConfig.isEmpty() ? doc.getDocumentElement() : jspConfig.get(0);
        // The URI is looked for only under the chosen parent, so when jsp-config exists a
        // top-level taglib with the same URI is not seen and a second declaration is added inside
        // jsp-config.
        if (find(parent, "taglib", "taglib-uri", uri) == null) {
            Element taglib = create(doc, "taglib");
            addText(taglib, "taglib-uri", uri);
            addText(taglib, "taglib-location", location);
            // At top level the ORDER rank places it; inside jsp-config it simply goes last.
            if (parent == doc.getDocumentElement())
                insert(doc, taglib);
            else
                parent.appendChild(taglib);
        }
        save(doc, webInfDir);
    }

    /** Sets the error page for the exception type. */
    public void addErrorPageToWebXML(String exceptionType, String location, String webInfDir) throws Exception {
        addErrorPage("exception-type", exceptionType, location, webInfDir);
    }

    /** Sets the error page for the HTTP status code. */
    public void addErrorPageToWebXML(int errorCode, String location, String webInfDir) throws Exception {
        // The code is compared as decimal text, e.g. 404 becomes "404" and is matched against the
        // trimmed error-code text.
        addErrorPage("error-code", String.valueOf(errorCode), location, webInfDir);
    }

    private void addErrorPage(String kind, String key, String location, String webInfDir) throws Exception {
        Document doc = load(webInfDir);
        // kind names the key child, error-code or exception-type, so one method serves both
        // overloads. An existing page only gets its location replaced, or added when it has none.
        Element page = find(doc, "error-page", kind, key);
        if (page == null) {
            page = create(doc, "error-page");
            addText(page, kind, key);
            addText(page, "location", location);
            insert(doc, page);
        } else {
            setText(page, "location", location);
        }
        save(doc, webInfDir);
    }

    /**
     * Shared by setContextParamInWebXml and setMBeanConfigFileInWebXml; it changes only the loaded
     * document and leaves saving to the caller.
     */
    private void setContextParam(Document doc, String name, String value, String descr) {
        Element param = find(doc, "context-param", "param-name", name);
        if (param == null) {
            param = create(doc, "context-param");
            if (descr != null)
                addText(param, "description", descr);
            addText(param, "param-name", name);
            addText(param, "param-value", value);
            insert(doc, param);
        } else {
            setText(param, "param-value", value);
        }
    }

    private void addServletMapping(Document doc, String name, String urlPattern) {
        // A mapping counts as present only when both servlet-name and url-pattern match after
        // trimming.
        for (Element m : children(doc.getDocumentElement(), "servlet-mapping"))
            if (name.equals(text(m, "servlet-name")) && urlPattern.equals(text(m, "url-pattern")))
                return;
        Element mapping = create(doc, "servlet-mapping");
        addText(mapping, "servlet-name", name);
        addText(mapping, "url-pattern", urlPattern);
        insert(doc, mapping);
    }

    private void addFilter(Document doc, Element before, String name, String filterClass, String descr, Map initParams) {
        // No definition is added without a class, and none when the name is already declared,
        // whatever its class.
        if (filterClass == null || find(doc, "filter", "filter-name", name) != null)
            return;
        Element filter = create(doc, "filter");
        if (descr != null)
            addText(filter, "description", descr);
        addText(filter, "filter-name", name);
        addText(filter, "filter-class", filterClass);
        addInitParams(filter, initParams);
        // before comes from find among the document element's children, so the filter stays a
        // child of web-app.
        if (before != null)
            before.getParentNode().insertBefore(filter, before);
        else
            insert(doc, filter);
    }

    private void addFilterMapping(Document doc, Element before, String name, String urlPattern, String dispatcher) {
        if (urlPattern == null)
            return;
        // With dispatcher null, only a mapping with no dispatcher children counts as the same;
        // otherwise only the first dispatcher is compared. E.g. an existing mapping with
        // dispatchers REQUEST then FORWARD does not match dispatcher FORWARD, so a second mapping
        // is added.
        for (Element m : children(doc.getDocumentElement(), "filter-mapping"))
            if (name.equals(text(m, "filter-name")) && urlPattern.equals(text(m, "url-pattern"))
                    && (dispatcher == null ? children(m, "dispatcher").isEmpty() : dispatcher.equals(text(m, "dispatcher"))))
                return;
        Element mapping = create(doc, "filter-mapping");
        addText(mapping, "filter-name", name);
        addText(mapping, "url-pattern", urlPattern);
        if (dispatcher != null)
            addText(mapping, "dispatcher", dispatcher);
        if (before != null)
            before.getParentNode().insertBefore(mapping, before);
        else
            insert(doc, mapping);
    }

    private void addInitParams(Element parent, Map initParams) {
        if (initParams == null)
            return;
        // For a raw Map, keys and values are written with String.valueOf, so a null value becomes
        // the text "null"; the entries follow the map's iteration order.
        for (Iterator i = initParams.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Element param = create(parent.getOwnerDocument(), "init-param");
            addText(param, "param-name", String.valueOf(entry.getKey()));
            addText(param, "param-value", String.valueOf(entry.getValue()));
            // Appended after the class element the caller has just added, as the DTD order
            // requires.
            parent.appendChild(param);
        }
    }

    /** Puts the web-app child after the last child of the same or an earlier kind. */
    private void insert(Document doc, Element child) {
        Element root = doc.getDocumentElement();
        // The rank is the name's index in ORDER; a name not in ORDER ranks -1.
        int rank = ORDER.indexOf(child.getLocalName());
        Node after = null;
        // after ends at the last element child whose rank is at most the new one's; children whose
        // names are not in ORDER rank -1 and so always count as earlier. E.g. a listener (rank 7)
        // added to context-param, filter, servlet goes right after filter, before servlet.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ORDER.indexOf(name(n)) <= rank)
                after = n;
        // With no such child the entry goes first; when after is the last child its next sibling
        // is null, and insertBefore with null appends at the end.
        root.insertBefore(child, after == null ? root.getFirstChild() : after.getNextSibling());
    }

    private Element find(Document doc, String element, String key, String value) {
        return find(doc.getDocumentElement(), element, key, value);
    }

    private Element find(Element parent, String element, String key, String value) {
        for (Element e : children(parent, element))
            if (value != null && value.equals(text(e, key)))
                return e;
        return null;
    }

    private static List<Element> children(Element parent, String element) {
        // A new list on each call, apart from the DOM's live child list, so callers may remove the
        // listed nodes while iterating.
        List<Element> result = new java.util.ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && element.equals(name(n)))
                result.add((Element) n);
        return result;
    }

    private static String name(Node n) {
        // The local name for namespace-aware nodes, the node name otherwise, so entries match
        // whether or not web-app declares a namespace.
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String text(Element parent, String element) {
        List<Element> found = children(parent, element);
        // Only the first match is read, trimmed; null when the child is missing.
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    private static void setText(Element parent, String element, String value) {
        List<Element> found = children(parent, element);
        // A missing child is appended at the end of parent, not at its DTD position.
        if (found.isEmpty())
            addText(parent, element, value);
        else
            found.get(0).setTextContent(value);
    }

    private static void addText(Element parent, String element, String value) {
        Element e = create(parent.getOwnerDocument(), element);
        e.setTextContent(value);
        parent.appendChild(e);
    }

    private static Element create(Document doc, String element) {
        // Each new element takes the document element's namespace, null for a descriptor without
        // one; an element with no namespace under a namespaced web-app would be written with
        // xmlns="" and fall outside the descriptor's namespace.
        return doc.createElementNS(doc.getDocumentElement().getNamespaceURI(), element);
    }

    private static File file(String webInfDir) {
        return new File(webInfDir, "web.xml");
    }

    private static Document load(String webInfDir) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // A Xerces feature: the DOCTYPE and its ids are still kept, but the DTD it names is not
        // read. setFeature throws ParserConfigurationException with a parser that does not know
        // the feature.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(file(webInfDir));
    }

    /** Drops the blank text between elements, which the indenting writer puts back. */
    private static void stripBlanks(Node parent) {
        for (Node n = parent.getFirstChild(), next; n != null; n = next) {
            // next is read before a possible removeChild, which clears the removed node's sibling
            // link.
            next = n.getNextSibling();
            // Every whitespace-only text node goes, including one that is the whole content of an
            // element, such as a param-value made only of spaces.
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
                parent.removeChild(n);
            else if (n instanceof Element)
                stripBlanks(n);
        }
    }

    private static void save(Document doc, String webInfDir) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // indent-amount is a property of the Apache-derived transformer; it sets two spaces per
        // nesting level.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        // The parsed whitespace is removed first; otherwise it would be written alongside the
        // indentation the transformer adds.
        stripBlanks(doc.getDocumentElement());
        DocumentType doctype = doc.getDoctype();
        // The identity transform writes no DOCTYPE by itself, so the public and system ids are
        // copied from the parsed one; a descriptor without a DOCTYPE is written without one.
        if (doctype != null) {
            if (doctype.getPublicId() != null)
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
            if (doctype.getSystemId() != null)
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
        }
        // Overwrites web.xml in place.
        transformer.transform(new DOMSource(doc), new StreamResult(file(webInfDir)));
        logger.debug("Updated " + file(webInfDir));
    }
}
