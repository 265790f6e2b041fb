/*
 * Stand-in for the EvbeRen API server: a small HTTP server on 127.0.0.1 that answers every endpoint
 * of EvbeRenClient.EvbeRen from in-memory state, seeded from evberen-data.json (next to this class)
 * on each start. Avatars and enhance images are solid colour squares made from their names; uploads
 * are kept in memory and served back. Run: java -Devberen.server.port=8080 com.evberen.server.EvbeRenServer
 */
package com.evberen.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class EvbeRenServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter PLAN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter POST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final Pattern REPLACE = Pattern.compile("replaceText\\[(\\d+)\\]\\[pattern\\]");

    static class Plan { String name, expiration; }
    static class Account { String id, name, network, service, avatar; boolean selected; List<String> accounts; }
    static class User { String twitterToken, twitterSecret, facebookToken, id, name, email; Plan plan; List<Account> accounts; }
    static class Cta { String id, name; }
    static class Quote { int id; String name; }
    static class EnhanceSet { int id; String name; List<Cta> ctaList; List<Quote> quoteImageList; }
    static class Data { List<String> hashtagWords, extractImages; List<User> users; List<EnhanceSet> sets; }
    static class Post { int id; String account, text; Instant at; List<String> images; }
    static class Upload { byte[] bytes; String type; }

    private final HttpServer server;
    private final Data data;
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final List<Post> sent = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextPostId = 1;

    private EvbeRenServer(int port) throws IOException {
        try (InputStream in = EvbeRenServer.class.getResourceAsStream("evberen-data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (User u : data.users)
            for (Account a : u.accounts) a.avatar = url() + "/img/avatar-" + a.id + ".png";
        server.createContext("/", this::handle);
        server.start();
    }

    public static EvbeRenServer start(int port) {
        try {
            return new EvbeRenServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("EvbeRen server stand-in at " + start(Integer.getInteger("evberen.server.port", 8080)).url());
    }

    // Requests are handled one at a time on the server's single dispatcher thread.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            if (path.startsWith("/files/")) {
                Upload up = uploads.get(path.substring(7));
                if (up == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, up.type, up.bytes);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> p = parse(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(new String(body, StandardCharsets.UTF_8), p);
            Object out = route(ex.getRequestMethod(), path, p, type, body);
            if (out == null) send(ex, 401, "application/json", json(m("result", false, "message", "verification failed")));
            else send(ex, 200, "application/json", json(out));
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", json(m("result", false, "message", String.valueOf(e.getMessage()))));
        }
    }

    /** The JSON answer, or null for an unknown client id (HTTP 401). */
    private Object route(String method, String path, Map<String, List<String>> p, String type, byte[] body) {
        if (path.equals("/v1/sign/twitter") || path.equals("/v1/sign/facebook")) {
            boolean twitter = path.endsWith("twitter");
            String token = first(p, "token");
            for (User u : data.users) {
                boolean known = twitter ? token != null && token.equals(u.twitterToken) && u.twitterSecret.equals(first(p, "secret"))
                        : token != null && token.equals(u.facebookToken);
                if (!known || token.isEmpty()) continue;
                String clientId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(clientId, u);
                return m("result", true, "key", m("client_id", clientId, "client_secret", UUID.randomUUID().toString().replace("-", ""),
                        "user_id", u.id, "name", u.name, "type", twitter ? "twitter" : "facebook", "disabled", false));
            }
            return m("result", false, "message", "Unknown sign-in token");
        }
        if (path.equals("/v1/user/logout"))
            return m("result", sessions.remove(first(p, "client_id")) != null);
        User u = sessions.get(first(p, "client_id"));
        if (u == null) return null;

        if (path.equals("/v1/user/info"))
            return m("result", true, "message", "", "user", m("name", u.name, "email", u.email, "id", u.id,
                    "profileImage", url() + "/img/user-" + u.id + ".png"), "plans", m("riteforge", u.plan));
        if (path.equals("/v1/user/start-trial")) {
            if (u.plan != null) return m("result", false, "message", "A plan or trial was already started for this account");
            u.plan = new Plan();
            u.plan.name = "riteforge trial";
            u.plan.expiration = Instant.now().plus(14, ChronoUnit.DAYS).atOffset(ZoneOffset.UTC).format(PLAN_TIME);
            return m("result", true, "message", "Trial started, it ends " + u.plan.expiration);
        }
        if (path.equals("/v1/composer/accounts"))
            return m("result", true, "accounts", u.accounts);
        if (path.equals("/v1/composer/post") && method.equals("POST")) {
            if (!planActive(u)) return m("result", false, "message", "Posting requires an active plan, please upgrade");
            String text = first(p, "text");
            List<Account> targets = new ArrayList<>();
            for (String id : all(p, "accounts[]")) {
                Account a = account(u, id);
                if (a != null && "group".equals(a.network)) {
                    for (String member : a.accounts) targets.add(account(u, member));
                } else if (a != null) {
                    targets.add(a);
                }
            }
            if (text == null || text.trim().isEmpty()) return m("result", false, "message", "The post has no text");
            if (targets.isEmpty()) return m("result", false, "message", "No account selected");
            if (all(p, "scheduledAt[]").isEmpty()) return m("result", false, "message", "No date to post at");
            int queued = 0, now = 0;
            for (String when : all(p, "scheduledAt[]")) {
                for (Account a : targets) {
                    Post post = new Post();
                    post.account = a.id;
                    post.text = text;
                    post.images = all(p, "images[]");
                    if (place(post, when)) queued++;
                    else now++;
                }
            }
            return m("result", true, "message", now + " sent, " + queued + " queued");
        }
        if (path.startsWith("/v1/composer/post/")) {
            String arg = path.substring("/v1/composer/post/".length());
            if (method.equals("GET")) {
                Account a = account(u, arg);
                if (a == null) return m("result", false, "account", arg, "message", "Unknown account", "posts", new ArrayList<>());
                List<Object> list = new ArrayList<>();
                posts.values().stream().filter(q -> q.account.equals(a.id)).sorted(Comparator.comparing(q -> q.at)).forEach(q -> {
                    List<Object> images = new ArrayList<>();
                    for (String url : q.images) images.add(m("url", url));
                    list.add(m("id", String.valueOf(q.id), "text", q.text, "scheduledAt", q.at.atOffset(ZoneOffset.UTC).format(POST_TIME),
                            "account", a.id, "accountName", a.name, "network", a.network, "images", images));
                });
                return m("result", true, "account", a.id, "posts", list);
            }
            Post post = posts.get(Integer.valueOf(arg));
            if (post == null || account(u, post.account) == null) throw new IllegalArgumentException("No such post");
            if (method.equals("DELETE")) {
                posts.remove(post.id);
                return m("result", true, "message", "Post deleted");
            }
            String text = first(p, "text");
            if (text == null || text.trim().isEmpty()) throw new IllegalArgumentException("The post has no text");
            Account a = account(u, first(p, "accounts[]"));
            if (a != null) post.account = a.id;
            post.text = text;
            post.images = all(p, "images[]");
            if (first(p, "scheduledAt[]") != null) place(post, first(p, "scheduledAt[]"));
            return m("result", true, "message", "Post updated");
        }
        if (path.equals("/v1/enhance/sets")) {
            List<Object> sets = new ArrayList<>();
            for (EnhanceSet s : data.sets) sets.add(m("id", s.id, "name", s.name));
            return m("result", true, "sets", sets);
        }
        if (path.startsWith("/v1/enhance/sets/")) {
            int id = Integer.parseInt(path.substring("/v1/enhance/sets/".length()));
            for (EnhanceSet s : data.sets)
                if (s.id == id) return m("result", true, "settings", m("ctaList", s.ctaList, "quoteImageList", s.quoteImageList));
            return m("result", false, "message", "No such set");
        }
        if (path.equals("/v1/enhance/enhance")) return enhance(u, p);
        if (path.equals("/api/v2/file/image")) return upload(type, body);
        throw new IllegalArgumentException("No endpoint " + method + " " + path);
    }

    private static boolean planActive(User u) {
        return u.plan != null && (u.plan.expiration == null
                || !OffsetDateTime.parse(u.plan.expiration, PLAN_TIME).toInstant().isBefore(Instant.now()));
    }

    private Object enhance(User u, Map<String, List<String>> p) {
        if (!planActive(u))
            return m("result", false, "message", "This feature requires an active plan, please upgrade");
        String post = first(p, "post") == null ? "" : first(p, "post");
        TreeSet<Integer> rules = new TreeSet<>();
        for (String key : p.keySet()) {
            Matcher mt = REPLACE.matcher(key);
            if (mt.matches()) rules.add(Integer.valueOf(mt.group(1)));
        }
        for (int i : rules) {
            String pattern = first(p, "replaceText[" + i + "][pattern]");
            String replacement = first(p, "replaceText[" + i + "][replacement]");
            if (!pattern.isEmpty()) post = post.replace(pattern, replacement == null ? "" : replacement);
        }
        // Hashtags: words of the post found in the data's word list, in order, at most maxHashtags.
        List<String> tags = new ArrayList<>();
        int max = first(p, "maxHashtags") == null ? 0 : Integer.parseInt(first(p, "maxHashtags"));
        if (on(p, "autoHashtags"))
            for (String w : post.split("[^\\p{L}\\p{N}#]+"))
                if (tags.size() < max && data.hashtagWords.contains(w.toLowerCase()) && !tags.contains(w.toLowerCase()))
                    tags.add(w.toLowerCase());
        boolean atEnd = "end".equals(first(p, "hashtagPosition"));
        if (!atEnd)
            for (String t : tags) post = post.replaceFirst("(?i)(?<![#\\w])" + Pattern.quote(t) + "(?!\\w)", "#$0");
        String append = first(p, "appendText");
        if (append != null && !append.isEmpty()) post += " " + append;
        if (atEnd && !tags.isEmpty()) post += " #" + String.join(" #", tags);
        if (on(p, "twitterCreator"))
            for (Account a : u.accounts)
                if ("twitter".equals(a.network)) {
                    post += " via @" + a.name;
                    break;
                }
        List<String> images = new ArrayList<>();
        if (on(p, "extractImage"))
            images.add(url() + "/img/" + data.extractImages.get(Math.abs(post.hashCode() % data.extractImages.size())) + ".png");
        for (EnhanceSet s : data.sets)
            for (Quote q : s.quoteImageList)
                if (String.valueOf(q.id).equals(first(p, "quoteImage"))) images.add(url() + "/img/quote-" + q.id + ".png");
        return m("result", true, "post", post, "images", images, "message", "Post enhanced");
    }

    private Object upload(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String fileName = name.find() ? name.group(1) : "";
            Upload up = new Upload();
            up.bytes = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            up.type = URLConnection.guessContentTypeFromName(fileName) != null
                    ? URLConnection.guessContentTypeFromName(fileName) : "application/octet-stream";
            String id = (uploads.size() + 1) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            uploads.put(id, up);
            return m("result", true, "file", m("uri", url() + "/files/" + id));
        }
        return m("result", false, "message", "No file part");
    }

    /** "now" sends the post (returns false); "queue" or a date-time queues it (returns true). */
    private boolean place(Post post, String when) {
        if (when.equals("now")) {
            posts.remove(post.id);
            sent.add(post);
            return false;
        }
        post.at = when.equals("queue") ? nextSlot(post) : parseTime(when);
        if (post.id == 0) post.id = nextPostId++;
        posts.put(post.id, post);
        return true;
    }

    /** The next whole hour after now or after the account's latest queued post, whichever is later. */
    private Instant nextSlot(Post post) {
        Instant t = Instant.now();
        for (Post q : posts.values())
            if (q != post && q.account.equals(post.account) && q.at.isAfter(t)) t = q.at;
        return t.truncatedTo(ChronoUnit.HOURS).plus(1, ChronoUnit.HOURS);
    }

    /** ISO date-times; one without an offset (the app's wall-clock time) is read in this machine's zone. */
    private static Instant parseTime(String s) {
        TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, ZonedDateTime::from, LocalDateTime::from);
        return t instanceof ZonedDateTime ? ((ZonedDateTime) t).toInstant() : ((LocalDateTime) t).atZone(ZoneId.systemDefault()).toInstant();
    }

    private static Account account(User u, String id) {
        for (Account a : u.accounts) if (a.id.equals(id)) return a;
        return null;
    }

    private static boolean on(Map<String, List<String>> p, String key) {
        return first(p, key) != null && !first(p, key).equals("0");
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? new ArrayList<>(p.get(key)) : new ArrayList<>();
    }

    private static Map<String, List<String>> parse(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return into;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                into.computeIfAbsent(key, k -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return into;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x64 square in a colour made from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
