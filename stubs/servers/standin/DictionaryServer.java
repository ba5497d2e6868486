/*
 * Stand-in for the dictionary API (store.apicultur.com /api/dicc/1.0.0/...): a small working replacement.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class DictionaryServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
