// Stand-in for the game's login server, run as `java stubs/LoginServer.java`: HTTPS on 127.0.0.1:443 as api.example.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginServer {
    static final String KEY = "xyLoginConfigKey"; // the key that com.xy.utils.AES decodes with

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/keystore.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/login/login/v5", exchange -> {
            System.out.println("login: " + exchange.getRequestURI().getRawQuery());
            String data = Files.readString(Path.of("stubs/login.json")).trim();
            String reply = "{\"code\":200,\"data\":{\"timestamp\":" + System.currentTimeMillis() + "," + data.substring(1) + "}";
            byte[] body;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
                body = HexFormat.of().withUpperCase().formatHex(cipher.doFinal(reply.getBytes("UTF-8"))).getBytes("UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
