// Stands in for the cloud services the app's update download uses, which cannot be had here:
// Amazon Cognito Identity (GetId and GetCredentialsForIdentity: any pool, made-up temporary
// credentials) and Amazon S3 (GetObject from the buckets in the seed's "s3", each object a file),
// over HTTPS on 127.0.0.1:443 with a certificate for their host names that keytool makes at the
// start. The test JVM maps those host names to 127.0.0.1 (stubs/server/standin/hosts, set as
// jdk.net.hosts.file in pom.xml) and trusts the certificate (StandIns).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.StandInServer.GSON;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

public class StorageRoutes {
    static final String COGNITO_HOST = "cognito-identity.us-east-1.amazonaws.com";
    static final String S3_SUFFIX = ".s3-accelerate.amazonaws.com";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInServer s;
    private final Set<String> identities = new HashSet<>();
    private final Set<String> accessKeys = new HashSet<>();
    private HttpsServer https;
    private SSLContext tls;
    private X509Certificate certificate;

    StorageRoutes(StandInServer s) {
        this.s = s;
    }

    /** The certificate the services answer with (made at the start): the device trusts it to reach them. */
    public synchronized X509Certificate certificate() {
        return certificate;
    }

    synchronized void start() throws IOException {
        if (https != null) {
            return;
        }
        if (tls == null) { // a restart after an outage keeps the certificate the device trusts
            tls = newTls();
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        server.start();
        https = server;
    }

    private SSLContext newTls() throws IOException {
        StringBuilder names = new StringBuilder("dns:" + COGNITO_HOST);
        for (String bucket : obj(s.state, "s3").keySet()) {
            names.append(",dns:").append(bucket).append(S3_SUFFIX);
        }
        SSLContext tls;
        try {
            KeyStore keys = generateKeys(names.toString());
            certificate = (X509Certificate) keys.getCertificate("standin");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("stand-in certificate: " + e, e);
        }
        return tls;
    }

    synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    /** A key pair and a self-signed certificate for the host names, made by the JDK's keytool. */
    private static KeyStore generateKeys(String sanNames) throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("standin-tls");
        Path file = dir.resolve("keys.p12");
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                    "-dname", "CN=" + COGNITO_HOST, "-ext", "SAN=" + sanNames, "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, PASSWORD);
            }
            return keys;
        } finally {
            Files.deleteIfExists(file);
            Files.delete(dir);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String service = host.equals(COGNITO_HOST) ? "COGNITO" : host.endsWith(S3_SUFFIX) ? "S3" : host;
        String operation = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target")).replaceFirst(".*\\.", "");
        try {
            synchronized (s) {
                if (host.equals(COGNITO_HOST) && ex.getRequestMethod().equals("POST")) {
                    cognito(ex, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                } else if (host.endsWith(S3_SUFFIX) && ex.getRequestMethod().equals("GET")) {
                    getObject(ex, host.substring(0, host.length() - S3_SUFFIX.length()),
                            URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1).replace("+", "%2B"), StandardCharsets.UTF_8));
                } else {
                    // HEAD and every other method get 400 here, where S3 also serves HeadObject on
                    // the same path.
                    send(ex, 400, "text/plain", "No service " + ex.getRequestMethod() + " " + host);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Stand-in storage failure: " + e);
        }
        System.out.println("stand-in server: " + service + " " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                + (service.equals("COGNITO") ? " " + operation : " (" + host + ")") + " -> " + ex.getResponseCode());
    }

    // ---------------------------------------------------------------- Cognito Identity (JSON 1.1)

    private void cognito(HttpExchange ex, JsonObject req) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        JsonObject out = new JsonObject();
        // Any IdentityPoolId is accepted, with no check that the pool exists or allows
        // unauthenticated identities, and a Logins map is never read; Cognito checks both, and
        // every call here mints a fresh identity.
        if (target.equals("AWSCognitoIdentityService.GetId") && str(req, "IdentityPoolId") != null) {
            // the identity lives in the pool's region: "us-east-1:..." gives "us-east-1:<uuid>"
            String id = str(req, "IdentityPoolId").replaceFirst(":.*", "") + ":" + UUID.randomUUID();
            identities.add(id);
            out.addProperty("IdentityId", id);
        } else if (target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity")) {
            String id = str(req, "IdentityId");
            if (!identities.contains(id)) {
                cognitoError(ex, "ResourceNotFoundException", "Identity '" + id + "' not found.");
                return;
            }
            // Only the access key is remembered: the secret key and session token are never
            // checked later, and the Expiration is never enforced, so these credentials keep
            // working for the life of the server.
            String accessKey = "ASIA" + random("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", 16);
            accessKeys.add(accessKey);
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", accessKey);
            credentials.addProperty("SecretKey", random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", 40));
            credentials.addProperty("SessionToken", random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 64));
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            out.addProperty("IdentityId", id);
            out.add("Credentials", credentials);
        } else {
            cognitoError(ex, "InvalidParameterException", "Unsupported request " + target);
            return;
        }
        send(ex, 200, "application/x-amz-json-1.1", GSON.toJson(out));
    }

    private static void cognitoError(HttpExchange ex, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        send(ex, 400, "application/x-amz-json-1.1", GSON.toJson(error));
    }

    private static String random(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- S3 GetObject

    private void getObject(HttpExchange ex, String bucket, String key) throws Exception {
        // Only the access key id in the Authorization header is checked; the signature, the
        // session token and the credentials' expiry, which S3 verifies, are ignored. A request
        // with no Authorization header gets InvalidAccessKeyId rather than the AccessDenied that
        // S3 gives an anonymous request to a private bucket.
        Matcher signed = Pattern.compile("^AWS ([^:]+):|Credential=([^/]+)/").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (!signed.find() || !accessKeys.contains(signed.group(1) != null ? signed.group(1) : signed.group(2))) {
            s3Error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.", key);
            return;
        }
        JsonObject objects = obj(obj(s.state, "s3"), bucket);
        if (objects == null) {
            s3Error(ex, 404, "NoSuchBucket", "The specified bucket does not exist", key);
            return;
        }
        JsonElement file = objects.get(key);
        if (file == null) {
            s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        Path path = s.root.resolve(file.getAsString());
        byte[] bytes = Files.readAllBytes(path);
        ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)) + "\"");
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Files.getLastModifiedTime(path).toInstant(), ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Every object is served as an APK whatever its key, where S3 returns the Content-Type
        // stored with the object. A Range header is ignored, so the whole file always comes back
        // with 200 even though Accept-Ranges says bytes, where S3 answers a range with 206.
        send(ex, 200, "application/vnd.android.package-archive", bytes);
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message, String key) throws IOException {
        send(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + message + "</Message><Key>" + key + "</Key><RequestId>"
                + random("0123456789ABCDEF", 16) + "</RequestId></Error>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("x-amz-request-id", random("0123456789ABCDEF", 16));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
