// Stand-in for the app's catalogue server (base_url http://localhost:8780/). It serves the drawer
// menu, song lists, albums and artists as JSON, all computed from one data file
// (stubs/catalogue/catalogue.tsv). It does not serve the media files the song urls point to.
//
// Run from the project root:  java stubs/catalogue/CatalogueServer.java [port] [data-file]
// Defaults: port 8780, data file stubs/catalogue/catalogue.tsv. Listens on localhost only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CatalogueServer {
    private static final String PREFIX = "/image/app/nhacvang/";

    record MenuItem(int id, String title, String key, int page) {}

    record Song(String name, String singer, String album, String category, String url) {}

    private static final List<MenuItem> menu = new ArrayList<>();
    private static final List<Song> songs = new ArrayList<>();
    private static final Map<String, String> artistImages = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/catalogue/catalogue.tsv");
        try {
            load(dataFile);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CatalogueServer::handle);
        server.start();
        System.out.println("Catalogue stand-in on http://localhost:" + port + "/ (" + songs.size() + " songs)");
    }

    private static void load(Path dataFile) throws IOException {
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            String where = dataFile + ":" + (i + 1) + ": ";
            try {
                if (f[0].equals("menu") && f.length == 5) {
                    menu.add(new MenuItem(Integer.parseInt(f[1]), f[2], f[3], Integer.parseInt(f[4])));
                } else if (f[0].equals("song") && f.length == 6) {
                    songs.add(new Song(f[1], f[2], f[3], f[4], f[5]));
                } else if (f[0].equals("artist") && f.length == 3) {
                    artistImages.put(f[1], f[2]);
                } else {
                    throw new IllegalArgumentException(where + "unknown row kind or wrong number of fields");
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(where + "id and page must be whole numbers");
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String json = answer(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
        byte[] body;
        if (json == null) {
            body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Returns the JSON answer for a path, or null for 404.
    static String answer(String method, String rawPath) {
        if (!method.equals("GET") || rawPath == null || !rawPath.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = rawPath.substring(PREFIX.length()).split("/", -1);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        String root = decode(parts[0]);
        String path = decode(parts[1]);
        return switch (root) {
            case "cate" -> path.equals("category") ? menuJson() : songsJson(s -> s.category().equals(path));
            case "singer" -> path.equals("artist") ? artistsJson() : songsJson(s -> s.singer().equals(path));
            case "album" -> path.equals("album") ? albumsJson() : songsJson(s -> s.album().equals(path));
            default -> null;
        };
    }

    // One path segment; "+" stays a plus sign, as it does in a URL path.
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String menuJson() {
        List<String> items = new ArrayList<>();
        for (MenuItem m : menu) {
            items.add("{\"id\":" + m.id() + ",\"title\":" + quote(m.title()) + ",\"key\":" + quote(m.key())
                    + ",\"page\":" + m.page() + "}");
        }
        return data(items);
    }

    private static String songsJson(Predicate<Song> filter) {
        List<String> items = new ArrayList<>();
        for (Song s : songs) {
            if (filter.test(s)) {
                items.add("{\"name\":" + quote(s.name()) + ",\"singer\":" + quote(s.singer()) + ",\"url\":"
                        + quote(s.url()) + "}");
            }
        }
        return data(items);
    }

    // Singers in order of their first song.
    private static String artistsJson() {
        Map<String, String> singers = new LinkedHashMap<>();
        for (Song s : songs) {
            singers.putIfAbsent(s.singer(), artistImages.getOrDefault(s.singer(), ""));
        }
        return namesJson(singers, "image");
    }

    // Albums in order of their first song; an album's singer is the singer of that first song.
    private static String albumsJson() {
        Map<String, String> albums = new LinkedHashMap<>();
        for (Song s : songs) {
            if (!s.album().isEmpty()) {
                albums.putIfAbsent(s.album(), s.singer());
            }
        }
        return namesJson(albums, "singer");
    }

    // One {"name": key, field: value} item per entry.
    private static String namesJson(Map<String, String> entries, String field) {
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            items.add("{\"name\":" + quote(e.getKey()) + ",\"" + field + "\":" + quote(e.getValue()) + "}");
        }
        return data(items);
    }

    private static String data(List<String> items) {
        return "{\"data\":[" + String.join(",", items) + "]}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }
}
