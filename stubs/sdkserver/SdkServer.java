/*
 * Stand-in for the SDK's server (the hosts behind com.nornera.android.engagement.private_.Endpoints,
 * location.private_.LocationEndpoints and core.data.ErrorEndpoints), which can't be had. It listens on 127.0.0.1,
 * keeps in memory what it is sent and answers each request from that state: GET/POST v3/engage_config and
 * v3/location_config serve the configs it holds,
 * push/register creates or replaces the device (keyed by app id and ilm id, the SDK's id of the install), push/opt-in and
 * push/opt-out change that device's state, the batch uploads (tracking/event, engage/v1, location/v1 and the error
 * reports at v1) keep their records, hits on a push message's trackers/ are kept, and files put there
 * (a push message's images) are served back. The system property com.nornera.android.server, set to
 * url(), points the SDK at it. Run alone with: java -cp <classes>:<gson> sdkserver.SdkServer [port]
 */
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class SdkServer
{
    /** One request as the server received it. */
    public static final class Request
    {
        public final String method;
        public final String path;
        public final Headers headers;
        public final String body;

        Request(String method, String path, Headers headers, String body)
        {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private HttpServer http;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, JsonArray> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject config = new JsonObject();
    private JsonObject locationConfig = new JsonObject();

    private SdkServer(int port) throws IOException
    {
        listen(port);
    }

    private void listen(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on that port of 127.0.0.1 (0: a free one). */
    public static SdkServer start(int port) throws IOException
    {
        return new SdkServer(port);
    }

    public static void main(String[] args) throws IOException
    {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dcom.nornera.android.server=" + server.url());
    }

    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops listening; connections are refused until restart(). */
    public void stop()
    {
        http.stop(0);
    }

    /** Listens again on the same port, with the state kept. */
    public void restart() throws IOException
    {
        listen(port());
    }

    /** Sets the config that v3/engage_config serves from now on (keys engage_analytics_config, engage_events_config). */
    public synchronized void setConfig(JsonObject config)
    {
        this.config = config;
    }

    /** Sets the config that v3/location_config serves from now on (keys scan_config, vm_config, analytics_config, ...). */
    public synchronized void setLocationConfig(JsonObject locationConfig)
    {
        this.locationConfig = locationConfig;
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    /** Keeps a file that GET path then serves. */
    public synchronized void putFile(String path, byte[] bytes)
    {
        files.put(path, bytes);
    }

    public synchronized List<Request> requests(String path)
    {
        List<Request> result = new ArrayList<>();
        for (Request request : requests)
        {
            if (request.path.equals(path))
            {
                result.add(request);
            }
        }
        return result;
    }

    /** The device registered for that app with that ilm id, or null. */
    public synchronized JsonObject device(String appId, String ilmId)
    {
        return devices.get(appId + "/" + ilmId);
    }

    /** The records uploaded in batches to that path. */
    public synchronized JsonArray records(String path)
    {
        JsonArray kept = records.get(path);
        return kept == null ? new JsonArray() : kept;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange);
        byte[] file;
        synchronized (this)
        {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
            file = files.get(path);
        }
        if (file != null)
        {
            respond(exchange, 200, "application/octet-stream", file);
            return;
        }
        int status;
        JsonObject answer;
        synchronized (this)
        {
            try
            {
                JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                switch (path)
                {
                    case "/v3/engage_config":
                        status = 200;
                        answer = config;
                        break;
                    case "/v3/location_config":
                        status = 200;
                        answer = locationConfig;
                        break;
                    case "/tracking/event":
                    case "/engage/v1":
                    case "/location/v1":
                    case "/v1":
                        JsonArray batch = json.getAsJsonArray("records");
                        if (batch == null)
                        {
                            status = 400;
                            answer = error("no records");
                            break;
                        }
                        JsonArray kept = records.get(path);
                        if (kept == null)
                        {
                            records.put(path, kept = new JsonArray());
                        }
                        kept.addAll(batch);
                        status = 200;
                        answer = new JsonObject();
                        answer.addProperty("received", batch.size());
                        break;
                    case "/push/register":
                    case "/push/opt-in":
                    case "/push/opt-out":
                        if (!json.has("app_id") || !json.has("ilm_id"))
                        {
                            status = 400;
                            answer = error("app_id and ilm_id are required");
                            break;
                        }
                        answer = updateDevice(path, json);
                        status = answer == null ? 404 : 200;
                        answer = answer == null ? error("device not registered") : answer;
                        break;
                    default:
                        status = path.startsWith("/trackers/") ? 200 : 404;
                        answer = status == 200 ? new JsonObject() : error("unknown path " + path);
                }
            }
            catch (RuntimeException e)
            {
                status = 400;
                answer = error(String.valueOf(e.getMessage()));
            }
        }
        respond(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] out) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody())
        {
            stream.write(out);
        }
    }

    /** Registers or updates the device the request names; null for an opt-in or opt-out of an unknown device. */
    private JsonObject updateDevice(String path, JsonObject json)
    {
        String key = json.get("app_id").getAsString() + "/" + json.get("ilm_id").getAsString();
        JsonObject device = devices.get(key);
        if (path.equals("/push/register"))
        {
            devices.put(key, device = json.deepCopy());
            device.addProperty("opted_in", !json.has("push_notifications_enabled")
                    || json.get("push_notifications_enabled").getAsBoolean());
        }
        else if (device == null)
        {
            return null;
        }
        else
        {
            if (json.has("user_id"))
            {
                device.add("user_id", json.get("user_id"));
            }
            device.addProperty("opted_in", path.equals("/push/opt-in"));
        }
        return device;
    }

    private static JsonObject error(String message)
    {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static String readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
