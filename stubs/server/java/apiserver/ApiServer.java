// Stand-in replacement for the app's API server: a local HTTP server that answers the app's API
// requests from the JSON data files in stubs/server/data.
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET configs, topics, media/{file}, any page url (menu urls, MoreLink, LoadMoreLink, term
 * urls, posts/{id}, posts/{id}/downrelatives), and POST Search (v2), deeplink and TrackView/{id}.
 * Each request is printed with its status.
 */
public final class ApiServer {

    private static final Pattern VERSION = Pattern.compile("^(v\\d+)(/|$)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Content content;
    private final String root;

    private ApiServer(HttpServer server, ExecutorService executor, Content content, String root) {
        this.server = server;
        this.executor = executor;
        this.content = content;
        this.root = root;
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static ApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ExecutorService executor = Executors.newCachedThreadPool();
        ApiServer apiServer = new ApiServer(server, executor, new Content(findDataDir(), root), root);
        server.createContext("/", apiServer::handle);
        server.setExecutor(executor);
        server.start();
        return apiServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for MyApp.API_BASE. It ends in "/v3/" like the app's own base, so that the
     * search request, which swaps "/v3/" for "/v2/", reaches v2/Search.
     */
    public String getBaseUrl() {
        return root + "v3/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + apiServer.getBaseUrl());
    }

    private static Path findDataDir() {
        Path data = Paths.get("stubs", "server", "data");
        if (Files.isDirectory(data)) {
            return data;
        }
        try {
            Path dir = Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                if (Files.isDirectory(dir.resolve(data))) {
                    return dir.resolve(data);
                }
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Content.Answer answer;
        try {
            answer = route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Content.answer(500, null, null);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + answer.status);
        if (answer.body != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.type);
        }
        exchange.sendResponseHeaders(answer.status, answer.body == null ? -1 : answer.body.length);
        if (answer.body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Content.Answer route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceAll("^/+|/+$", "");
        String version = "";
        Matcher matcher = VERSION.matcher(path);
        if (matcher.find()) {
            version = matcher.group(1);
            path = path.substring(matcher.end());
        }
        Map<String, String> params = parseQuery(uri.getRawQuery());
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException ignored) {
        }

        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            if (path.startsWith("media/")) {
                return content.file(path.substring("media/".length()));
            }
            return content.get(path, page, params.get("block"));
        } else if ("POST".equals(method)) {
            JsonObject body = readBody(exchange);
            // The app posts searches to v2 (SearchPresenter swaps /v3/ for /v2/).
            if (path.equalsIgnoreCase("search") && !"v3".equals(version)) {
                return content.search(body, page);
            } else if (path.equals("deeplink")) {
                return content.deeplink(body);
            } else if (path.startsWith("TrackView/")) {
                return content.trackView(path.substring("TrackView/".length()));
            }
            return Content.answer(404, null, null);
        }
        return Content.answer(405, null, null);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
