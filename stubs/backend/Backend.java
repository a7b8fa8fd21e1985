package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the server behind MobifyApi, the posts and rumors lists and the
 * OAuth and task preview pages, at the string resource centurion_url) and for the postcode service,
 * which can't be had here. It keeps accounts, organizations, tasks, posts, rumors, comments,
 * rankings and the rest in memory, seeded from seed.json beside this class, and computes each
 * answer from that state and the request. Errors are the JSON {code, errors} that CallbackImpl
 * reads. Start it with main() (port 8089, or the first argument, or -Dbackend.port) or, in a
 * test, with start(port) and stop().
 */
public final class Backend {
    private static final int PAGE_SIZE = 4;

    private interface Handler {
        Object handle(Request request) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile("/" + path + "/?");
            this.open = open;
            this.handler = handler;
        }
    }

    /** An answer other than 200: the status and the error JSON, or an HTML page. */
    private static final class Answer extends RuntimeException {
        final int status;
        final String body;

        Answer(int status, String code, String errors) {
            this(status, error(code, new Gson().toJsonTree(errors)));
        }

        Answer(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static final class Request {
        Matcher path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        JsonObject json = new JsonObject();
        JsonObject account;
        String base;

        String path(int group) {
            return path.group(group);
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }
    }

    private final JsonObject db;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private long nextId = 1000;

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a stand-in with a fresh copy of the seed on 127.0.0.1; port 0 takes a free one. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089);
        System.out.println("Backend stand-in on http://127.0.0.1:" + start(port).port() + "/");
    }

    private void routes() {
        // sign-up, logins and password reset
        open("POST", "v1/signup/email-and-password", r -> signUp(r));
        open("POST", "v1/login/email-and-password", r -> {
            JsonObject account = find("accounts", "email", text(r.json, "email"));
            if (account == null || !text(r.json, "password").equals(text(account, "_password"))) {
                throw new Answer(401, "authentication_failed", "E-mail or password is wrong");
            }
            return login(account);
        });
        open("POST", "v1/login/facebook", r -> {
            JsonObject account = find("accounts", "_facebook", text(r.json, "token"));
            if (account == null) {
                account = newAccount("Facebook user", "", "");
                account.addProperty("_facebook", text(r.json, "token"));
            }
            join(account, r.json.get("organization"));
            return login(account);
        });
        open("POST", "v1/login/password-reset-key-request", r -> {
            JsonObject account = need(find("accounts", "email", text(r.json, "email")));
            account.addProperty("_reset", UUID.randomUUID().toString());
            return new JsonObject();
        });
        open("POST", "v1/login/password-reset-request", r -> {
            JsonObject account = need(find("accounts", "id", text(r.json, "id")));
            if (!account.has("_reset") || !text(account, "_reset").equals(text(r.json, "key"))) {
                throw invalid("key", "Invalid key");
            }
            account.remove("_reset");
            account.addProperty("_password", text(r.json, "new_password"));
            return login(account);
        });
        route("POST", "v1/login/token-refresh", r -> login(r.account));
        open("GET", "v1/organizations/([^/]+)", r -> owner(need(find("organizations", "_invite", r.path(1)))));
        // account, profile, settings, password, removal, social links, notifications, alerts
        route("GET", "v1/accounts/me", r -> account(r.account));
        route("GET", "v1/accounts/me/profile", r -> r.account.get("profile"));
        route("PATCH", "v1/accounts/me/profile", r -> {
            JsonObject profile = r.account.getAsJsonObject("profile");
            r.fields.forEach(profile::addProperty);
            creditProfileTasks(r.account);
            return profile;
        });
        route("PUT", "v1/accounts/me/password-update-request", r -> {
            if (!text(r.account, "_password").equals(r.fields.get("old_password"))) {
                throw invalid("old_password", "Wrong password");
            }
            r.account.addProperty("_password", r.fields.get("new_password"));
            return account(r.account);
        });
        route("POST", "v1/accounts/me/remove-request", r -> {
            if (!text(r.account, "_password").equals(text(r.json, "password"))) {
                throw invalid("password", "Wrong password");
            }
            db.getAsJsonArray("accounts").remove(r.account);
            return new JsonObject();
        });
        route("PATCH", "v1/accounts/me/settings", r -> {
            JsonObject settings = r.account.getAsJsonObject("settings");
            r.json.entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
            creditProfileTasks(r.account);
            return settings;
        });
        route("POST", "v1/accounts/me/facebook", r -> link(r.account, "facebook", text(r.json, "authorization")));
        route("DELETE", "v1/accounts/me/(facebook|instagram|linkedin|twitter)/disassociate-request", r -> {
            JsonArray links = r.account.getAsJsonArray("externalaccount_set");
            links.remove(need(find(links, "type", r.path(1))));
            return new JsonObject();
        });
        route("GET", "v1/accounts/me/oauth(instagram|linkedin|twitter)", r -> {
            String link = r.base + "v1/accounts/me/oauth" + r.path(1) + "/";
            throw new Answer(200, "<html><body><a href=\"" + link + "done?id=" + r.query.get("id") + "\">Allow</a> <a href=\""
                    + link + "denied\">Deny</a></body></html>");
        });
        open("GET", "v1/accounts/me/oauth(instagram|linkedin|twitter)/done", r -> {
            link(need(find("accounts", "id", r.query.get("id"))), r.path(1), UUID.randomUUID().toString());
            throw new Answer(200, "<html><body>Linked</body></html>");
        });
        route("POST", "v1/accounts/me/notification-endpoint", r -> {
            r.account.add("_endpoint", r.json);
            return new JsonObject();
        });
        route("POST", "v1/sentsns/([^/]+)/view-request", r -> {
            if (!r.account.has("_viewed")) {
                r.account.add("_viewed", new JsonArray());
            }
            r.account.getAsJsonArray("_viewed").add(r.path(1));
            return new JsonObject();
        });
        route("GET", "v1/accounts/me/alerts", r -> mine("alerts", r.account));
        route("GET", "v1/accounts/me/history", r -> page(r, mine("history", r.account)));
        route("GET", "v1/version/android(/[^/]+)?", r -> db.get("version"));
        // feed, tasks, wololos and thunderclaps
        route("GET", "v1/accounts/me/feed", r -> page(r, feed(r)));
        route("GET", "v1/accounts/me/tasks", r -> {
            JsonArray tasks = new JsonArray();
            for (JsonElement task : db.getAsJsonArray("tasks")) {
                if (member(r.account, ((JsonObject) task).get("organization").getAsLong())) {
                    tasks.add(task(r.account, (JsonObject) task));
                }
            }
            return tasks;
        });
        route("GET", "v1/tasks/(\\d+)", r -> task(r.account, need(find("tasks", "id", r.path(1)))));
        route("POST", "v1/tasks/(\\d+)/wololos", r -> wololo(r));
        route("POST", "v1/tasks/(\\d+)/thunderclap-wololos", r -> thunderclap(r, true));
        route("DELETE", "v1/tasks/(\\d+)/thunderclap-wololos", r -> thunderclap(r, false));
        route("GET", "v1/tasks/(\\d+)/preview", r -> {
            JsonObject task = need(find("tasks", "id", r.path(1)));
            throw new Answer(200, "<html><body><h1>" + text(task, "title") + "</h1><p>" + text(task, "description")
                    + "</p><iframe src=\"" + text(task, "wololo_target_url") + "\"></iframe></body></html>");
        });
        // comments on tasks and posts
        for (String[] kind : new String[][] {{"tasks", "taskcomment", "task"}, {"posts", "comment", "post"}}) {
            route("GET", "v1/" + kind[0] + "/(\\d+)/comment", r -> page(r, comments(kind[2], r.path(1))));
            route("POST", "v1/" + kind[0] + "/(\\d+)/comment", r -> comment(r, kind[2]));
            route("PATCH", "v1/" + kind[1] + "/(\\d+)", r -> {
                JsonObject comment = ownComment(r, kind[2]);
                comment.addProperty("comment", text(r.json, "comment"));
                return comment;
            });
            route("DELETE", "v1/" + kind[1] + "/(\\d+)", r -> {
                db.getAsJsonArray("comments").remove(ownComment(r, kind[2]));
                return new JsonObject();
            });
            route("POST", "v1/" + kind[1] + "/(\\d+)/reports", r -> {
                JsonObject comment = need(find("comments", "id", r.path(1)));
                comment.addProperty("status", "reported");
                return new JsonObject();
            });
        }
        // posts and rumors
        route("GET", "v2/posts/(\\d+)", r -> post(r.account, need(find("posts", "id", r.path(1)))));
        route("POST", "v1/posts/(\\d+)/view", r -> count(r, "_views", true));
        route("POST", "v1/posts/(\\d+)/like", r -> react(r, "_likes", true));
        route("DELETE", "v1/posts/(\\d+)/like", r -> react(r, "_likes", false));
        route("POST", "v1/posts/(\\d+)/unlike", r -> react(r, "_unlikes", true));
        route("DELETE", "v1/posts/(\\d+)/unlike", r -> react(r, "_unlikes", false));
        route("POST", "v1/posts/(\\d+)/share", r -> count(r, "_shares", true));
        route("POST", "v1/posts/(\\d+)/vote", r -> {
            JsonObject post = need(find("posts", "id", r.path(1)));
            post.getAsJsonObject("_votes").addProperty(text(r.account, "id"), r.json.get("yes").getAsBoolean());
            return new JsonObject();
        });
        route("GET", "v1/accounts/me/posts", r -> page(r, visible(r.account, "posts")));
        route("GET", "v1/accounts/me/rumors", r -> page(r, visible(r.account, "rumors")));
        route("GET", "v1/rumors/(\\d+)", r -> need(find("rumors", "id", r.path(1))));
        // organizations, invitations, pages, downloads, contact and donations
        route("GET", "v1/accounts/me/organization", r -> {
            JsonArray organizations = new JsonArray();
            for (JsonElement organization : db.getAsJsonArray("organizations")) {
                String id = text((JsonObject) organization, "id");
                if (r.query.get("id") == null || r.query.get("id").equals(id)) {
                    organizations.add(organization(r.account, (JsonObject) organization));
                }
            }
            return organizations;
        });
        route("POST", "v1/organizations/(\\d+)/accounts", r -> membership(r, true));
        route("DELETE", "v1/organizations/(\\d+)/accounts", r -> membership(r, false));
        route("POST", "v1/organizations/([^/]+)/consume-invite", r -> {
            JsonObject organization = need(find("organizations", "_invite", r.path(1)));
            join(r.account, organization.get("id"));
            return owner(organization);
        });
        route("POST", "v1/invitations/([^/]+)/consume-request", r -> {
            JsonObject invitation = need(find("invitations", "_uuid", r.path(1)));
            invitation.addProperty("status", "accepted");
            join(r.account, invitation.get("organization"));
            return new JsonObject();
        });
        route("GET", "v1/accounts/me/invitations", r -> {
            JsonArray invitations = new JsonArray();
            for (JsonElement invitation : mine("invitations", r.account)) {
                String organization = r.query.get("organization");
                if (organization == null || organization.equals(text((JsonObject) invitation, "organization"))) {
                    invitations.add(invitation);
                }
            }
            return invitations;
        });
        route("GET", "v1/organizations/(\\d+)/pages", r -> of("pages", r.path(1)));
        route("GET", "v1/organizations/(\\d+)/downloads", r -> page(r, of("downloads", r.path(1))));
        route("POST", "v1/organizations/(\\d+)/contact", r -> {
            JsonObject contact = record("contacts", r.account);
            r.fields.forEach((key, value) -> contact.addProperty(key, value.startsWith("media/") ? r.base + value : value));
            contact.addProperty("organization", r.id(1));
            contact.addProperty("closed", false);
            contact.add("contactmessage_set", new JsonArray());
            return shown(contact);
        });
        route("GET", "v1/accounts/me/contacts", r -> {
            JsonArray contacts = new JsonArray();
            String in = r.query.get("organization__in");
            for (JsonElement contact : mine("contacts", r.account)) {
                if (in == null || List.of(in.split(",")).contains(text((JsonObject) contact, "organization"))) {
                    contacts.add(contact);
                }
            }
            return contacts;
        });
        route("GET", "v1/contact/(\\d+)", r -> shown(ownContact(r)));
        route("POST", "v1/contact/(\\d+)/messages", r -> {
            JsonObject contact = ownContact(r);
            JsonObject message = stamp(new JsonObject(), r.account);
            message.addProperty("contact", contact.get("id").getAsLong());
            message.addProperty("description", r.fields.get("description"));
            contact.getAsJsonArray("contactmessage_set").add(message);
            return shown(contact);
        });
        route("POST", "v1/organizations/(\\d+)/donation", r -> {
            if (!r.json.has("donnation_value") || r.json.get("donnation_value").getAsDouble() <= 0) {
                throw invalid("donnation_value", "Enter an amount");
            }
            JsonObject donation = record("donations", r.account);
            donation.addProperty("organization", r.id(1));
            donation.add("donnation_value", r.json.get("donnation_value"));
            donation.add("payment", r.json.get("payment"));
            return shown(donation);
        });
        // rankings and rewards
        route("GET", "v1/accounts/me/rankings", r -> {
            JsonArray places = new JsonArray();
            for (JsonElement ranking : db.getAsJsonArray("rankings")) {
                if (member(r.account, ((JsonObject) ranking).get("organization").getAsLong())) {
                    places.add(place((JsonObject) ranking, r.account));
                }
            }
            return places;
        });
        route("GET", "v1/rankings/(\\d+)", r -> need(find("rankings", "pk", r.path(1))));
        route("GET", "v1/rankings/(\\d+)/accounts", r -> page(r, standings(need(find("rankings", "pk", r.path(1))))));
        route("GET", "v1/rankings/(\\d+)/rewards/accounts", r -> {
            JsonArray rewarded = new JsonArray();
            for (JsonElement standing : standings(need(find("rankings", "pk", r.path(1))))) {
                if (((JsonObject) standing).has("reward")) {
                    rewarded.add(standing);
                }
            }
            return rewarded;
        });
        open("GET", "media/(.+)", r -> {
            if (!FILES.containsKey(r.path(1))) {
                throw new Answer(404, "not_found", "No such file");
            }
            return FILES.get(r.path(1));
        });
        // the postcode service: the app sends the CEP as its mask shows it ("20.040-002")
        open("GET", "1/zipcodes/([\\d.-]+)", r -> {
            JsonElement address = db.getAsJsonObject("zipcodes").get(r.path(1).replaceAll("\\D", ""));
            if (address == null) {
                throw new Answer(404, "not_found", "Unknown CEP");
            }
            return address;
        });
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json";
        try {
            Object answer = dispatch(exchange);
            body = answer instanceof byte[] ? new String((byte[]) answer, StandardCharsets.ISO_8859_1) : new Gson().toJson(answer);
            type = answer instanceof byte[] ? "image/png" : type;
        } catch (Answer answer) {
            status = answer.status;
            body = answer.body;
            type = body.startsWith("<") ? "text/html" : type;
        } catch (RuntimeException e) {
            status = 400;
            body = error("field_error", fieldErrors("request", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(type.startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                continue;
            }
            Request request = new Request();
            request.path = matcher;
            request.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            if (contentType.startsWith("application/json") && raw.length > 0) {
                request.json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(raw, StandardCharsets.UTF_8), request.fields);
            } else if (contentType.startsWith("multipart/")) {
                multipart(text, contentType.substring(contentType.indexOf("boundary=") + 9), request.fields);
            }
            if (!route.open) {
                request.account = find("accounts", "_token", exchange.getRequestHeaders().getFirst("Authorization"));
                if (request.account == null) {
                    throw new Answer(401, "authentication_failed", "Log in again");
                }
            }
            return route.handler.handle(request);
        }
        throw new Answer(404, "not_found", "No such endpoint: " + exchange.getRequestMethod() + " " + path);
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Uploaded files by name, served back under media/. */
    private static final Map<String, byte[]> FILES = new HashMap<>();

    /** Keeps the text parts of a multipart body by name; a file part is kept as its path under media/. */
    private static void multipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            if (name.group(3) != null) {
                FILES.put(name.group(3), part.substring(split + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1));
            }
            String value = name.group(3) != null ? "media/" + name.group(3)
                    : new String(part.substring(split + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            into.put(name.group(1), value);
        }
    }

    // ---- the state ----

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject find(String kind, String key, String value) {
        return find(db.getAsJsonArray(kind), key, value);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (value != null && !value.isEmpty() && value.equals(text((JsonObject) element, key))) {
                return (JsonObject) element;
            }
        }
        return null;
    }

    private static JsonObject need(JsonObject found) {
        if (found == null) {
            throw new Answer(404, "not_found", "Not found");
        }
        return found;
    }

    /** The records of a kind that belong to the account. */
    private JsonArray mine(String kind, JsonObject account) {
        JsonArray result = new JsonArray();
        for (JsonElement element : db.getAsJsonArray(kind)) {
            if (text((JsonObject) element, "_account").equals(text(account, "id"))) {
                result.add(shown((JsonObject) element));
            }
        }
        return result;
    }

    /** The records of a kind that belong to an organization. */
    private JsonArray of(String kind, String organization) {
        JsonArray result = new JsonArray();
        for (JsonElement element : db.getAsJsonArray(kind)) {
            if (text((JsonObject) element, "organization").equals(organization)) {
                result.add(element);
            }
        }
        return result;
    }

    private JsonArray visible(JsonObject account, String kind) {
        JsonArray result = new JsonArray();
        for (JsonElement element : db.getAsJsonArray(kind)) {
            if (member(account, ((JsonObject) element).get("organization").getAsLong())) {
                result.add("posts".equals(kind) ? post(account, (JsonObject) element) : element);
            }
        }
        return result;
    }

    private JsonObject stamp(JsonObject record, JsonObject account) {
        record.addProperty("id", nextId++);
        if (account != null) {
            record.addProperty("_account", account.get("id").getAsLong());
            record.add("owner", person(account));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        record.addProperty("created_at", iso.format(new Date()));
        return record;
    }

    private JsonObject record(String kind, JsonObject account) {
        JsonObject record = stamp(new JsonObject(), account);
        db.getAsJsonArray(kind).add(record);
        return record;
    }

    /** A copy without the keys the server keeps to itself (those starting with "_"). */
    private static JsonObject shown(JsonObject object) {
        JsonObject copy = new JsonObject();
        object.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> copy.add(e.getKey(), e.getValue()));
        return copy;
    }

    private static String error(String code, JsonElement errors) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.add("errors", errors);
        return error.toString();
    }

    /** The field_error answer: errors is a list of {field, error}. */
    private static Answer invalid(String field, String message) {
        return new Answer(400, error("field_error", fieldErrors(field, message)));
    }

    private static JsonArray fieldErrors(String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("error", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return errors;
    }

    /** A page of the list in the paginator form: count, next, previous, results. */
    private static JsonObject page(Request request, JsonArray all) {
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            results.add(all.get(i));
        }
        String url = request.base + request.path.group().substring(1) + "?page=";
        JsonObject paginator = new JsonObject();
        paginator.addProperty("count", all.size());
        paginator.addProperty("next", page * PAGE_SIZE < all.size() ? url + (page + 1) : null);
        paginator.addProperty("previous", page > 1 ? url + (page - 1) : null);
        paginator.add("results", results);
        return paginator;
    }

    // ---- accounts ----

    private JsonObject newAccount(String name, String email, String password) {
        JsonObject account = record("accounts", null);
        account.addProperty("_password", password);
        account.addProperty("points", 0);
        account.addProperty("is_active", true);
        account.add("_organizations", new JsonArray());
        account.add("_done", new JsonArray());
        account.add("externalaccount_set", new JsonArray());
        JsonObject profile = new JsonObject();
        profile.addProperty("name", name);
        profile.addProperty("email", email);
        account.add("profile", profile);
        account.addProperty("email", email);
        JsonObject settings = new JsonObject();
        for (String push : new String[] {"push_new_post", "push_new_rumor", "push_new_task", "push_wololo"}) {
            settings.addProperty(push, true);
        }
        account.add("settings", settings);
        return account;
    }

    private Object signUp(Request request) {
        String email = text(request.json, "email");
        if (email.isEmpty() || text(request.json, "password").isEmpty()) {
            throw invalid(email.isEmpty() ? "email" : "password", "This field is required");
        }
        if (find("accounts", "email", email) != null) {
            throw new Answer(400, "unique", "This e-mail is already registered");
        }
        JsonObject account = newAccount(text(request.json, "name"), email, text(request.json, "password"));
        join(account, request.json.get("organization"));
        return login(account);
    }

    private JsonObject login(JsonObject account) {
        account.addProperty("_token", UUID.randomUUID().toString());
        JsonObject login = new JsonObject();
        login.add("token", account.get("_token"));
        login.add("account", account(account));
        return login;
    }

    private JsonObject account(JsonObject account) {
        JsonObject shown = shown(account);
        JsonArray organizations = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("_organizations")) {
            organizations.add(organization(account, need(find("organizations", "id", id.getAsString()))));
        }
        shown.add("organization_is_active_set", organizations);
        return shown;
    }

    private void join(JsonObject account, JsonElement organization) {
        if (organization != null && !organization.isJsonNull()) {
            JsonElement id = need(find("organizations", "id", organization.getAsString())).get("id");
            if (!account.getAsJsonArray("_organizations").contains(id)) {
                account.getAsJsonArray("_organizations").add(id);
            }
        }
    }

    private static boolean member(JsonObject account, long organization) {
        for (JsonElement id : account.getAsJsonArray("_organizations")) {
            if (id.getAsLong() == organization) {
                return true;
            }
        }
        return false;
    }

    private JsonObject link(JsonObject account, String type, String authorization) {
        JsonArray links = account.getAsJsonArray("externalaccount_set");
        JsonObject link = find(links, "type", type);
        if (link == null) {
            link = stamp(new JsonObject(), account);
            links.add(link);
        }
        link.addProperty("type", type);
        link.addProperty("external_id", authorization);
        link.addProperty("authorization", authorization);
        return link;
    }

    /** Who wrote a comment, contact or message: the account's id, name and avatar. */
    private static JsonObject person(JsonObject account) {
        JsonObject person = new JsonObject();
        person.add("id", account.get("id"));
        person.add("name", account.getAsJsonObject("profile").get("name"));
        person.add("avatar", account.getAsJsonObject("profile").get("avatar"));
        return person;
    }

    private static JsonObject owner(JsonObject organization) {
        JsonObject owner = new JsonObject();
        owner.add("id", organization.get("id"));
        owner.add("name", organization.get("name"));
        owner.add("avatar", organization.get("avatar"));
        return owner;
    }

    // ---- organizations ----

    private JsonObject organization(JsonObject account, JsonObject organization) {
        JsonObject shown = shown(organization);
        long id = organization.get("id").getAsLong();
        shown.addProperty("active_in_organization", member(account, id));
        if (!member(account, id)) {
            shown.addProperty("status", "inactive"); // the status is the user's in the organization
        }
        int invited = 0;
        for (JsonElement invitation : mine("invitations", account)) {
            invited += text((JsonObject) invitation, "organization").equals(String.valueOf(id)) ? 1 : 0;
        }
        shown.addProperty("invitation_count", invited);
        long points = 0;
        for (JsonElement done : account.getAsJsonArray("_done")) {
            JsonObject task = find("tasks", "id", done.getAsString());
            points += task != null && task.get("organization").getAsLong() == id ? task.get("wololo_points").getAsLong() : 0;
        }
        shown.addProperty("points", points);
        return shown;
    }

    private Object membership(Request request, boolean join) {
        JsonObject organization = need(find("organizations", "id", request.path(1)));
        if (join) {
            join(request.account, organization.get("id"));
        } else {
            request.account.getAsJsonArray("_organizations").remove(organization.get("id"));
        }
        JsonObject membership = new JsonObject();
        membership.add("account", request.account.get("id"));
        membership.add("organization", organization.get("id"));
        membership.addProperty("status", join ? "active" : "inactive");
        return membership;
    }

    private JsonObject ownContact(Request request) {
        JsonObject contact = need(find("contacts", "id", request.path(1)));
        if (!text(contact, "_account").equals(text(request.account, "id"))) {
            throw new Answer(403, "permission_denied", "Not your contact");
        }
        return contact;
    }

    // ---- the feed, tasks and posts ----

    private JsonArray feed(Request request) {
        String organizations = request.query.get("organization__in");
        String types = request.query.getOrDefault("type__in", "task,post,rumor");
        String search = request.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        JsonArray feed = new JsonArray();
        for (String[] kind : new String[][] {{"task", "tasks"}, {"post", "posts"}, {"rumor", "rumors"}}) {
            for (JsonElement element : db.getAsJsonArray(kind[1])) {
                JsonObject item = (JsonObject) element;
                String organization = text(item, "organization");
                if (List.of(types.split(",")).contains(kind[0]) && member(request.account, item.get("organization").getAsLong())
                        && (organizations == null || List.of(organizations.split(",")).contains(organization))
                        && (text(item, "title").toLowerCase(Locale.ROOT).contains(search) || tagged(item, search))) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("type", kind[0]);
                    entry.add("object", "task".equals(kind[0]) ? task(request.account, item)
                            : "post".equals(kind[0]) ? post(request.account, item) : shown(item));
                    feed.add(entry);
                }
            }
        }
        return feed;
    }

    /** Whether the item carries the tag searched for (its tags are a comma-separated text). */
    private static boolean tagged(JsonObject item, String search) {
        return item.has("tags") && List.of(text(item, "tags").toLowerCase(Locale.ROOT).split("\\s*,\\s*")).contains(search);
    }

    /** The task as the account sees it: whether it did it, and the answers and thunderclaps so far. */
    private JsonObject task(JsonObject account, JsonObject task) {
        JsonObject shown = shown(task);
        JsonArray wololos = task.getAsJsonArray("_wololos");
        JsonArray thunderclaps = task.getAsJsonArray("_thunderclaps");
        shown.addProperty("me_create_wololo", wololos.contains(account.get("id")));
        shown.addProperty("me_create_thunderclap_wololo", thunderclaps.contains(account.get("id")));
        shown.addProperty("children_count", wololos.size());
        long goal = task.has("wololo_goal") ? task.get("wololo_goal").getAsLong() : 0;
        shown.addProperty("thunderclap_goal_percent", goal > 0 ? 100f * thunderclaps.size() / goal : 0f);
        shown.addProperty("comment_counter", comments("task", text(task, "id")).size());
        return shown;
    }

    private Object wololo(Request request) {
        JsonObject task = need(find("tasks", "id", request.path(1)));
        if (task.has("closed") && task.get("closed").getAsBoolean()) {
            throw new Answer(400, "task_disabled", "This task is closed");
        }
        credit(request.account, task, request.json.size() > 0 ? request.json : new Gson().toJsonTree(request.fields));
        return task(request.account, task);
    }

    /** Credits the task once to the account: done, its points, and a history entry with the answers. */
    private void credit(JsonObject account, JsonObject task, JsonElement answers) {
        JsonArray wololos = task.getAsJsonArray("_wololos");
        if (!wololos.contains(account.get("id"))) {
            wololos.add(account.get("id"));
            account.getAsJsonArray("_done").add(task.get("id"));
            account.addProperty("points", account.get("points").getAsLong() + task.get("wololo_points").getAsLong());
            JsonObject wololo = new JsonObject();
            wololo.addProperty("status", "success");
            wololo.add("task_id", task.get("id"));
            wololo.add("account_id", account.get("id"));
            wololo.add("task", shown(task));
            wololo.add("answers", answers);
            JsonObject history = record("history", account);
            wololo.add("created_at", history.get("created_at"));
            history.addProperty("type", "wololo");
            history.add("object", wololo);
        }
    }

    /**
     * The server credits the profile tasks that the app only answers with a profile or settings
     * update: cpf and avatar once the profile has them, notifications once every push is on.
     */
    private void creditProfileTasks(JsonObject account) {
        JsonObject profile = account.getAsJsonObject("profile");
        JsonObject settings = account.getAsJsonObject("settings");
        for (JsonElement element : db.getAsJsonArray("tasks")) {
            JsonObject task = (JsonObject) element;
            String type = text(task, "type");
            boolean filled = "notifications".equals(type)
                    ? List.of("push_new_task", "push_wololo", "push_new_post", "push_new_rumor").stream().allMatch(key -> "true".equals(text(settings, key)))
                    : List.of("cpf", "avatar").contains(type) && !text(profile, type).isEmpty();
            if ("profile".equals(text(task, "channel")) && filled && member(account, task.get("organization").getAsLong())) {
                credit(account, task, new JsonObject());
            }
        }
    }

    private Object thunderclap(Request request, boolean add) {
        JsonObject task = need(find("tasks", "id", request.path(1)));
        JsonArray thunderclaps = task.getAsJsonArray("_thunderclaps");
        thunderclaps.remove(request.account.get("id"));
        if (add) {
            thunderclaps.add(request.account.get("id"));
        }
        return task(request.account, task);
    }

    private JsonObject post(JsonObject account, JsonObject post) {
        JsonObject shown = shown(post);
        String id = text(account, "id");
        for (String counter : new String[] {"like", "unlike", "share"}) {
            JsonArray who = post.getAsJsonArray("_" + counter + "s");
            shown.addProperty(counter + "_counter", who.size());
            shown.addProperty("me_" + counter, who.contains(account.get("id")));
        }
        // me_like: true liked, false unliked, absent neither
        if (!shown.get("me_like").getAsBoolean() && !shown.get("me_unlike").getAsBoolean()) {
            shown.remove("me_like");
        }
        JsonObject votes = post.getAsJsonObject("_votes");
        long yes = votes.entrySet().stream().filter(e -> e.getValue().getAsBoolean()).count();
        shown.addProperty("poll_yes", yes);
        shown.addProperty("poll_no", votes.size() - yes);
        shown.addProperty("poll_yes_percent", votes.size() == 0 ? 0 : 100f * yes / votes.size());
        shown.addProperty("poll_no_percent", votes.size() == 0 ? 0 : 100f * (votes.size() - yes) / votes.size());
        if (votes.has(id)) {
            shown.addProperty("me_poll", votes.get(id).getAsBoolean() ? "yes" : "no");
        }
        shown.addProperty("comment_counter", comments("post", text(post, "id")).size());
        return shown;
    }

    private Object react(Request request, String who, boolean add) {
        JsonObject post = need(find("posts", "id", request.path(1)));
        post.getAsJsonArray(who).remove(request.account.get("id"));
        if (add) {
            post.getAsJsonArray("_likes").remove(request.account.get("id"));
            post.getAsJsonArray("_unlikes").remove(request.account.get("id"));
            post.getAsJsonArray(who).add(request.account.get("id"));
        }
        return new JsonObject();
    }

    private Object count(Request request, String who, boolean add) {
        JsonObject post = need(find("posts", "id", request.path(1)));
        if (add && !post.getAsJsonArray(who).contains(request.account.get("id"))) {
            post.getAsJsonArray(who).add(request.account.get("id"));
        }
        return new JsonObject();
    }

    // ---- comments ----

    /** The top-level comments on a task or post, each with its replies. */
    private JsonArray comments(String kind, String target) {
        JsonArray top = new JsonArray();
        for (JsonElement element : db.getAsJsonArray("comments")) {
            JsonObject comment = (JsonObject) element;
            if (text(comment, kind).equals(target) && !comment.has("_parent")) {
                JsonObject shown = shown(comment);
                JsonArray replies = new JsonArray();
                for (JsonElement reply : db.getAsJsonArray("comments")) {
                    if (text((JsonObject) reply, "_parent").equals(text(comment, "id"))) {
                        replies.add(shown((JsonObject) reply));
                    }
                }
                shown.add("task".equals(kind) ? "taskcomment_set" : "accountcomment_set", replies);
                top.add(shown);
            }
        }
        return top;
    }

    private Object comment(Request request, String kind) {
        need(find("task".equals(kind) ? "tasks" : "posts", "id", request.path(1)));
        if (text(request.json, "comment").isEmpty()) {
            throw invalid("comment", "Write a comment");
        }
        JsonObject comment = record("comments", request.account);
        comment.addProperty(kind, request.path(1));
        comment.addProperty("comment", text(request.json, "comment"));
        comment.addProperty("status", "active");
        if (request.json.has("parent")) {
            comment.add("_parent", request.json.get("parent"));
        }
        return shown(comment);
    }

    private JsonObject ownComment(Request request, String kind) {
        JsonObject comment = need(find("comments", "id", request.path(1)));
        if (!comment.has(kind) || !text(comment.getAsJsonObject("owner"), "id").equals(text(request.account, "id"))) {
            throw new Answer(403, "permission_denied", "Not your comment");
        }
        return comment;
    }

    // ---- rankings ----

    /** The members of the ranking's organization by points, each with its position and reward. */
    private JsonArray standings(JsonObject ranking) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement account : db.getAsJsonArray("accounts")) {
            if (member((JsonObject) account, ranking.get("organization").getAsLong())) {
                members.add((JsonObject) account);
            }
        }
        members.sort((a, b) -> Long.compare(b.get("points").getAsLong(), a.get("points").getAsLong()));
        JsonArray standings = new JsonArray();
        for (int i = 0; i < members.size(); i++) {
            JsonObject account = members.get(i);
            JsonObject standing = new JsonObject();
            standing.addProperty("pk", ranking.get("pk").getAsLong() * 1000 + account.get("id").getAsLong());
            standing.add("account", account.get("id"));
            standing.add("name", account.getAsJsonObject("profile").get("name"));
            standing.add("avatar", account.getAsJsonObject("profile").get("avatar"));
            standing.add("ranking", ranking.get("pk"));
            standing.add("points", account.get("points"));
            standing.addProperty("position", i + 1);
            standing.addProperty("rescued", ranking.has("rescued") && ranking.getAsJsonArray("rescued").contains(account.get("id")));
            for (JsonElement reward : ranking.getAsJsonArray("rankingreward_set")) {
                JsonObject r = (JsonObject) reward;
                if (r.get("first_position").getAsInt() <= i + 1 && i + 1 <= r.get("last_position").getAsInt()) {
                    standing.add("reward", r);
                }
            }
            standings.add(standing);
        }
        return standings;
    }

    private JsonObject place(JsonObject ranking, JsonObject account) {
        JsonObject place = new JsonObject();
        JsonArray standings = standings(ranking);
        for (JsonElement standing : standings) {
            if (text((JsonObject) standing, "account").equals(text(account, "id"))) {
                place = ((JsonObject) standing).deepCopy();
            }
        }
        place.add("ranking", ranking);
        place.add("accounts", standings);
        return place;
    }

}
