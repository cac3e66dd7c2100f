// Stand-in for the app's backend API: serves, on 127.0.0.1, the endpoints MovieBoxApi calls (the client
// routing document, and a subject's episodes, episode streams and captions) from the documents it is given;
// with none it answers 404. The headers of each
// request it gets are kept in requestHeaders.
package AB;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer implements Closeable {
    public volatile String routingDocument;
    /** The subject endpoints' documents, by path: /subject/{id}/episodes, /subject/{id}/play|captions/{season}/{episode}. */
    public final Map<String, String> subjectDocuments = new ConcurrentHashMap<>();
    public final List<Headers> requestHeaders = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(MovieBoxApi.ROUTING_PATH, exchange -> {
            requestHeaders.add(exchange.getRequestHeaders());
            String document = routingDocument;
            byte[] body = (document == null ? "" : document).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(document == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/subject/", exchange -> {
            requestHeaders.add(exchange.getRequestHeaders());
            String document = subjectDocuments.get(exchange.getRequestURI().getPath());
            byte[] body = (document == null ? "" : document).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(document == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base address, to store as the app's API host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
