// Stand-in for the app's backend and for the Flickr photoset feed: a small HTTP server on this
// machine that serves them from a data file. It keeps the view, like and share counts of the
// videos while it runs and serves them back with the videos.
//
//   java stubs/backend/BackendServer.java [port] [data file]
//
// The data file (by default data.tsv beside this file, read from the working directory) has one
// record a line, fields separated by tabs; "{base}" in a field stands for this server's address:
//   configuration  <backend id>  <the configuration, as JSON>
//   video          <category>    <id>  <title>  <YouTube id>  <views>  <likes>  <shares>
//   photo          <photoset id> <id>  <title>
// Any address under /img/ answers stubs/backend/placeholder.png, read from the working directory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final Map<String, String> configurations = new LinkedHashMap<>();
    private final Map<String, List<String[]>> videos = new LinkedHashMap<>();
    private final Map<String, List<String[]>> photosets = new LinkedHashMap<>();
    private final byte[] placeholder;

    BackendServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length < 3 || line.startsWith("#")) {
                continue;
            }
            switch (fields[0]) {
                case "configuration":
                    configurations.put(fields[1], fields[2]);
                    break;
                case "video":
                    videos.computeIfAbsent(fields[1], k -> new ArrayList<>()).add(fields);
                    break;
                case "photo":
                    photosets.computeIfAbsent(fields[1], k -> new ArrayList<>()).add(fields);
                    break;
                default:
                    throw new IOException("Unknown record: " + fields[0]);
            }
        }
        placeholder = Files.readAllBytes(Paths.get("stubs/backend/placeholder.png"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.tsv");
        BackendServer backend = new BackendServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("Backend stand-in listening on http://localhost:" + port + " with " + data);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        if (path[0].equals("img")) {
            send(exchange, 200, "image/png", placeholder);
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("configuration")
                && configurations.containsKey(path[1])) {
            sendJson(exchange, 200, configurations.get(path[1]).replace("{base}", base));
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("videos")
                && videos.containsKey(path[1])) {
            List<String> list = new ArrayList<>();
            for (String[] video : videos.get(path[1])) {
                list.add(videoJson(video, base));
            }
            sendJson(exchange, 200, "[" + String.join(",", list) + "]");
        } else if (method.equals("POST") && path.length == 3 && path[0].equals("video")) {
            count(exchange, path[1], path[2], base);
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("photoset")) {
            // Only the path is read here and any query string is ignored, where Flickr's REST API
            // takes the method and photoset_id as query parameters and checks the api_key.
            photoset(exchange, path[1], base);
        } else {
            sendJson(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    /** Adds one view, like or share to the video and answers the video with its counts. */
    private void count(HttpExchange exchange, String id, String what, String base) throws IOException {
        int field = what.equals("view") ? 5 : what.equals("like") ? 6 : what.equals("share") ? 7 : -1;
        for (List<String[]> category : videos.values()) {
            for (String[] video : category) {
                if (field > 0 && video[2].equals(id)) {
                    video[field] = String.valueOf(Integer.parseInt(video[field]) + 1);
                    sendJson(exchange, 200, videoJson(video, base));
                    return;
                }
            }
        }
        sendJson(exchange, 404, "{\"error\":\"Unknown video or count\"}");
    }

    /** Answers as Flickr's photosets.getPhotos does, with the medium size address of each photo. */
    private void photoset(HttpExchange exchange, String id, String base) throws IOException {
        List<String[]> photos = photosets.get(id);
        if (photos == null) {
            sendJson(exchange, 200, "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}");
            return;
        }
        List<String> list = new ArrayList<>();
        for (String[] photo : photos) {
            list.add("{\"id\":" + quote(photo[2]) + ",\"title\":" + quote(photo[3])
                    + ",\"url_m\":" + quote(base + "/img/photo/" + photo[2] + ".jpg") + "}");
        }
        // Only id, title and url_m per photo and the total are sent, where Flickr's own answer
        // also has paging fields such as page and pages and, per photo, fields such as secret and
        // server.
        sendJson(exchange, 200, "{\"photoset\":{\"id\":" + quote(id) + ",\"photo\":["
                + String.join(",", list) + "],\"total\":" + photos.size() + "},\"stat\":\"ok\"}");
    }

    private static String videoJson(String[] video, String base) {
        return "{\"_id\":" + quote(video[2]) + ",\"title\":" + quote(video[3])
                + ",\"thumbnail\":" + quote(base + "/img/video/" + video[2] + "/1.jpg")
                + ",\"url\":" + quote("https://www.youtube.com/watch?v=" + video[4])
                + ",\"numViews\":" + video[5] + ",\"numLikes\":" + video[6] + ",\"numShares\":" + video[7] + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
