/*
 * Loads its TLS key from the PKCS12 file, listens only on the loopback address, and keys each
 * stored body by the Authorization header plus the trip value that TRIP finds, empty when there is
 * none; accepted requests get 204 with no body, and other methods get 405.
 */
package presence;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the presence server that RecordingService.sendPresence talks to. Serves HTTPS on
 * this machine with stubs/presence/presence.p12 (password "touring", SAN localhost): PUT
 * /v1/presence keeps the latest presence per token and trip, DELETE drops it, a request without a
 * bearer token gets 401. Prints its port, then one line per request it takes.
 * Run: java -cp target/classes presence.PresenceServer [port]
 */
public final class PresenceServer {
    private static final Pattern TRIP = Pattern.compile("\"trip\":\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        char[] password = "touring".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/presence/presence.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Map<String, String> presences = new ConcurrentHashMap<>();
        server.createContext("/v1/presence", exchange -> {
            String method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher trip = TRIP.matcher(body);
            String key = auth + " " + (trip.find() ? trip.group(1) : "");
            int status = 204;
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                status = 401;
            } else if (method.equals("PUT")) {
                presences.put(key, body);
            } else if (method.equals("DELETE")) {
                presences.remove(key);
            } else {
                status = 405;
            }
            System.out.println(method + " " + status + " " + auth + " " + body + " kept=" + presences.size());
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }
}
