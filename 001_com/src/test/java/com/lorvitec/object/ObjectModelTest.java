/*
 * Tests the Ie object tree of requests, collections, groups, elements and attributes. A small
 * request is built, deep-cloned, serialized and written as XML, and the copies are compared
 * through canonicalize. Two further tests cover replacing an element's content and refusing
 * serialized data whose version string differs.
 */
package com.lorvitec.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ObjectModelTest {

    /**
     * Builds one Parts group holding a single Part element with a one-valued number, a two-valued
     * size (3 and 4) and a meta value. The group goes into the task's collection with status 0,
     * and the task wraps the request that is returned.
     */
    private static IeRequest request() {
        Group parts = new Group("Parts");
        parts.setClassName("Part");
        Element e = new Element();
        e.setClassName("Part");
        e.addAtt(new Att("number", "P-1"));
        Att sizes = new Att("size", Integer.valueOf(3));
        sizes.addValue(Integer.valueOf(4));
        e.addAtt(sizes);
        e.setMeta("source", "test");
        parts.addElement(e);
        Task task = new Task(new IeRequest("Query"));
        task.addVdb(parts);
        task.getVdb().setStatus(0);
        return task.getRequest();
    }

    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** A request tree survives cloning and serialization unchanged and is written as XML. */
    @Test
    void buildCloneSerializeAndWriteXml() throws Exception {
        IeRequest request = request();
        IeRequest copy = (IeRequest)request.deepClone();
        // The clone must hold its own collection, not share the original's.
        assertNotSame(request.getCollection("VirtualDataBase"), copy.getCollection("VirtualDataBase"));
        // canonicalize gives a comparable form, so equal results mean the clone and, below, the
        // deserialized copy hold the same tree.
        assertEquals(request.canonicalize(), copy.canonicalize());
        assertEquals(request.canonicalize(), ((IeRequest)roundTrip(request)).canonicalize());

        Group parts = new Group(request.getCollection("VirtualDataBase").getGroup("Parts"));
        // Both size values were added to one attribute, so the count is 2.
        assertEquals(2, parts.getElementAt(0).getValueCount("size"));
        // Index 1 is past the only element, and the test expects null rather than an exception.
        assertNull(parts.getElementAt(1));

        String xml = request.getCollection("VirtualDataBase").toXML();
        assertTrue(xml.contains("<wc:GROUP NAME=\"Parts\" CLASS=\"Part\""), xml);
        assertTrue(xml.contains("<wc:INSTANCE CLASS=\"Part\">"), xml);
        assertTrue(xml.contains("<number>P-1</number>"), xml);
        assertTrue(xml.contains("<size>3</size>") && xml.contains("<size>4</size>"), xml);
    }

    /** replaceContent leaves only the attributes of the new content. */
    @Test
    void replaceContentDropsOldAttributes() {
        Element e = new Element();
        e.addAtt(new Att("number", "P-1"));
        Element other = new Element();
        other.addAtt(new Att("name", "bolt"));
        e.getNode().replaceContent(other.getNode());
        assertNull(e.getValue("number"));
        assertEquals("bolt", e.getValue("name"));
    }

    /** Data of another serial version is rejected with the message naming both versions. */
    @Test
    void unknownSerialVersionIsRejected() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            new IeObject("x").writeExternal(out);
        }
        byte[] data = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char and back, so the swap changes only the version
        // text. Both strings are three characters long, so the length written before the string
        // still matches.
        String s = new String(data, "ISO-8859-1").replace("9.0", "1.5");
        IOException e = assertThrows(IOException.class, () -> new IeObject().readExternal(
            new ObjectInputStream(new ByteArrayInputStream(s.getBytes("ISO-8859-1")))));
        // The error message must name both the version found and the version expected.
        assertTrue(e.getMessage().contains("1.5") && e.getMessage().contains("9.0"), e.getMessage());
    }
}
