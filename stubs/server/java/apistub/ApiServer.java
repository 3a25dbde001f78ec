/*
 * Stand-in for the app's REST API server, which cannot be had here. It runs on 127.0.0.1 with a
 * free port, keeps its state (accounts, tokens, orders, loyalty...) in memory and computes each
 * answer from the request and that state. Only the requests that the built app sends are served.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in API server: routes are a method and a path pattern, each with its handler.
 */
public final class ApiServer implements AutoCloseable {

    /** The system property that the app reads as its API base URL. */
    public static final String BASE_URL_PROPERTY = "levelup.api.base_url";

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String authorization;
        public final Matcher match;

        Call(final HttpExchange exchange, final Matcher match) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            this.match = match;
        }
    }

    /** A handler's answer. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Extra response headers, e.g. {@code Link} for paged lists. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(final int status, final String contentType, final byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(final int status, final String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Adds a response header; returns this reply. */
        public Reply header(final String name, final String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Answers one route. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(final String method, final String regex, final Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static final java.util.concurrent.atomic.AtomicInteger RECEIVED =
            new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger IN_FLIGHT =
            new java.util.concurrent.atomic.AtomicInteger();

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /**
     * Adds a route: {@code regex} is matched against the whole path. A route added later takes
     * precedence over earlier ones for the same request.
     */
    public ApiServer route(final String method, final String regex, final Handler handler) {
        synchronized (routes) {
            routes.add(0, new Route(method, regex, handler));
        }
        return this;
    }

    /** @return the base URL that the app is to use. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's base-URL setting at this server. */
    public ApiServer install() {
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
        return this;
    }

    /** @return "METHOD path" of each request served so far. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** @return how many requests all servers have received. */
    public static int received() {
        return RECEIVED.get();
    }

    /** @return true while any server is answering a request. */
    public static boolean busy() {
        return IN_FLIGHT.get() > 0;
    }

    private void dispatch(final HttpExchange exchange) throws IOException {
        RECEIVED.incrementAndGet();
        IN_FLIGHT.incrementAndGet();
        try {
            dispatchCounted(exchange);
        } finally {
            IN_FLIGHT.decrementAndGet();
        }
    }

    private void dispatchCounted(final HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Exception e) {
            reply = Errors.reply(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (final Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(final HttpExchange exchange) throws Exception {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        synchronized (log) {
            log.add(method + " " + path);
        }
        final List<Route> current;
        synchronized (routes) {
            current = new ArrayList<>(routes);
        }
        for (final Route route : current) {
            final Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                return route.handler.handle(new Call(exchange, matcher));
            }
        }
        return Errors.reply(404, "No route for " + method + " " + path);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
