package com.lorvitec.object;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can also be read line by line. Bytes are taken from the underlying
 * stream one at a time, so nothing past what is asked for is consumed: the stream of a
 * connection can be handed on after a message has been read from it.
 */
public class IeInputStream extends FilterInputStream {

    public IeInputStream(InputStream in) {
        super(in);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;
        return 1;
    }

    /**
     * Reads a line ended by LF or CR LF, decoded in the given character set, without the line
     * end. Returns null at the end of the stream.
     */
    public String readLine(String charset) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int c;
        while ((c = read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int len = bytes.length;
        if (len > 0 && bytes[len - 1] == '\r') {
            len--;
        }
        return new String(bytes, 0, len, charset);
    }
}
