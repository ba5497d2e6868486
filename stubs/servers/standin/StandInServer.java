/*
 * Stand-in for every server the app calls: one HTTP server on this machine that answers the game
 * server, the dictionary API, the ad server and the image hosts. The hosts file (-Djdk.net.hosts.file)
 * points their names here; the server binds to the address that file gives for the game server.
 * Started once per JVM by the tests and the start command.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static HttpServer server;
    private static final GameServer GAME = new GameServer();

    private StandInServer() {
    }

    /** The game server's shared state: reset() between tests, addUser(...) to seed an account. */
    public static GameServer game() {
        return GAME;
    }

    /** The ad server's requests, oldest first (the list may be cleared). */
    public static List<URI> adRequests() {
        return AdServer.REQUESTS;
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetAddress address = InetAddress.getByName("www.wordservice.example");
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        DictionaryServer dictionary = new DictionaryServer();
        AdServer ads = new AdServer();
        ImageHosts images = new ImageHosts();
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/services/molino/")) {
                    GAME.handle(exchange);
                } else if (path.startsWith("/api/dicc/")) {
                    dictionary.handle(exchange);
                } else if (path.startsWith("/campaigns/")) {
                    ads.handle(exchange);
                } else {
                    images.handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Sends a whole answer and closes the exchange; 204 and empty bodies send no body. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (status == 204 || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
