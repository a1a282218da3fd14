/*
 * Stand-in for Discord's webhook endpoint, not Discord: it listens on 127.0.0.1 at the port given,
 * prints the body of each POST it gets and answers 204, as Discord does.
 * Start: java -cp target/classes webhook.WebhookReceiver 8765
 */
package webhook;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class WebhookReceiver {

    private WebhookReceiver() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8765");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Webhook receiver on http://127.0.0.1:" + port + "/");
    }
}
