package com.lorvitec.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Reads one message of the service protocol written by IeMultipartOutputStream: the message
 * header, then part by part. Requests, results and exceptions are read as objects; the other
 * parts are binary data (BLOBs) copied out with readBlob.
 */
public class IeMultipartInputStream extends IeInputStream {

    private String contentHeader;
    private boolean headerRead = false;
    private byte[] delimiter;
    private int[] failure;
    private boolean eofRead = false;
    private boolean firstPart = true;
    private ContentHeader pushedBack;
    private String requestContentType;

    /**
     * The classes an object part may hold: the object model's own, the values it carries (those of
     * java.lang and java.util, numbers and dates) and exceptions with their causes.
     */
    private static final ObjectInputFilter PART_CLASSES = info -> {
        Class c = info.serialClass();
        while (c != null && c.isArray()) {
            c = c.getComponentType();
        }
        if (c == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        String p = c.getPackageName();
        return c.isPrimitive() || Throwable.class.isAssignableFrom(c) || Number.class.isAssignableFrom(c)
            || java.util.Date.class.isAssignableFrom(c) || p.equals("java.lang") || p.equals("java.util")
            || p.startsWith("com.lorvitec.") || p.startsWith("com.lorlevik.") || p.startsWith("wt.")
            ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
    };

    public IeMultipartInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads the message header and returns its Content-Type value, or null when the stream
     * ends before a message starts.
     */
    public String getContentHeader() throws IOException {
        if (!headerRead) {
            headerRead = true;
            ContentHeader header = ContentHeader.newContentHeader(this);
            if (header == null || header.blobBoundary == null) {
                eofRead = true;
                return null;
            }
            contentHeader = header.contentType + "; boundary=" + header.blobBoundary;
            setBoundary(header.blobBoundary);
        }
        return contentHeader;
    }

    /** The content type of the last request, result or exception read. */
    public String getRequestContentType() {
        return requestContentType;
    }

    /**
     * Reads the next part as a request. Returns null at the end of the message.
     * @throws IOException if the next part is no request (its header can then be had from
     *     readBlobInfo) or cannot be read
     */
    public IeRequest readRequest() throws IOException {
        return (IeRequest)readObject(IeRequest.class);
    }

    /**
     * Reads the next part as a collection. Returns null at the end of the message.
     * @throws IOException if the next part is no collection (its header can then be had from
     *     readBlobInfo) or cannot be read
     */
    public IeCollection readVdb() throws IOException {
        return (IeCollection)readObject(IeCollection.class);
    }

    /** Returns the header of the next part, or null at the end of the message. */
    public ContentHeader readBlobInfo() throws IOException {
        if (pushedBack != null) {
            ContentHeader header = pushedBack;
            pushedBack = null;
            return header;
        }
        if (getContentHeader() == null || eofRead) {
            return null;
        }
        if (firstPart) {
            firstPart = false;
            String line;
            while ((line = readLine("UTF-8")) != null && !line.startsWith("--" + boundary())) {
            }
            if (line == null) {
                eofRead = true;
                return null;
            }
            if (line.equals("--" + boundary() + "--")) {
                eofRead = true;
                return null;
            }
        }
        return ContentHeader.newContentHeader(this);
    }

    /** Makes the header the one readBlobInfo returns next. */
    public void pushBackHeader(ContentHeader header) {
        pushedBack = header;
    }

    /** Copies the data of the current part to the stream. */
    public void readBlob(OutputStream out) throws IOException {
        int matched = 0;
        int c;
        while ((c = read()) != -1) {
            while (matched > 0 && c != (delimiter[matched] & 0xff)) {
                int keep = failure[matched - 1];
                out.write(delimiter, 0, matched - keep);
                matched = keep;
            }
            if (c == (delimiter[matched] & 0xff)) {
                if (++matched == delimiter.length) {
                    endOfPart();
                    return;
                }
            }
            else {
                out.write(c);
            }
        }
        out.write(delimiter, 0, matched);
        eofRead = true;
    }

    /** Copies the data of all remaining parts to the stream. */
    public void streamBlobs(OutputStream out) throws IOException {
        while (readBlobInfo() != null) {
            readBlob(out);
        }
    }

    /** Whether the end of the message has been read. */
    public boolean eofRead() {
        return eofRead;
    }

    private Object readObject(Class type) throws IOException {
        ContentHeader header = readBlobInfo();
        if (header == null) {
            return null;
        }
        if (header.name == null || !(header.name.equals(ContentHeader.REQUEST_OBJECT)
                                     || header.name.equals(ContentHeader.RESULT_OBJECT)
                                     || header.name.equals(ContentHeader.EXCEPTION_OBJECT)
                                     || header.name.equals(ContentHeader.VDB_OBJECT))) {
            pushBackHeader(header);
            throw new IOException("expected an object part, found \"" + header.name + "\"");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        readBlob(body);
        requestContentType = header.contentType;
        Object object;
        try {
            if (header.contentType == null || header.contentType.equalsIgnoreCase(ContentHeader.APPLICATION_JAVA)) {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(body.toByteArray()));
                ois.setObjectInputFilter(PART_CLASSES);
                object = ois.readObject();
            }
            else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                org.w3c.dom.Element root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.toByteArray())).getDocumentElement();
                object = fromXML(root);
            }
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException("cannot read part \"" + header.name + "\"", e);
        }
        if (type == IeCollection.class && object instanceof IeRequest) {
            object = ((IeRequest)object).getCollection("VirtualDataBase");
        }
        else if (type == IeRequest.class && object instanceof IeCollection) {
            IeRequest request = new IeRequest();
            request.addCollection((IeCollection)object);
            object = request;
        }
        return object;
    }

    /** A request from wc:REQUEST holding wc:COLLECTIONs, or a collection from wc:COLLECTION. */
    private static IeObject fromXML(org.w3c.dom.Element root) {
        if (!"wc:REQUEST".equals(root.getNodeName())) {
            return XML.readCollection(root);
        }
        IeRequest request = root.hasAttribute("NAME") ? new IeRequest(root.getAttribute("NAME")) : new IeRequest();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                request.addCollection(XML.readCollection((org.w3c.dom.Element)n));
            }
        }
        return request;
    }

    /** After a delimiter: "--" ends the message, otherwise the line end before the next part's headers. */
    private void endOfPart() throws IOException {
        String rest = readLine("UTF-8");
        if (rest == null || rest.startsWith("--")) {
            eofRead = true;
        }
    }

    private String boundary() {
        return new String(delimiter, 4, delimiter.length - 4, StandardCharsets.US_ASCII);
    }

    private void setBoundary(String boundary) {
        delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        failure = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = failure[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            failure[i] = k;
        }
    }
}
