/*
 * Runs UrlUtils against a local HTTP server that answers each path with a fixed status, type and
 * body. The tests check that contents come back exactly as sent, decoded with the charset the
 * caller gives, or as null on a 404 or on a connect that is never answered. They also check that
 * numbers come from the first non-blank line, with Integer.MIN_VALUE on failure. Finally they
 * point JsonUtils.main at a feed on the same server through the feed.url system property.
 */
package com.lantabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UrlUtilsTest {
    /**
     * Shared by all tests: the server is started once in start and stopped in stop, and base holds
     * its root URL with the port it was given.
     */
    private static HttpServer server;
    private static String base;

    /**
     * Each path answers every request with the same status, Content-Type and body. The body length
     * is sent with the headers, so each response has a fixed length.
     */
    private static void serve(String path, final int status, final String contentType, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().add("Content-Type", contentType);
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/text", 200, "text/plain; charset=UTF-8", "one\r\ntwo\n".getBytes("UTF-8"));
        // This path sends no charset in its header, so the text decodes correctly only with the
        // charset the caller passes.
        serve("/gbk", 200, "text/plain", "\u4e2d\u6587\r\nline".getBytes("GBK"));
        serve("/missing", 404, "text/plain", "gone".getBytes("UTF-8"));
        // Blank and space-only lines come before 42, and 7 follows it, so only the first non-blank
        // line may be parsed.
        serve("/number", 200, "text/plain", "\n  \n42\n7\n".getBytes("UTF-8"));
        serve("/nan", 200, "text/plain", "abc\n".getBytes("UTF-8"));
        serve("/feed.xml", 200, "text/xml; charset=GBK", "<feed><title>t</title></feed>".getBytes("GBK"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void contentsComeBackWholeOrNull() {
        // Line endings come back as sent, so both \r\n and \n survive.
        assertEquals("one\r\ntwo\n", UrlUtils.getHttpRemoteContents(base + "/text"));
        assertEquals("one\r\ntwo\n", UrlUtils.getHttpRemoteContents(base + "/text", 2000, 2000));
        assertEquals("\u4e2d\u6587\r\nline", UrlUtils.getHttpRemoteContents(base + "/gbk", 2000, 2000, "GBK"));
        assertNull(UrlUtils.getHttpRemoteContents(base + "/missing"));
        assertNull(UrlUtils.getHttpRemoteContents(base + "/missing", 2000, 2000, "GBK"));
    }

    @Test(timeout = 10000)
    public void connectTimeoutBoundsAConnectionNeverAccepted() throws Exception {
        // The listener has a backlog of 1 and never calls accept, so after a few connects new ones
        // get no answer.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        List<Socket> queued = new ArrayList<Socket>();
        try {
            // Fill the listen queue, so that later connects get no answer.
            while (true) {
                Socket socket = new Socket();
                queued.add(socket);
                socket.connect(listener.getLocalSocketAddress(), 500);
            }
        } catch (SocketTimeoutException queueFull) {
            // Once a plain connect has timed out, UrlUtils with a 500 ms connect timeout must give
            // null rather than hang, well within the 10 s limit on the test.
            assertNull(UrlUtils.getHttpRemoteContents("http://127.0.0.1:" + listener.getLocalPort() + "/", 500, 500));
        } finally {
            // Every socket is closed along with the listener, including the one whose connect
            // timed out.
            for (Socket socket : queued) {
                socket.close();
            }
            listener.close();
        }
    }

    @Test
    public void numbersComeFromTheFirstNonBlankLine() {
        assertEquals(42, UrlUtils.getHttpRemoteNumber(base + "/number"));
        // Both a non-numeric first line and a 404 give Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, UrlUtils.getHttpRemoteNumber(base + "/nan", 2000, 2000));
        assertEquals(Integer.MIN_VALUE, UrlUtils.getHttpRemoteNumber(base + "/missing"));
    }

    @Test
    public void jsonMainReadsTheFeedAtFeedUrl() throws Exception {
        // The property and System.out are shared by the whole JVM, so both are restored in finally
        // even if main throws.
        System.setProperty("feed.url", base + "/feed.xml");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JsonUtils.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("feed.url");
        }
        // The printed text doubles as the failure message, so a failing run shows what main wrote.
        assertTrue(printed.toString(), printed.toString().contains("o = title"));
    }
}
