/*
 * Stand-in servers for the services the program talks to, which can't be had here: the metadata
 * server (MetadataServer, TCP port 4369) and one HTTP server on port 4370 that serves the covers
 * under /covers and the list services Herro, MyAnimeList and Hummingbird under /herro, /mal and
 * /hb (ListServices). All of it comes from the data files in stubs/data and listens on 127.0.0.1.
 */
package Stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubServers {
    public static final String DATA = "stubs/data/";
    public static final int HTTP_PORT = 4370;

    public static ListServices listServices;
    private static MetadataServer metadataServer;
    private static HttpServer httpServer;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-ins listening on 127.0.0.1: metadata 4369, HTTP " + HTTP_PORT);
    }

    public static synchronized void start() throws Exception {
        startMetadataServer();
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        httpServer.createContext("/covers/", exchange -> send(exchange, 200, Files.readAllBytes(Paths.get(DATA + "cover.png"))));
        listServices = new ListServices(DATA + "lists.txt");
        listServices.register(httpServer);
        httpServer.start();
    }

    public static synchronized void startMetadataServer() throws Exception {
        metadataServer = new MetadataServer(DATA + "series.txt", "http://127.0.0.1:" + HTTP_PORT + "/covers/");
        metadataServer.start();
    }

    public static synchronized void stopMetadataServer() throws Exception {
        metadataServer.close();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
