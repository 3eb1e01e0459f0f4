package com.lorvitec.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ContentHeaderTest {

    private static IeInputStream in(String text) {
        return new IeInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Part headers with a continuation line, quotes and an RFC 2184 file name are parsed. */
    @Test
    void parsesPartHeaders() throws IOException {
        ContentHeader h = new ContentHeader(in("Content-Type: multipart/mixed;\r\n\tboundary=\"AbC\"; charset=UTF-8\r\n"
            + "content-disposition: form-data; name=\"file\"; filename*=utf-8''dir%2Fa%20b.txt\r\n\r\nbody"));
        assertEquals("multipart/mixed", h.contentType);
        assertEquals("AbC", h.blobBoundary);
        assertEquals("utf-8", h.charSet);
        assertEquals("form-data", h.disposition);
        assertEquals("file", h.name);
        assertEquals("a b.txt", h.fileName);
        assertNull(ContentHeader.newContentHeader(in("")));
    }

    /** The name is read from the name parameter, not from inside a filename parameter before it. */
    @Test
    void nameAfterFileName() throws IOException {
        ContentHeader h = new ContentHeader(in("Content-Disposition: form-data; filename=\"a.txt\"; name=\"file\"\r\n\r\n"));
        assertEquals("file", h.name);
        assertEquals("a.txt", h.fileName);
    }

    /** Unbalanced quotes and a line without a colon are rejected. */
    @Test
    void rejectsBadHeaders() {
        IOException e = assertThrows(IOException.class,
            () -> new ContentHeader(in("Content-Disposition: form-data; name=\"x\r\n\r\n")));
        assertTrue(e.getMessage().contains("unbalanced"), e.getMessage());
        assertThrows(IOException.class, () -> new ContentHeader(in("no colon here\r\n\r\n")));
    }

    /** A Java-serialized part reads back with its values; one holding a class of no part of the protocol is refused. */
    @Test
    void objectPartsHoldOnlyProtocolClasses() throws IOException {
        Object[] values = { new java.sql.Timestamp(0), new java.math.BigDecimal("1.5"), new IOException("x"), new java.io.File("a") };
        for (Object value : values) {
            IeCollection vdb = new IeCollection("VirtualDataBase");
            vdb.setMetaValue("v", value);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            IeMultipartOutputStream out = new IeMultipartOutputStream(bytes, null);
            out.writeVdb(vdb, null);
            out.writeEOF();
            IeMultipartInputStream read = new IeMultipartInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            if (value instanceof java.io.File)
                assertThrows(java.io.InvalidClassException.class, read::readVdb);
            else
                assertEquals(value.toString(), read.readVdb().getMetaValue("v").toString());
        }
    }
}
