// Stand-in for the stats, rules, heartbeat, close-channel and HTTP-DNS servers the SDKs post to
// (stats.example, rules.example, pn1.*). A JDK HttpServer on 127.0.0.1 at the port named by
// -Dhttp.proxyPort: with -Dhttp.proxyHost=127.0.0.1 every http:// address of the code reaches it.
// It records each request and answers in the form the code parses, from what it receives and
// from its own state (clock, rules, heartbeat interval, push addresses asked to stop).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportServer {

    /** One request as received. */
    public static final class Request {
        public final String host, method, path, body;

        Request(String host, String method, String path, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " " + body;
        }
    }

    private static ReportServer instance;

    private final List<Request> requests = new ArrayList<>();
    private final Set<String> stopRequested = new HashSet<>();
    private final Map<String, Integer> statusOverrides = new HashMap<>();
    /** The rules sent to rules.example/sdkrules; empty means an empty "ret". */
    public final Map<String, Object> rules = new LinkedHashMap<>();
    /** The heartbeat interval (s) given in stats and heartbeat replies. */
    public volatile int interval = 10;

    private ReportServer() throws IOException {
        resetRules();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized ReportServer start() {
        if (instance == null) {
            try {
                instance = new ReportServer();
            } catch (IOException e) {
                throw new IllegalStateException("report server stand-in can't bind", e);
            }
        }
        return instance;
    }

    /** Forgets the requests, stop requests and status overrides, and restores the default rules. */
    public synchronized void reset() {
        requests.clear();
        stopRequested.clear();
        statusOverrides.clear();
        resetRules();
        interval = 10;
    }

    private void resetRules() {
        synchronized (rules) {
            rules.clear();
            rules.put("ip_center_schedule", "false");
            rules.put("qos_para_download", "false");
        }
    }

    /** Makes the next heartbeats for this push address carry action 1 (stop), until it is closed. */
    public synchronized void stopPush(String pushUrl) {
        stopRequested.add(pushUrl);
    }

    /** Answers requests to this path (no query) with this status and no body; 0 restores. */
    public synchronized void respondWith(String path, int status) {
        if (status == 0) {
            statusOverrides.remove(path);
        } else {
            statusOverrides.put(path, status);
        }
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path starts with pathStart. */
    public synchronized List<Request> requests(String pathStart) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathStart)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits until count requests whose path starts with pathStart have come, and returns them. */
    public synchronized List<Request> await(String pathStart, int count, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Request> found = requests(pathStart);
        while (found.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            found = requests(pathStart);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        String body = read(exchange.getRequestBody());
        Integer status;
        synchronized (this) {
            requests.add(new Request(host, exchange.getRequestMethod(), path, body));
            notifyAll();
            status = statusOverrides.get(uri.getRawPath());
        }
        String reply = null;
        try {
            if (status == null) {
                reply = answer(host, uri, body);
            }
        } catch (Exception e) {
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status != null ? status : reply == null ? 404 : 200,
                bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String host, URI uri, String body) throws Exception {
        String path = uri.getRawPath();
        long now = System.currentTimeMillis();
        if (path.equals("/sdkstats/report/type=1")) {
            // heartbeat of a pusher: {"push_url": ...}
            String pushUrl = new JSONObject(body).optString("push_url");
            int action;
            synchronized (this) {
                action = stopRequested.contains(pushUrl) ? 1 : 0;
            }
            return "{\"time\":" + now + ",\"action\":" + action + ",\"interval\":" + interval + "}";
        }
        if (path.equals("/sdkstats/report/type=2")) {
            // pusher's connect and statistics reports
            new JSONObject(body);
            return "{\"time\":" + now + ",\"interval\":" + interval + "}";
        }
        if (path.equals("/sdkstats/report/type=4")) {
            // player's connect and statistics reports
            new JSONObject(body);
            return "{\"time\":" + now + "}";
        }
        if (path.equals("/closechannel")) {
            String query = uri.getRawQuery();
            String pushUrl = query != null && query.startsWith("url=")
                    ? URLDecoder.decode(query.substring(4), "UTF-8") : "";
            boolean wasStopped;
            synchronized (this) {
                wasStopped = stopRequested.remove(pushUrl);
            }
            return "{\"url\":" + JSONObject.quote(pushUrl) + ",\"stopped\":" + wasStopped + "}";
        }
        if (path.equals("/sdkrules")) {
            new JSONObject(body);
            String ret;
            synchronized (rules) {
                ret = rules.isEmpty() ? "" : new JSONObject(rules).toString();
            }
            return "{\"ret\":" + JSONObject.quote(ret) + "}";
        }
        if (host != null && host.startsWith("pn1.") && path.endsWith("&get_url=2")) {
            // HTTP-DNS: the push address on this machine, with the asked host as its last part
            String streamPath = path.substring(0, path.length() - "&get_url=2".length());
            return "rtmp://127.0.0.1" + streamPath + "?ip=127.0.0.1&port=1935&time=" + now + "&host=" + host;
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
