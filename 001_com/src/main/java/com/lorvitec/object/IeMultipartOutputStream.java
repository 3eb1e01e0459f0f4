package com.lorvitec.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Writes one message of the service protocol: a MIME multipart stream. The message starts with
 * the header "Content-Type: multipart/mixed; boundary=..." and an empty line; each part starts
 * with a boundary line and its own Content-Disposition (naming the part) and Content-Type
 * headers; the message ends with the closing boundary. A request, result or exception travels in
 * a part named "request", "object" or "exception", serialized as a Java object
 * (application/java-serialized-object, the default) or written as XML (text/xml); other parts
 * carry binary data (BLOBs) written through the OutputStream methods after write(name, ...).
 */
public class IeMultipartOutputStream extends OutputStream {

    private final OutputStream out;
    private final String boundary;
    private boolean partOpen = false;
    private boolean eofWritten = false;

    /**
     * Starts a message on the stream; the message header is written at once.
     * @param boundary The boundary between the parts, or null for a generated one.
     */
    public IeMultipartOutputStream(OutputStream out, String boundary) throws IOException {
        this.out = out;
        this.boundary = (boundary != null) ? boundary : "----=_" + UUID.randomUUID().toString().replace("-", "");
        writeAscii("Content-Type: multipart/mixed; boundary=\"" + this.boundary + "\"\r\n\r\n");
    }

    /** Writes the request as a part named "request", or "exception" when isException is set. */
    public void writeRequest(IeRequest request, String contentType) throws IOException {
        writeRequest(request, contentType, false);
    }

    public void writeRequest(IeRequest request, String contentType, boolean isException) throws IOException {
        writeObject(isException ? ContentHeader.EXCEPTION_OBJECT : ContentHeader.REQUEST_OBJECT, request, contentType);
    }

    /** Writes the collection as a part named "object", or "exception" when isException is set. */
    public void writeVdb(IeCollection vdb, String contentType) throws IOException {
        writeVdb(vdb, contentType, false);
    }

    public void writeVdb(IeCollection vdb, String contentType, boolean isException) throws IOException {
        writeObject(isException ? ContentHeader.EXCEPTION_OBJECT : ContentHeader.VDB_OBJECT, vdb, contentType);
    }

    /**
     * Starts a part of binary data; its bytes follow through the write methods.
     * @param fileName The file name of the data, or null.
     */
    public void write(String name, String fileName, String contentType) throws IOException {
        startPart(name, fileName, contentType);
    }

    /** Writes a line of text (UTF-8) into the current part. */
    public void println(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Ends the message with the closing boundary. */
    public void writeEOF() throws IOException {
        endPart();
        writeAscii("--" + boundary + "--\r\n");
        eofWritten = true;
    }

    /** Whether the message has been ended. */
    public boolean eofWritten() {
        return eofWritten;
    }

    public void flush() throws IOException {
        out.flush();
    }

    private void writeObject(String name, IeObject object, String contentType) throws IOException {
        if (contentType == null) {
            contentType = ContentHeader.APPLICATION_JAVA;
        }
        byte[] body;
        // The streams a request carries are handles of this end of the connection, not data.
        Object input = object.getMetaValue("INPUT_STREAM");
        Object output = object.getMetaValue("OUTPUT_STREAM");
        object.removeMeta("INPUT_STREAM");
        object.removeMeta("OUTPUT_STREAM");
        try {
            if (contentType.equalsIgnoreCase(ContentHeader.APPLICATION_JAVA)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bytes);
                oos.writeObject(object);
                oos.close();
                body = bytes.toByteArray();
            }
            else {
                body = toXML(object).getBytes(StandardCharsets.UTF_8);
                contentType = contentType + "; charset=UTF-8";
            }
        }
        finally {
            if (input != null) {
                object.setMetaValue("INPUT_STREAM", input);
            }
            if (output != null) {
                object.setMetaValue("OUTPUT_STREAM", output);
            }
        }
        startPart(name, null, contentType);
        out.write(body);
    }

    /** The XML of a collection (see Group.toXML), or of a request as wc:REQUEST holding its collections. */
    private static String toXML(IeObject object) {
        if (object instanceof IeCollection) {
            return ((IeCollection)object).toXML();
        }
        IeRequest request = (IeRequest)object;
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wc:REQUEST xmlns:wc=\"");
        sb.append(XML.NAMESPACE).append('"');
        if (request.getName() != null) {
            sb.append(" NAME=\"").append(XML.escape(request.getName())).append('"');
        }
        sb.append(">\n");
        for (Enumeration<IeCollection> e = request.getCollections(); e.hasMoreElements(); ) {
            String xml = e.nextElement().toXML();
            sb.append(xml.substring(xml.indexOf("?>") + 2).trim().replace(" xmlns:wc=\"" + XML.NAMESPACE + "\"", "")).append('\n');
        }
        return sb.append("</wc:REQUEST>\n").toString();
    }

    private void startPart(String name, String fileName, String contentType) throws IOException {
        endPart();
        StringBuffer sb = new StringBuffer("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            sb.append("; filename=\"").append(fileName).append('"');
        }
        sb.append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        partOpen = true;
    }

    private void endPart() throws IOException {
        if (partOpen) {
            writeAscii("\r\n");
            partOpen = false;
        }
    }

    private void writeAscii(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
    }
}
