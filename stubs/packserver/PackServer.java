package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the game's pack server (DownloadProgressDialog.HOST), which is not part of this project.
 * GET any path with ?name=pack-BOX answers the URLs of the files in FOLDER/BOX joined by "|", or "no_data";
 * GET /BOX/FILE serves that file.
 * Run: java stubs/packserver/PackServer.java PORT FOLDER
 */
public class PackServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /** Starts serving on the port (0: a free one, see getAddress()); stop(0) ends it. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> answer(exchange, folder.getCanonicalFile()));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        if (query != null && query.startsWith("name=pack-")) {
            File[] files = new File(folder, query.substring("name=pack-".length())).listFiles();
            String list = "no_data";
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                StringBuilder urls = new StringBuilder();
                for (File f : files) urls.append(urls.length() > 0 ? "|" : "").append(base)
                        .append(f.getParentFile().getName()).append('/').append(f.getName());
                list = urls.toString();
            }
            body = list.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
