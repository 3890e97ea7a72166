/*
 * Runs the client classes and TearPage against a local stub of the subscriber-check service,
 * started once as a separate JVM before any test and killed after all of them. The capture helper
 * swaps System.out and System.err for in-memory buffers, so tests can check what each main method
 * prints. The OK answers for 1001 and R&D-42 require both IDs to be listed in
 * stubs/subscribers.txt, which the stub reads at start.
 */
package msso.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs the clients against the stand-in of stubs/, which the hosts setting points them at. */
class ValidatorTest {
    private static Process stub;

    @BeforeAll
    static void startStub() throws Exception {
        // Uses the java binary of the running JVM. The stub is launched as a single source file by
        // a relative path, so tests must run from the project root.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        stub = new ProcessBuilder(java, "stubs/SubscriberCheck.java").inheritIO().start();
        // Polls loopback port 80 every 200 ms, up to 152 tries (about 30 s). It rethrows the last
        // connection error when time runs out or when the stub process has exited, for example
        // because it could not bind port 80.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 80)) {
                return;
            } catch (IOException e) {
                if (i > 150 || !stub.isAlive())
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    /** Runs the code with System.out and System.err caught; returns {out, err}. */
    private static String[] capture(Executable run) throws Throwable {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        // Autoflush is on, so nothing is left unwritten in the buffers when they are read.
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            run.execute();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { o.toString(), e.toString() };
    }

    @Test
    void soapClientMainPrintsTheReply() throws Throwable {
        String out = capture(() -> MSSOSOAPClient.main(new String[] { "1001" }))[0];
        // The SOAP main prints the whole envelope, and its validation element carries an xsi:type
        // attribute, so only the tag's closing half is matched.
        assertTrue(out.contains("ValidateUserResponse") && out.contains(">OK</validation>"), out);
    }

    @Test
    void soapCallReturnsTheAnswer() throws Exception {
        assertEquals("OK", new MSSOSOAPClient().validateID("1001"));
    }

    @Test
    void userValidatorMainPrintsTheReply() throws Throwable {
        String out = capture(() -> MSSOUserValidator.main(new String[] { "1001" }))[0];
        assertTrue(out.contains("<validation>OK</validation>"), out);
    }

    @Test
    void userValidatorClientReturnsTheAnswer() throws Exception {
        assertEquals("OK", new MSSOUserValidatorClient().validateID("1001"));
    }

    @Test
    void tearPageMainPrintsTheReply() throws Throwable {
        String out = capture(() -> TearPage.main(new String[] { "1001" }))[0];
        assertTrue(out.contains("<validation>OK</validation>"), out);
    }

    @Test
    void idsWithXmlAndUrlCharactersAreEscaped() throws Throwable {
        // An unescaped & would break the stub's XML parse, leading to a fault, or would split its
        // query string so the ID read would be just R.
        String out = capture(() -> MSSOSOAPClient.main(new String[] { "R&D-42" }))[0];
        assertTrue(out.contains(">OK</validation>"), out);
        assertEquals("OK", new MSSOUserValidatorClient().validateID("R&D-42"));
    }

    @Test
    void faultsArePrintedNotThrown() throws Throwable {
        // An empty ID makes the stub answer HTTP 500 with a SOAP fault. validateID must print the
        // fault details and return "" instead of throwing.
        String out = capture(() -> assertEquals("", new MSSOSOAPClient().validateID("")))[0];
        assertTrue(out.contains("The call failed") && out.contains("Fault Code   = SOAP-ENV:Client")
            && out.contains("Fault String = ValidateUser has no or an empty Subscriber_ID"), out);
        // validateIDb must print nothing to stdout and only report the HTTP 500 error on stderr.
        String[] b = capture(() -> new MSSOSOAPClient().validateIDb(""));
        assertTrue(b[0].isEmpty() && b[1].contains("HTTP response code: 500"), b[1]);
        // Main with no arguments must report the missing argument on stderr; if the exception
        // escaped, capture would rethrow it and fail the test.
        String err = capture(() -> MSSOSOAPClient.main(new String[0]))[1];
        assertTrue(err.contains("ArrayIndexOutOfBoundsException"), err);
    }
}
