/*
 * Stand-in for the app's backend API server, used by tests and the launcher.
 *
 * It serves the same endpoints the app calls (recent_added.php, grid_page.php, single_details.php,
 * url_list.php, ...) on 127.0.0.1 with a free port. Every reply is computed from the catalogue file
 * /stubs/server/catalogue.json on the class path and from what clients sent earlier. Users,
 * favourites, stored episodes and download counts live in memory, per instance.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final int PAGE_SIZE = 15;
    private static final int DAILY_DOWNLOAD_LIMIT = 5;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern WATCH = Pattern.compile("watch/(\\w+)/ep-(\\d+)/s(\\d+)");
    private static final Pattern DOWNLOAD = Pattern.compile("download/(\\w+)/(\\d+)\\.html");
    private static final Pattern FILE = Pattern.compile("files/(\\w+)-ep(\\d+)-(\\w+)\\.mp4");

    /** The catalogue's config object; ver1.php reads it at each request, so tests may change it. */
    public JSONObject config;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<JSONObject> anime = new ArrayList<>();
    private final byte[] placeholderPng;

    // In-memory state, guarded by "this" (see route).
    private final Map<String, JSONArray> episodesById = new HashMap<>();
    private final Map<String, User> usersByFbId = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Integer> downloadsByUserAndDate = new HashMap<>();
    private int lastUserId = 0;

    private static class User {
        String uId, fbId, name, email;
        final Set<String> favourites = new LinkedHashSet<>(); // anime_id values
    }

    private record Reply(int status, String type, byte[] body) { }

    private ApiServer() throws IOException, JSONException {
        JSONObject catalogue = new JSONObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8));
        config = catalogue.getJSONObject("config");
        JSONArray list = catalogue.getJSONArray("anime");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            anime.add(a);
            if (a.has("episodes")) {
                episodesById.put(a.getString("a_id"), a.getJSONArray("episodes"));
            }
        }
        placeholderPng = resource("placeholder.png");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static ApiServer start() {
        try {
            ApiServer apiServer = new ApiServer();
            apiServer.server.start();
            return apiServer;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the stand-in API server", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/server/" + name)) {
            if (in == null) throw new IOException("missing class path resource /stubs/server/" + name);
            return in.readAllBytes();
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            try {
                reply = route(path, body);
            } catch (Exception e) {
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            exchange.getResponseBody().write(reply.body());
        } finally {
            exchange.close();
        }
    }

    private static Reply json(Object value) {
        return new Reply(200, JSON, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String text) {
        return new Reply(200, HTML, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Computes the reply. Synchronized: all state is kept in plain maps, and the work is tiny. */
    private synchronized Reply route(String path, String body) throws JSONException {
        switch (path) {
            case "recent_added.php": return json(items(sortedBy("added")));
            case "popular.php": return json(items(sortedBy("popularity")));
            case "ongoing.php": return json(items(select(a -> "Ongoing".equals(a.optString("status")))));
            case "ver1.php": return json(version());
            case "banner.png": return new Reply(200, "image/png", placeholderPng);
            default: break;
        }
        if (path.endsWith(".php")) {
            JSONObject in;
            try {
                in = body.isBlank() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                return new Reply(400, JSON, "{\"error\":1}".getBytes(StandardCharsets.UTF_8));
            }
            switch (path) {
                case "grid_page.php": return json(page(select(a -> true), in));
                case "dub_grid_page.php": return json(page(select(a -> a.optBoolean("dub")), in));
                case "sub_grid_page.php": return json(page(select(a -> a.optBoolean("sub")), in));
                case "search_page.php": return json(page(search(a -> true, in), in));
                case "dub_search_page.php": return json(page(search(a -> a.optBoolean("dub"), in), in));
                case "sub_search_page.php": return json(page(search(a -> a.optBoolean("sub"), in), in));
                case "single_details.php": return json(details(in.optString("a_id")));
                case "store_episode.php": return json(storeEpisodes(in));
                case "signin.php": return json(signIn(in));
                case "add_to_fav.php": return json(toggleFavourite(in));
                case "myanimes.php": return json(myAnimes(in.optString("u_id")));
                case "url_list.php": return json(urlList(in));
                case "checkIsable.php": return json(checkIsAble(in));
                default: return notFound();
            }
        }
        return pageOrFile(path);
    }

    // ---- catalogue helpers ----

    private String absolute(String link) {
        return link.contains("://") ? link : baseUrl() + link.replaceFirst("^/+", "");
    }

    private JSONArray absolute(JSONArray links) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; links != null && i < links.length(); i++) result.put(absolute(links.getString(i)));
        return result;
    }

    private JSONObject byField(String field, String value) {
        for (JSONObject a : anime) {
            if (a.optString(field).equals(value)) return a;
        }
        return null;
    }

    private List<JSONObject> select(Predicate<JSONObject> test) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject a : anime) {
            if (test.test(a)) result.add(a);
        }
        return result;
    }

    private List<JSONObject> sortedBy(String field) {
        List<JSONObject> result = new ArrayList<>(anime);
        result.sort(Comparator.comparingInt((JSONObject a) -> a.optInt(field)).reversed());
        return result;
    }

    private List<JSONObject> search(Predicate<JSONObject> category, JSONObject in) {
        String text = in.optString("search").toLowerCase(Locale.ROOT);
        return select(a -> category.test(a) && a.optString("anime_name").toLowerCase(Locale.ROOT).contains(text));
    }

    private JSONObject item(JSONObject a) throws JSONException {
        return new JSONObject()
                .put("anime_name", a.optString("anime_name"))
                .put("img", absolute(a.optString("img")))
                .put("cover", absolute(a.optString("cover")))
                .put("a_id", a.optString("a_id"))
                .put("anime_id", a.optString("anime_id"));
    }

    private JSONArray items(List<JSONObject> list) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject a : list) result.put(item(a));
        return result;
    }

    /** PAGE_SIZE items starting at the body's "offset"; "filter" is accepted and ignored. */
    private JSONArray page(List<JSONObject> list, JSONObject in) throws JSONException {
        int from = Math.max(0, in.optInt("offset", 0));
        int to = Math.min(list.size(), from + PAGE_SIZE);
        return items(from < to ? list.subList(from, to) : List.of());
    }

    private static List<String> qualities(JSONObject a) throws JSONException {
        List<String> result = new ArrayList<>();
        JSONArray qualities = a.optJSONArray("qualities");
        for (int i = 0; qualities != null && i < qualities.length(); i++) result.add(qualities.getString(i));
        return result;
    }

    private static int episodeNumber(String epName) {
        try {
            return Integer.parseInt(epName.replace("Episode", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Episode numbers of an anime: those of its stored episodes, else 1..episode_count. */
    private List<Integer> episodeNumbers(JSONObject a) throws JSONException {
        List<Integer> numbers = new ArrayList<>();
        JSONArray stored = episodesById.get(a.optString("a_id"));
        if (stored != null) {
            for (int i = 0; i < stored.length(); i++) {
                int n = episodeNumber(stored.getJSONObject(i).optString("ep_name"));
                if (n > 0) numbers.add(n);
            }
        } else {
            for (int n = 1; n <= a.optInt("episode_count"); n++) numbers.add(n);
        }
        return numbers;
    }

    /** Absolute links of episode n, one per server; empty when the anime has no such episode. */
    private JSONArray episodeLinks(JSONObject a, int n) throws JSONException {
        JSONArray links = new JSONArray();
        String id = a.optString("a_id");
        JSONArray stored = episodesById.get(id);
        if (stored != null) {
            for (int i = 0; i < stored.length(); i++) {
                JSONObject ep = stored.getJSONObject(i);
                if (episodeNumber(ep.optString("ep_name")) == n) return absolute(ep.optJSONArray("ep_url"));
            }
        } else if (n >= 1 && n <= a.optInt("episode_count")) {
            for (int s = 1; s <= a.optInt("servers"); s++) links.put(baseUrl() + "watch/" + id + "/ep-" + n + "/s" + s);
        }
        return links;
    }

    // ---- endpoints ----

    private JSONArray version() throws JSONException {
        JSONObject first = new JSONObject();
        for (String key : new String[] {"version", "version_code", "version_url", "jcode", "jdata", "jserverdata"}) {
            first.put(key, config.opt(key));
        }
        if (config.opt("version_url") instanceof String url) first.put("version_url", absolute(url));
        JSONArray dead = config.optJSONArray("dead_servers");
        return new JSONArray().put(first).put(dead != null ? dead : new JSONArray()).put(config.opt("message"));
    }

    private JSONArray details(String aId) throws JSONException {
        JSONObject a = byField("a_id", aId);
        if (a == null) return new JSONArray();
        JSONObject details = new JSONObject();
        for (String key : new String[] {"anime_id", "anime_name", "type", "date_aired", "status", "quality",
                "duration", "studios", "description", "alias", "genre"}) {
            details.put(key, a.optString(key));
        }
        details.put("url", absolute(a.optString("url")));
        details.put("img", absolute(a.optString("img")));
        JSONArray episodes = new JSONArray();
        JSONArray stored = episodesById.get(aId);
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject ep = stored.getJSONObject(i);
            episodes.put(new JSONObject().put("ep_name", ep.optString("ep_name")).put("ep_url", absolute(ep.optJSONArray("ep_url"))));
        }
        return new JSONArray().put(new JSONObject().put("details", details).put("episodes", episodes));
    }

    private JSONObject storeEpisodes(JSONObject in) throws JSONException {
        String aId = in.optString("a_id");
        JSONArray episodes = in.optJSONArray("episodes");
        if (byField("a_id", aId) == null || episodes == null) return new JSONObject().put("error", 1);
        episodesById.put(aId, episodes);
        return new JSONObject().put("error", 0);
    }

    private JSONObject signIn(JSONObject in) throws JSONException {
        String fbId = in.optString("fb_id");
        if (in.isNull("fb_id") || fbId.isEmpty()) return new JSONObject().put("error", 1);
        User user = usersByFbId.get(fbId);
        if (user == null) {
            user = new User();
            user.uId = String.valueOf(++lastUserId);
            user.fbId = fbId;
            usersByFbId.put(fbId, user);
            usersById.put(user.uId, user);
        }
        if (!in.optString("name").isEmpty() || user.name == null) user.name = in.optString("name");
        if (!in.optString("email").isEmpty() || user.email == null) user.email = in.optString("email");
        return new JSONObject().put("error", 0).put("u_id", user.uId).put("fb_id", user.fbId)
                .put("name", user.name).put("anime_ids", new JSONArray(user.favourites));
    }

    /** Adds or removes a favourite; error 1 for an unknown user or an anime_id not in the catalogue. */
    private JSONObject toggleFavourite(JSONObject in) throws JSONException {
        User user = usersById.get(in.optString("u_id"));
        String animeId = in.optString("anime_id");
        if (user == null || byField("anime_id", animeId) == null) return new JSONObject().put("error", 1);
        boolean fav = !user.favourites.remove(animeId);
        if (fav) user.favourites.add(animeId);
        return new JSONObject().put("error", 0).put("fav", fav);
    }

    private JSONArray myAnimes(String uId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        User user = usersById.get(uId);
        if (user != null) {
            for (String animeId : user.favourites) list.add(byField("anime_id", animeId));
        }
        return items(list);
    }

    /** Links of one episode, found by anime_name (ignoring case) and ep_name "Episode N"; "ids" is not needed. */
    private JSONObject urlList(JSONObject in) throws JSONException {
        JSONArray vurl = new JSONArray();
        JSONArray videos = new JSONArray();
        JSONArray videos1 = new JSONArray();
        String name = in.optString("anime_name").trim();
        JSONObject a = null;
        for (JSONObject candidate : anime) {
            if (candidate.optString("anime_name").equalsIgnoreCase(name)) a = candidate;
        }
        int n = episodeNumber(in.optString("ep_name"));
        if (a != null) vurl = episodeLinks(a, n);
        if (vurl.length() > 0) {
            String id = a.optString("a_id");
            for (String q : qualities(a)) videos.put(baseUrl() + "files/" + id + "-ep" + n + "-" + q + ".mp4");
            videos1.put(baseUrl() + "download/" + id + "/" + n + ".html");
        }
        JSONObject download = new JSONObject().put("videos", videos).put("videos1", videos1);
        return new JSONObject().put("vurl", vurl).put("download", download);
    }

    /** "check" asks, "insert" counts one download first; both reply whether the user may still download that day. */
    private JSONObject checkIsAble(JSONObject in) throws JSONException {
        String key = in.optString("u_id") + "|" + in.optString("date");
        int count = downloadsByUserAndDate.getOrDefault(key, 0);
        if (in.has("insert")) {
            count++;
            downloadsByUserAndDate.put(key, count);
        }
        return new JSONObject().put("isAble", count < DAILY_DOWNLOAD_LIMIT ? "1" : "0");
    }

    // ---- pages and files ----

    private Reply pageOrFile(String path) throws JSONException {
        for (JSONObject a : anime) {
            if (path.equals(a.optString("img")) || path.equals(a.optString("cover"))) {
                return new Reply(200, "image/png", placeholderPng);
            }
            if (path.equals(a.optString("url"))) return html(animePage(a));
        }
        Matcher m;
        if ((m = WATCH.matcher(path)).matches()) {
            JSONObject a = byField("a_id", m.group(1));
            int n = Integer.parseInt(m.group(2));
            int s = Integer.parseInt(m.group(3));
            if (a == null || !episodeNumbers(a).contains(n) || s < 1 || s > a.optInt("servers")) return notFound();
            return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(a.optString("anime_name"))
                    + " - Episode " + n + "</title></head><body><p>Episode " + n + ", server " + s + "</p></body></html>\n");
        }
        if ((m = DOWNLOAD.matcher(path)).matches()) {
            JSONObject a = byField("a_id", m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (a == null || !episodeNumbers(a).contains(n)) return notFound();
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Download "
                    + escape(a.optString("anime_name")) + " - Episode " + n + "</title></head><body>\n<ul>\n");
            for (String q : qualities(a)) {
                page.append("<li><a href=\"/files/").append(a.optString("a_id")).append("-ep").append(n).append('-')
                        .append(q).append(".mp4\">").append(q).append("</a></li>\n");
            }
            return html(page.append("</ul>\n</body></html>\n").toString());
        }
        if ((m = FILE.matcher(path)).matches()) {
            JSONObject a = byField("a_id", m.group(1));
            if (a == null || !episodeNumbers(a).contains(Integer.parseInt(m.group(2)))
                    || !qualities(a).contains(m.group(3))) {
                return notFound();
            }
            return new Reply(200, "video/mp4", ("stand-in video " + path).getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    /** The anime's page: one element of class "server" then "server hidden" ones, each with one link per episode. */
    private String animePage(JSONObject a) throws JSONException {
        String id = a.optString("a_id");
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(a.optString("anime_name"))).append("</title></head>\n<body>\n<h1>")
                .append(escape(a.optString("anime_name"))).append("</h1>\n<div class=\"widget servers\">\n");
        List<Integer> numbers = episodeNumbers(a);
        for (int s = 1; s <= a.optInt("servers"); s++) {
            page.append(s == 1 ? "<div class=\"server\"" : "<div class=\"server hidden\"")
                    .append(" data-name=\"Server ").append(s).append("\">\n<ul class=\"episodes\">\n");
            for (int n : numbers) {
                page.append("<li><a href=\"/watch/").append(id).append("/ep-").append(n).append("/s").append(s)
                        .append("\" data-base=\"").append(n).append("\">").append(n).append("</a></li>\n");
            }
            page.append("</ul>\n</div>\n");
        }
        return page.append("</div>\n</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
