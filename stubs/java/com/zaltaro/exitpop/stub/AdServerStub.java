/*
 * STAND-IN for the ad server (not the real service): a small local HTTPS server that answers the
 * library's requests from a data folder (default stubs/data), with the key in its stub.p12
 * (password "stand-in", made with keytool for the name api.adserver.example):
 *   /getApp.php                   -> app.json (the popup config)
 *   /getAds.php?page=N&type=start -> {"count":1,"total":<files in ads/>,"items":<ads/N.json>}
 *   /files/NAME                   -> files/NAME (pictures, icons, APKs), 404 when missing
 * Without an ads/ folder, getAds.php answers HTTP 500 with {"error": "..."}.
 * The library's fixed server address stays: clients resolve its name to this machine with
 * -Djdk.net.hosts.file=stubs/hosts and trust the key with -Djavax.net.ssl.trustStore=stubs/data/stub.p12
 * -Djavax.net.ssl.trustStorePassword=stand-in, and the stand-in listens on the address's port, 8001.
 * Run: java stubs/java/com/zaltaro/exitpop/stub/AdServerStub.java [dataDir] [port]
 */
package com.zaltaro.exitpop.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStub {

    private final Path dataDir;
    private final HttpServer server;
    /** Path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServerStub(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        char[] password = "stand-in".toCharArray();
        try (InputStream in = Files.newInputStream(dataDir.resolve("stub.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = https;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + requests.get(requests.size() - 1));
        if (path.equals("/getApp.php")) {
            reply(exchange, 200, Files.readAllBytes(dataDir.resolve("app.json")));
        } else if (path.equals("/getAds.php")) {
            Path ads = dataDir.resolve("ads");
            if (!Files.isDirectory(ads)) {
                reply(exchange, 500, "{\"error\": \"广告服务暂时不可用\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            long total;
            try (var files = Files.list(ads)) {
                total = files.filter(f -> f.toString().endsWith(".json")).count();
            }
            Path page = ads.resolve(param(query, "page") + ".json");
            String items = Files.exists(page) ? Files.readString(page) : "[]";
            String body = "{\"count\": 1, \"total\": " + total + ", \"items\": " + items + "}";
            reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && Files.isRegularFile(dataDir.resolve(path.substring(1)))) {
            reply(exchange, 200, Files.readAllBytes(dataDir.resolve(path.substring(1))));
        } else {
            reply(exchange, 404, "{\"error\": \"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8001;
        new AdServerStub(dataDir, port);
        System.out.println("ad server stand-in on 127.0.0.1:" + port + ", data from " + dataDir);
    }
}
