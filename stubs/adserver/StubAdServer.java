/*
 * A plain stand-in for the ad server, which is not rebuilt here. It binds to 127.0.0.1 and serves
 * the files of one folder on GET (404 when there is no such file), and takes any POST as a
 * statistics report: it keeps each body in order, prints it and answers 200.
 *
 * Alone: java stubs/adserver/StubAdServer.java PORT FOLDER
 * In-process: StubAdServer.start(port, folder)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class StubAdServer {
    /** The report bodies received, in order. */
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private final File folder;

    private StubAdServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubAdServer start(int port, File folder) throws IOException {
        return new StubAdServer(port, folder);
    }

    /** The address of path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("report " + exchange.getRequestURI() + ": " + report);
            reports.add(report);
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubAdServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in ad server at " + server.url(""));
    }
}
