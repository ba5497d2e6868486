/*
 * Stand-in for the ad server (/campaigns/...): a plain stand-in. The banner endpoint
 * (givemecatandv2.php) serves the feed stubs/ads/<standin.ad.banner>.xml, "banner" by default,
 * and the interstitial endpoint (giveme4intersticial.php) stubs/ads/<standin.ad.interstitial>.xml,
 * "Image" (a GIF) by default; the system properties pick another format's feed. Any other
 * /campaigns/<file> is that file of stubs/ads (placeholder images, the VAST document, a page).
 * Every request it gets is kept, in order, for the tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AdServer implements HttpHandler {

    private static final Path ADS = Paths.get("stubs", "ads");
    static final List<URI> REQUESTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestURI());
        String name = exchange.getRequestURI().getPath().substring("/campaigns/".length());
        if (name.equals("givemecatandv2.php")) {
            name = System.getProperty("standin.ad.banner", "banner") + ".xml";
        } else if (name.equals("giveme4intersticial.php")) {
            name = System.getProperty("standin.ad.interstitial", "Image") + ".xml";
        }
        Path file = ADS.resolve(name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // Images go out as plain bytes: the library reads them with URL.getContent() as an
        // InputStream, which the desktop JVM (unlike Android) would turn into an AWT image
        // producer for an image/* type.
        String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".html") ? "text/html"
                : "application/octet-stream";
        StandInServer.send(exchange, 200, type, Files.readAllBytes(file));
    }
}
