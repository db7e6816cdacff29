/*
 * Stand-in for Amazon S3 (region ap-southeast-1), where the app puts answer papers and homework
 * with the AWS SDK and whose links it saves; it can't be had here. An HTTPS server on port 443
 * (for the SDK and the saved links https://s3.ap-southeast-1.amazonaws.com/<bucket>/<key>) and an
 * HTTP server on port 80 (for the seeds' http links) of the address that the hosts file gives
 * s3.ap-southeast-1.amazonaws.com. It takes PutObject, path-style or virtual-hosted-style, signed
 * with the access key that the portal stand-in issues (seed.json "s3"; only the key id of the
 * Authorization header is checked, not the whole signature), keeps the bytes per bucket and key,
 * answers with the ETag the SDK checks (the hex MD5 of the body) and serves GET of what it holds.
 * Its certificate, which also serves the portal, is the keystore stubs/s3.p12, trusted through
 * javax.net.ssl.trustStore.
 */
package s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import portal.Portal;

public final class S3 {

    private static final String HOST = "s3.ap-southeast-1.amazonaws.com";

    /** The stored objects, by "bucket/key". */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final String accessKey;
    private final HttpsServer https;
    private final HttpServer http;

    private S3() throws Exception {
        accessKey = Portal.seed("seed.json").getAsJsonObject("s3").get("accessKey").getAsString();
        String address = InetAddress.getByName(HOST).getHostAddress();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Portal.tls()));
        https.createContext("/", this::handle);
        https.start();
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static S3 start() throws Exception {
        return new S3();
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            String path = exchange.getRequestURI().getPath().substring(1);
            // virtual-hosted style names the bucket in the host, path style in the first segment
            String name = host.endsWith("." + HOST) ? host.substring(0, host.length() - HOST.length() - 1) + "/" + path : path;
            String method = exchange.getRequestMethod();
            if (method.equals("PUT")) {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !authorization.contains("Credential=" + accessKey + "/")) {
                    error(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
                    return;
                }
                byte[] body = read(exchange.getRequestBody());
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (sha != null && sha.startsWith("STREAMING-")) {
                    body = unchunk(body);
                }
                objects.put(name, body);
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if (method.equals("GET") && objects.containsKey(name)) {
                byte[] body = objects.get(name);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            }
        } catch (Exception e) {
            error(exchange, 500, "InternalError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int code, String name, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + name + "</Code><Message>" + message
                + "</Message><RequestId>0</RequestId><HostId>stand-in</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(code, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The payload of an aws-chunked body: chunks of "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int end = new String(body, at, Math.min(body.length - at, 200), StandardCharsets.ISO_8859_1).indexOf("\r\n");
            int size = Integer.parseInt(new String(body, at, end, StandardCharsets.ISO_8859_1).split(";")[0], 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(body, at + end + 2, size);
            at += end + 2 + size + 2;
        }
    }
}
