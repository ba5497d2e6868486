/*
 * Stand-in for the image hosts (avatars, ad images): placeholder images.
 * Every path answers the placeholder PNG in stubs/images/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

class ImageHosts implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/images/placeholder.png")));
    }
}
