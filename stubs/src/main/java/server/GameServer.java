// Stand-in for the game's config server and for the country lookup service, on the JDK's HTTP
// server at a free port of the loopback address. It serves the config file kept in stubs/server
// (with {server} replaced by its own address, so the promo and news images it names come from
// here too), the files under that directory, and the country code it is given at /country as
// plain text. applySettings() points the launcher's config URL, country URL and connectivity
// probe at it through the system properties the launcher reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class GameServer {
    public static final String CONFIG_PATH = "/android/update/googleplay/game-010.cfg";
    public static final String COUNTRY_PATH = "/country";

    private final HttpServer http;
    private final File dir;
    private final String country;

    /** dir holds game-010.cfg and the images; port 0 takes any free port. */
    public GameServer(File dir, String country, int port) throws IOException {
        this.dir = dir.getCanonicalFile();
        this.country = country;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getAddress() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public GameServer applySettings() {
        System.setProperty("game10.config.url", getAddress() + CONFIG_PATH);
        System.setProperty("game10.country.url", getAddress() + COUNTRY_PATH);
        System.setProperty("game10.probe.host", http.getAddress().getAddress().getHostAddress());
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(CONFIG_PATH)) {
            File file = new File(dir, "game-010.cfg");
            if (file.isFile())
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                        .replace("{server}", getAddress()).getBytes(StandardCharsets.ISO_8859_1);
        } else if (path.equals(COUNTRY_PATH)) {
            body = (country + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(dir, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(dir.getPath() + File.separator))
                body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * For a run: java server.GameServer [dir [country [port]]]; prints the -D settings that point
     * the game at it.
     */
    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "stubs/server"),
                args.length > 1 ? args[1] : "US", args.length > 2 ? Integer.parseInt(args[2]) : 0).start();
        System.out.println("-Dgame10.config.url=" + server.getAddress() + CONFIG_PATH
                + " -Dgame10.country.url=" + server.getAddress() + COUNTRY_PATH
                + " -Dgame10.probe.host=" + server.http.getAddress().getAddress().getHostAddress());
    }
}
