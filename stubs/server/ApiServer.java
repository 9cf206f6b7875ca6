// Stand-in for the cross-promotion API server (com.dwi.lib.utils.ApiInterface's other end).
package server;

import api.ApiConstants;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /api/apps?cat_id=C&account_key=K answers {"status","message","result":[{"app_name",
 * "app_icon","package_name"}]}: four apps of category C whose icons it serves at
 * /api/icon/N.png. POST /api/install (form: app_name, app_icon, package_name, account_key)
 * counts an install of package_name. Status is api.ApiConstants.successStatus when
 * the account key (and for a post the package name) is given, else "error" with an empty result.
 */
public final class ApiServer {
    private static final String[] NAMES = {"Frame Studio", "Sketch Pad", "Colour Splash", "Story Maker"};

    private ApiServer() {
    }

    /** Starts on loopback at the port (0 = any free port); install counts live as long as it. */
    public static ServerHandle start(int port) throws IOException {
        Map<String, Integer> installs = new ConcurrentHashMap<>();
        return ServerHandle.start(port, exchange -> handle(exchange, installs));
    }

    private static void handle(HttpExchange exchange, Map<String, Integer> installs) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/apps")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            sendJson(exchange, appList(query.get("cat_id"), query.get("account_key"),
                    "http://" + exchange.getRequestHeaders().getFirst("Host")));
        } else if (path.equals("/api/install") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            sendJson(exchange, install(body.get("package_name"), body.get("account_key"), installs));
        } else if (path.matches("/api/icon/\\d+\\.png")) {
            int n = Integer.parseInt(path.replaceAll("\\D", ""));
            ServerHandle.send(exchange, 200, "image/png",
                    Images.encode(Images.solid(96, 96, Images.colour(n, 255)), "png"));
        } else {
            ServerHandle.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> appList(String category, String key, String base) {
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, String>> apps = new ArrayList<>();
        if (isBlank(key)) {
            reply.put("status", "error");
            reply.put("message", "Unknown account key");
        } else {
            reply.put("status", ApiConstants.successStatus);
            reply.put("message", "Apps of category " + category);
            for (int i = 0; i < NAMES.length; i++) {
                Map<String, String> app = new LinkedHashMap<>();
                app.put("app_name", NAMES[i]);
                app.put("app_icon", base + "/api/icon/" + (i + 1) + ".png");
                app.put("package_name", "com.example.promo" + category + ".app" + (i + 1));
                apps.add(app);
            }
        }
        reply.put("result", apps);
        return reply;
    }

    private static Map<String, Object> install(String packageName, String key, Map<String, Integer> installs) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (isBlank(key) || isBlank(packageName)) {
            reply.put("status", "error");
            reply.put("message", "Account key and package name are required");
        } else {
            int count = installs.merge(packageName, 1, Integer::sum);
            reply.put("status", ApiConstants.successStatus);
            reply.put("message", "Install " + count + " recorded for " + packageName);
        }
        return reply;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void sendJson(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        ServerHandle.send(exchange, 200, "application/json; charset=utf-8",
                json(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** JSON text of the replies' maps, lists and strings (no library, so main() runs on the JDK). */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':')
                        .append(json(e.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c
                    : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    /** Runs until killed: java ... server.ApiServer [port], port 8089 by default. */
    public static void main(String[] args) throws IOException {
        ServerHandle handle = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ApiServer on http://127.0.0.1:" + handle.port() + "/");
    }
}
