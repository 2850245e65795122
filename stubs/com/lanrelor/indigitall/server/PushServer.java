// Stand-in for the push service's server (the backend at indigitall_domain, which commands devices
// and is not rebuilt). It answers the SDK's requests on 127.0.0.1 from what it was sent and from
// the tags and external apps that it was started with, keeping everything in memory; a request
// with any other app token gets HTTP 403 {"status":403}. It sends no pushes.
//
// On its own: java -cp <classes and org.json> com.lanrelor.indigitall.server.PushServer PORT APP_TOKEN DATA_FILE
// (stubs/push-server-data.json: {"tags":[{"id","name","parent"},...],"externalApps":["package",...]})
package com.lanrelor.indigitall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServer implements HttpHandler {

    private final HttpServer server;
    private final String appToken;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final Map<String, String> disabled = new HashMap<String, String>();

    public PushServer(int port, String appToken, JSONObject data) throws IOException {
        this.appToken = appToken;
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8"));
        PushServer pushServer = new PushServer(Integer.parseInt(args[0]), args[1], data);
        System.out.println("Push server stand-in at " + pushServer.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the server was sent at a path, each request's parameters as one JSON object.
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status;
        try {
            JSONObject request = parameters(exchange);
            status = answer(exchange.getRequestMethod(), path, request, answer);
            answer.put("status", status);
        } catch (JSONException e) {
            status = 400;
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized int answer(String method, String path, JSONObject request, JSONObject answer) throws JSONException {
        if (!appToken.equals(request.optString("apptoken", request.optString("app_token")))) {
            return 403;
        }
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<JSONObject>());
        }
        received.get(path).add(request);
        String device = request.optString("deviceid", request.optString("device_id", request.optString("imei")));
        if (!subscriptions.containsKey(device)) {
            subscriptions.put(device, new LinkedHashSet<String>());
        }
        Set<String> tags = subscriptions.get(device);
        if (path.equals("/tags/get")) {
            answer.put("data", data.optJSONArray("tags"));
        } else if (path.equals("/tags/getsubscriptions")) {
            JSONArray list = new JSONArray();
            for (String tag : tags) {
                list.put(new JSONObject().put("tag_id", tag));
            }
            answer.put("data", list);
        } else if (path.equals("/tags/subscribe") || path.equals("/tags/unsubscribe")) {
            JSONArray list = request.getJSONArray("tags");
            for (int i = 0; i < list.length(); i++) {
                if (path.equals("/tags/subscribe")) {
                    tags.add(list.getString(i));
                } else {
                    tags.remove(list.getString(i));
                }
            }
        } else if (path.equals("/disable")) {
            disabled.put(device, request.getString("disabled"));
        } else if (path.equals("/checkdisabled")) {
            String state = disabled.containsKey(device) ? disabled.get(device) : "0";
            answer.put("data", new JSONArray().put(new JSONObject().put("status", state)));
        } else if (path.equals("/externalapps") && method.equals("GET")) {
            answer.put("data", data.optJSONArray("externalApps"));
        } else if (!path.equals("/devicedata") && !path.equals("/status") && !path.equals("/operator")
                && !path.equals("/position") && !path.equals("/externalapps")) {
            return 404;
        }
        return 200;
    }

    /**
     * The query string, and the body as JSON or as a form.
     */
    private static JSONObject parameters(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String body = bytes.toString("UTF-8").trim();
        JSONObject parameters = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        String form = (query == null ? "" : query) + (body.startsWith("{") ? "" : "&" + body);
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }
}
