/*
 * Tests App's command-line downloader in three ways: a live download against a local HttpServer,
 * usage output for bad arguments, and a nonzero exit when the request cannot connect. The download
 * test calls App.main in this JVM. The other two start App in a child JVM through runApp and check
 * its merged output and exit code.
 */
package me.EvmeLor;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

public class AppTest {

    @Test
    public void downloadsLinkToFileWithHeaders(@TempDir Path dir) throws Exception {
        // Port 0 lets the OS choose a free port, read back later through getAddress, and backlog 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // the body holds the request headers the server got
            byte[] body = (exchange.getRequestHeaders().getFirst("X-A") + ";" + exchange.getRequestHeaders().getFirst("Accept"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try{
            Path out = dir.resolve("out.txt");
            App.main(new String[]{"-link=http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                    "-out=" + out, "-header=X-A:b:c", "-header=Accept:text/plain"});
            // The expected "b:c" shows that -header=X-A:b:c is split only at its first colon, so
            // the value keeps its later colons.
            assertEquals("b:c;text/plain", Files.readString(out));
        }finally{
            server.stop(0);
        }
    }

    @Test
    public void printsUsageOnBadInput() throws Exception {
        // Each entry in invalids pairs with the case at the same index: an invalid argument is
        // echoed as is, a duplicate -out reports the second one, and missing -link or -out yields
        // "null".
        String[][] cases = {{}, {"-unknown"}, {"-out=a", "-out=b"}, {"-header=X-A"}, {"-out=a"}, {"-link=http://localhost/x"}};
        String[] invalids = {"null", "-unknown", "-out=b", "-header=X-A", "null", "null"};
        for(int i = 0; i < cases.length; i++){
            Process process = runApp(cases[i]);
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Bad input still ends with exit code 0; only the printed usage marks the failure.
            assertEquals(0, process.exitValue(), output);
            assertTrue(output.startsWith("invalid arg: " + invalids[i] + System.lineSeparator()), output);
            assertTrue(output.contains("-header=<header name>:<value>"), output);
        }
    }

    @Test
    public void exitsWithErrorWhenRequestFails() throws Exception {
        int port;
        // The socket is closed once its port is read, so nothing listens there and the connection
        // is refused.
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))){
            port = socket.getLocalPort();
        }
        Process process = runApp("-link=http://127.0.0.1:" + port + "/x", "-out=never.txt");
        assertNotEquals(0, process.exitValue());
    }

    /** Runs the program in a child JVM, as System.exit would end this one. */
    private static Process runApp(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "me.EvmeLor.App"));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets callers read every message from one stream.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Bounds a hung child, which is killed before the test fails.
        if(!process.waitFor(60, TimeUnit.SECONDS)){
            process.destroyForcibly();
            fail("still running after 60 s");
        }
        return process;
    }
}
