/*
 * Downloads a URL with one GET request on java.net.http, adds each name/value pair as a header,
 * and writes the body straight to a file. The client runs on its own single-thread executor, which
 * is shut down once send finishes; references are then cleared before a collection is requested.
 */
package me.EvmeLor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JDK17HTTPSender {

    public static void GET(String link, String saveTo, String[][] headers) throws IOException, InterruptedException {
        // Its thread is non-daemon, so it is shut down below even when send throws.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The timeout covers only opening the connection, not the whole transfer.
        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(1000))
                .executor(executor)
                .build();

        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(link));
        for(String[] header : headers){
            // header adds rather than replaces, so a repeated name sends several values; a
            // restricted name makes it throw IllegalArgumentException.
            builder = builder.header(header[0], header[1]);
        }
        HttpRequest httpRequest = builder
                .GET()
                .build();

        HttpResponse<Path> httpResponse;
        try{
            // Blocks until the body is fully written to the file, whatever the status code.
            httpResponse = client.send(httpRequest, HttpResponse.BodyHandlers.ofFile(new File(saveTo).toPath()));
        }finally{
            // stop the client's thread
            executor.shutdown();
        }


        // drop references and ask for a collection
        client = null;
        httpRequest = null;
        httpResponse = null;
        Runtime.getRuntime().gc();
    }

}
