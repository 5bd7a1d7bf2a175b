/*
 * Stand-ins for the list services Herro (/herro), MyAnimeList (/mal) and Hummingbird (/hb), each
 * answering in the form its client in Backend.Manager.Components parses. Each keeps every user's
 * list in memory, seeded from stubs/data/lists.txt, applies what a client posts with the right
 * credentials and refuses (401) a post with wrong ones.
 */
package Stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ListServices {
    // service -> username -> password or API token
    private final HashMap<String, HashMap<String, String>> users = new HashMap<>();
    // service -> username -> series key -> {progress, status, score}
    private final HashMap<String, HashMap<String, LinkedHashMap<String, String[]>>> lists = new HashMap<>();
    // Hummingbird auth token -> username
    private final HashMap<String, String> tokens = new HashMap<>();

    public ListServices(String dataFile) throws IOException {
        for (String service : new String[]{"herro", "mal", "hb"}) {
            users.put(service, new HashMap<>());
            lists.put(service, new HashMap<>());
        }
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                users.get(f[1]).put(f[2], f[3]);
            } else if (f[0].equals("entry")) {
                list(f[1], f[2]).put(f[3], new String[]{f[4], f[5], f[6]});
            }
        }
    }

    /**
     * The current list of a user of a service, for the stand-in's callers and tests.
     */
    public synchronized LinkedHashMap<String, String[]> list(String service, String username) {
        return lists.get(service).computeIfAbsent(username, k -> new LinkedHashMap<>());
    }

    public void register(HttpServer server) {
        server.createContext("/herro/", exchange -> answer(exchange, "herro"));
        server.createContext("/mal/", exchange -> answer(exchange, "mal"));
        server.createContext("/hb/", exchange -> answer(exchange, "hb"));
    }

    private void answer(HttpExchange exchange, String service) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(service.length() + 1);
        HashMap<String, String> query = form(exchange.getRequestURI().getRawQuery());
        HashMap<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] basic = basicAuth(exchange);
        String body;
        synchronized (this) {
            switch (service) {
                case "herro":
                    body = herro(path, form, basic);
                    break;
                case "mal":
                    body = mal(path, query, form, basic);
                    break;
                default:
                    body = hb(path, query, form);
                    break;
            }
        }
        if (body == null) {
            StubServers.send(exchange, 401, "Unauthorized");
        } else {
            StubServers.send(exchange, 200, body);
        }
    }

    private String herro(String path, HashMap<String, String> form, String[] basic) {
        if (path.startsWith("/list/anime/") && !path.matches("/list/anime/(add|update|delete)")) {
            JSONArray array = new JSONArray();
            for (java.util.Map.Entry<String, String[]> e : list("herro", path.substring(12)).entrySet()) {
                JSONObject o = new JSONObject();
                o.put("_id", e.getKey());
                o.put("list_progress", Long.parseLong(e.getValue()[0]));
                o.put("lists_status", Long.parseLong(e.getValue()[1]));
                o.put("lists_score", Long.parseLong(e.getValue()[2]));
                array.add(o);
            }
            return array.toJSONString();
        }
        if (!authorized("herro", basic)) return null;
        apply(list("herro", basic[0]), path.substring(12), form.get("_id"), form.get("progress"), form.get("status"), form.get("score"));
        return "{\"status\":\"ok\"}";
    }

    private String mal(String path, HashMap<String, String> query, HashMap<String, String> form, String[] basic) {
        // This stub answers malappinfo.php with only each entry's id, watched episodes, status and
        // score, and no myinfo block, unlike MyAnimeList's service, which also returned series
        // titles and user details.
        if (path.equals("/malappinfo.php")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<myanimelist>\n");
            for (java.util.Map.Entry<String, String[]> e : list("mal", query.get("u")).entrySet()) {
                xml.append("<anime><series_animedb_id>").append(e.getKey())
                        .append("</series_animedb_id><my_watched_episodes>").append(e.getValue()[0])
                        .append("</my_watched_episodes><my_status>").append(e.getValue()[1])
                        .append("</my_status><my_score>").append(e.getValue()[2]).append("</my_score></anime>\n");
            }
            return xml.append("</myanimelist>").toString();
        }
        Matcher m = Pattern.compile("/api/animelist/(add|update|delete)/(\\d+)\\.xml").matcher(path);
        if (!m.matches() || !authorized("mal", basic)) return null;
        String data = form.getOrDefault("data", "");
        apply(list("mal", basic[0]), m.group(1), m.group(2), tag(data, "episode"), tag(data, "status"), tag(data, "score"));
        return m.group(1).equals("add") ? "Created" : m.group(1).equals("delete") ? "Deleted" : "Updated";
    }

    private String hb(String path, HashMap<String, String> query, HashMap<String, String> form) {
        if (path.equals("/users/authenticate")) {
            String password = users.get("hb").get(form.get("username"));
            if (password == null || !password.equals(form.get("password"))) return null;
            String token = UUID.randomUUID().toString();
            tokens.put(token, form.get("username"));
            return JSONValue.toJSONString(token);
        }
        Matcher m = Pattern.compile("/users/([^/]+)/library").matcher(path);
        if (m.matches()) {
            if (!m.group(1).equals(tokens.get(query.get("auth_token")))) return null;
            JSONArray array = new JSONArray();
            for (java.util.Map.Entry<String, String[]> e : list("hb", m.group(1)).entrySet()) {
                if (!e.getValue()[1].equals(query.get("status"))) continue;
                JSONObject o = new JSONObject();
                o.put("episodes_watched", Long.parseLong(e.getValue()[0]));
                o.put("status", e.getValue()[1]);
                JSONObject rating = new JSONObject();
                rating.put("value", e.getValue()[2].isEmpty() ? null : e.getValue()[2]);
                o.put("rating", rating);
                JSONObject anime = new JSONObject();
                anime.put("slug", e.getKey());
                o.put("anime", anime);
                array.add(o);
            }
            return array.toJSONString();
        }
        String user = tokens.get(form.get("auth_token"));
        m = Pattern.compile("/libraries/([^/]+)(/remove)?").matcher(path);
        if (user == null || !m.matches()) return null;
        String rating = form.get("rating");
        if (rating != null && Double.parseDouble(rating) == 0) rating = "";
        // one address adds and updates; only an update names the anime_id
        String action = m.group(2) != null ? "delete" : form.containsKey("anime_id") ? "update" : "add";
        apply(list("hb", user), action, m.group(1), form.get("episodes_watched"), form.get("status"), rating);
        return "true";
    }

    /**
     * Adds, updates or deletes one series of a list. Fields that were not sent keep their value;
     * only an add makes a new series, which starts at progress 0 and score 0, and an update of a
     * series not on the list changes nothing.
     */
    private void apply(LinkedHashMap<String, String[]> list, String action, String key, String progress, String status, String score) {
        if (action.equals("delete")) {
            list.remove(key);
            return;
        }
        String[] entry = action.equals("add") ? list.computeIfAbsent(key, k -> new String[]{"0", "1", "0"}) : list.get(key);
        if (entry == null) return;
        if (progress != null) entry[0] = progress;
        if (status != null) entry[1] = status;
        if (score != null) entry[2] = score;
    }

    private boolean authorized(String service, String[] basic) {
        return basic != null && basic[1].equals(users.get(service).get(basic[0]));
    }

    private static String[] basicAuth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return decoded.contains(":") ? decoded.split(":", 2) : null;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    private static HashMap<String, String> form(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
