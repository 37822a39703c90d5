// Stand-in for the studio's check server, which can't be had here: GET /studio/auth/check answers
// {"Status":0} (age check off) for the given openIds and {"Status":1} for any other.
package auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class AuthServer {
    // Port 0 takes a free one; the returned server is started.
    public static HttpServer start(int port, String... openIds) throws IOException {
        final List<String> exempt = Arrays.asList(openIds);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/studio/auth/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String openId = null;
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("openId=")) {
                        openId = URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
                byte[] body = ("{\"Status\":" + (exempt.contains(openId) ? 0 : 1) + "}").getBytes("UTF-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
