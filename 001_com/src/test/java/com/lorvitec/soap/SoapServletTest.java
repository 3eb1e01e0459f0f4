package com.lorvitec.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.connector.dao.AntDAOGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.Project;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SOAP servlet behind the decompression filter, in Jetty on 127.0.0.1 (see WebHost). */
class SoapServletTest {

    @TempDir
    static Path dir;

    private static Server server;
    private static String endpoint;

    @BeforeAll
    static void start() throws Exception {
        Path tasks = Files.createDirectories(dir.resolve("tasks/demo/Names"));
        Files.writeString(dir.resolve("upper.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:wc=\"http://www.lorvitec.com/ie\"><xsl:template match=\"/\"><wc:COLLECTION><wc:GROUP NAME=\"out\">"
            + "<wc:INSTANCE><greeting>Hello, <xsl:value-of select=\"translate(//name,'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ')\"/>"
            + "</greeting></wc:INSTANCE></wc:GROUP></wc:COLLECTION></xsl:template></xsl:stylesheet>");
        Files.writeString(tasks.resolve("greet.xml"), "<ie:task xmlns:ie=\"http://www.lorvitec.com/ie\" description=\"Greets a name.\">"
            + "<ie:param name=\"name\" type=\"string\"/>"
            + "<ie:webject name=\"Translate-Group\" type=\"GRP\"><ie:param name=\"GROUP_IN\" data=\"FORM\"/>"
            + "<ie:param name=\"GROUP_OUT\" data=\"greeting\"/>"
            + "<ie:param name=\"XSL_URL\" data=\"" + dir.resolve("upper.xsl").toUri() + "\"/></ie:webject></ie:task>");
        Path props = dir.resolve("web.properties");
        Files.writeString(props, "webHost.port=0\nnamingService.cacheTTL=15\nSoapRPCRouter.ieServerName=ieServer\n"
            + "SoapRPCRouter.logFile=" + dir.resolve("router.log").toString().replace("\\", "/") + "\n"
            + "ieServer.taskProcessor.templateRoot=" + dir.resolve("tasks").toString().replace("\\", "/") + "\n");
        server = WebHost.start(props.toString());
        endpoint = server.getURI().toString().replaceAll("/$", "") + "/servlet/RPC";
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null)
            server.stop();
    }

    private static String post(String body, boolean gzip, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                z.write(bytes);
            }
            bytes = b.toByteArray();
            c.setRequestProperty("Content-Encoding", "gzip");
        }
        c.getOutputStream().write(bytes);
        status[0] = c.getResponseCode();
        return new String((status[0] < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String envelope(String op) {
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
            + "<n:" + op + " xmlns:n=\"urn:demo.Names\"><name>ada</name></n:" + op + "></S:Body></S:Envelope>";
    }

    /** GET ?CLASS= gives the WSDL of the class's tasks; without CLASS it is a bad request. */
    @Test
    void wsdl() throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(endpoint + "?CLASS=demo.Names").openConnection();
        String wsdl = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(wsdl.contains("<operation name=\"greet\">"), wsdl);
        assertTrue(wsdl.contains("<part name=\"name\" type=\"xsd:string\"/>"), wsdl);
        assertTrue(wsdl.contains("location=\"" + endpoint + "\""), wsdl);
        assertEquals(400, ((HttpURLConnection)new URL(endpoint).openConnection()).getResponseCode());
    }

    /** A gzip-compressed SOAP call runs the task; an unknown task comes back as a fault. */
    @Test
    void rpcCallAndFault() throws Exception {
        int[] status = new int[1];
        String reply = post(envelope("greet"), true, status);
        assertEquals(200, status[0], reply);
        assertTrue(reply.contains("<greeting>Hello, ADA</greeting>"), reply);
        reply = post(envelope("nosuch"), false, status);
        assertEquals(500, status[0]);
        assertTrue(reply.contains("faultstring") && reply.contains("nosuch"), reply);
    }

    /** The Ant task writes a DAO class with a method per task of the class. */
    @Test
    void daoGenerator() throws Exception {
        AntDAOGenerator task = new AntDAOGenerator();
        task.setProject(new Project());
        task.setEndpoint(endpoint);
        task.setSoapclass("demo.Names");
        task.setFilesystem(dir.resolve("gen").toFile());
        task.setPackage("gen.dao");
        task.setClass("NamesDAO");
        task.execute();
        String source = Files.readString(dir.resolve("gen/gen/dao/NamesDAO.java".replace('/', File.separatorChar)));
        assertTrue(source.contains("public List<Map<String, String>> greet(String name)"), source);
    }
}
