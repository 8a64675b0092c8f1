package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the update endpoint that the plugin's UpdateChecker asks, for tests and tries only: that host
 * can't be reached from here. It serves HTTPS on 127.0.0.1 port 443 with the key in KEYSTORE, and answers
 * GET /legacy/update.php?resource=N with the version that its command line gives for N (404 for any other).
 * Usage: java -cp standin-proxy.jar stubs.UpdateEndpoint KEYSTORE PASSWORD RESOURCE=VERSION...
 */
public class UpdateEndpoint {
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        Map<String, String> versions = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            versions.put(pair[0], pair[1]);
        }
        Pattern resource = Pattern.compile("resource=(\\d+)");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/legacy/update.php", exchange -> {
            Matcher asked = resource.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            String version = asked.find() ? versions.get(asked.group(1)) : null;
            byte[] body = (version == null ? "" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println("update endpoint: " + exchange.getRequestURI() + " answered " + version);
        });
        server.start();
    }
}
