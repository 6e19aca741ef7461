// Stand-in for the app's servers (its API, the Wi-Fi SDK's server, the hotspot portals): one small
// HTTP server on this machine that answers from its data files and the requests it gets.
package com.lorleza.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StubServer {
    /** One kind of request the app sends; answer returns null when the request isn't its own. */
    public interface Route {
        Response answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response redirect(String location) {
            Response response = new Response(302, "text/plain", new byte[0]);
            response.location = location;
            return response;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    /** Every request seen, newest last, for the start command and tests to look at. */
    public final List<Request> requests = new ArrayList<>();

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 with a free port and every area's routes. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        stub.server.createContext("/", stub::handle);
        // Each area's routes, in the order they are asked.
        stub.add(new SceneRoutes());
        stub.add(new GeekSdkRoutes());
        stub.add(new WlanRoutes());
        stub.add(new WifiSdkRoutes());
        stub.add(new AppApiRoutes());
        stub.server.start();
        return stub;
    }

    public StubServer add(Route route) {
        routes.add(route);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, readAll(exchange.getRequestBody()));
        synchronized (requests) {
            requests.add(request);
        }
        Response response = null;
        for (Route route : routes) {
            response = route.answer(request);
            if (response != null) {
                break;
            }
        }
        if (response == null) {
            response = Response.text(404, "text/plain", "no route for " + request.method + " " + request.path);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
