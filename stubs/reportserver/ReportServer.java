package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report server (the 1px.gif GET collector and the p.do POST collector): HTTP
 * on 127.0.0.1 and a free port. It keeps each GET query and each POST body it gets and answers
 * 200 with an empty body.
 */
public class ReportServer {
    public final List<String> gets = new CopyOnWriteArrayList<>();
    public final List<String> posts = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(readAll(exchange.getRequestBody()));
            } else {
                gets.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The GET collector's URL, ending in "?" as ReportManager.reportUrl does. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1px.gif?";
    }

    public String postUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/p.do";
    }

    public void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
