/*
 * Starts presence.PresenceServer from target/classes in a child JVM and learns its URL from the
 * first line the server prints. Later printed lines are handed to tests one at a time. A daemon
 * thread copies the output into a blocking queue, so next can wait with a timeout. close kills the
 * process, which ends the thread's reading.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs the presence server stand-in (stubs/presence) in its own JVM and reads what it prints. */
final class PresenceStandIn implements AutoCloseable {
    final Process process;
    final String url;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    PresenceStandIn() throws IOException {
        // Standard error is merged into the same stream, so an error the server prints also
        // arrives as a line from next.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "presence.PresenceServer", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its first line. Example: a first line "port 8443" gives
        // "8443" as the port part of the URL.
        url = "https://localhost:" + out.readLine().substring("port ".length());
        Thread reader = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The stand-in has stopped.
            }
        });
        // As a daemon, the reader can't keep the test JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
    }

    /** The next request line the stand-in printed. */
    String next() throws InterruptedException {
        // The test fails when no line arrives within 10 s.
        String line = lines.poll(10, TimeUnit.SECONDS);
        assertNotNull(line);
        return line;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
