/*
 * Starts one embedded Jetty server on a free port for the whole class, then runs the same
 * query-parameter checks against each servlet name over real HTTP connections. The helpers build a
 * connection from the shared base URL, read the full response body whether the status is a success
 * or an error, and decode it as trimmed UTF-8 text. start must run before any test because base is
 * set only there, and stop shuts the server down after the last test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Deploys src/main/webapp in an embedded Jetty and sends real HTTP requests to both servlets. */
public class ServletsTest {

    private static final String[] SERVLETS = {"webapp2webmod2_Servlet1", "webapp2webmod2_Servlet2"};
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the operating system pick a free port, so the real port has to be read back
        // once the server has started.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        server.setHandler(webapp);
        server.start();
        // getLocalPort gives the bound port only after start; the cast relies on the first
        // connector being the ServerConnector created for the port argument.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection open(String servlet, String query) throws IOException {
        // The query must be empty or begin with "?", and the servlet name becomes the first path
        // segment after "/".
        return (HttpURLConnection) new URL(base + servlet + query).openConnection();
    }

    private static byte[] body(HttpURLConnection connection) throws IOException {
        // For codes of 400 and above the body is on the error stream, where getInputStream would
        // throw; the error stream may be null, and then an empty array is returned.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while (in != null && (b = in.read()) != -1) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    private static String text(String servlet, String query) throws IOException {
        // trim removes surrounding whitespace, such as a trailing line break, so the text can be
        // compared exactly.
        return new String(body(open(servlet, query)), "UTF-8").trim();
    }

    @Test
    public void getWithoutParametersNamesTheServlet() throws IOException {
        for (String servlet : SERVLETS) {
            assertEquals(servlet, text(servlet, ""));
        }
    }

    @Test
    public void processingTimeDelaysTheAnswerOrReportsABadNumber() throws IOException {
        for (String servlet : SERVLETS) {
            long start = System.nanoTime();
            assertEquals(200, open(servlet, "?processingTime=1").getResponseCode());
            // Dividing the elapsed nanoseconds by 1,000,000 gives milliseconds, so
            // processingTime=1 must delay the answer by at least one second.
            assertTrue((System.nanoTime() - start) / 1000000 >= 1000);
            assertEquals("java.lang.NumberFormatException: For input string: \"x\"", text(servlet, "?processingTime=x"));
        }
    }

    @Test
    public void responseCodeSetsTheStatusOrIsNotUnderstood() throws IOException {
        for (String servlet : SERVLETS) {
            assertEquals(404, open(servlet, "?responseCode=404").getResponseCode());
            assertEquals(400, open(servlet, "?responseCode=400").getResponseCode());
            assertEquals(204, open(servlet, "?responseCode=204").getResponseCode());
            // An unsupported code such as 999 is checked through the body text, not the status.
            assertEquals("Didn't understand your responseCode", text(servlet, "?responseCode=999"));
        }
    }

    @Test
    public void sendDataAnswersOneHundredBytesOfTwo() throws IOException {
        byte[] expected = new byte[100];
        Arrays.fill(expected, (byte) 2);
        for (String servlet : SERVLETS) {
            HttpURLConnection connection = open(servlet, "?sendData=yes");
            assertEquals(100, connection.getContentLength());
            assertArrayEquals(expected, body(connection));
            // With processingTime=0 added, the answer is still the same 100 bytes, so the two
            // parameters combine.
            assertArrayEquals(expected, body(open(servlet, "?processingTime=0&sendData=yes")));
        }
    }

    @Test
    public void generateErrorFailsWithStatus500() throws IOException {
        for (String servlet : SERVLETS) {
            assertEquals(500, open(servlet, "?generateerror").getResponseCode());
        }
    }

    @Test
    public void postLogsTheBytesAfterTheFirst() throws IOException {
        // The posted bytes run from 0 to 100, but the expected log has only 1 to 100, so the first
        // byte is never printed.
        byte[] posted = new byte[101];
        for (int i = 0; i < posted.length; i++) {
            posted[i] = (byte) i;
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 100; i++) {
            expected.append("postedDataFromClient: ").append(i).append(System.lineSeparator());
        }
        for (String servlet : SERVLETS) {
            HttpURLConnection connection = open(servlet, "");
            connection.setDoOutput(true);
            // The fixed length makes the client send a Content-Length of 101 instead of using
            // chunked encoding.
            connection.setFixedLengthStreamingMode(posted.length);
            PrintStream stdout = System.out;
            ByteArrayOutputStream captured = new ByteArrayOutputStream();
            // The servlet runs in this same JVM, so its System.out lines land in captured; the
            // finally block restores the real stream even when an assertion fails.
            System.setOut(new PrintStream(captured, true));
            try {
                OutputStream out = connection.getOutputStream();
                out.write(posted);
                out.close();
                assertEquals(200, connection.getResponseCode());
            } finally {
                System.setOut(stdout);
            }
            // contains is used instead of equality because other output may be printed alongside
            // the logged lines.
            assertTrue(captured.toString().contains(expected));
        }
    }
}
