/*
 * Stand-in for the ad server (the real ad service is not part of this project). A small loopback HTTP server that
 * answers the SDK's ad fetch from an ads file keyed by pos id (expire times from the clock), serves the
 * material files with their real MD5, answers the app-channel lookup, and records the statistics and
 * tracking hits it receives, so that tests and the example can check them.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public final class AdServerStub {
    private final HttpServer server;
    private final File dataDir;
    private volatile JSONObject ads;
    private final List<JSONObject> adRequests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> stats = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> trackingHits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> channelLookups = Collections.synchronizedList(new ArrayList<String>());

    /** Starts on a free loopback port, answering from dataDir/ads.json and serving dataDir/files. */
    public AdServerStub(File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.ads = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ads", this::handleFetch);
        server.createContext("/files/", this::handleFile);
        server.createContext("/channel", this::handleChannel);
        server.createContext("/stat", this::handleStat);
        server.createContext("/track/", this::handleTrack);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK's settings (system properties) at this server. */
    public void useForSdk() {
        System.setProperty("mobad.fetchAdUrl", baseUrl() + "/ads");
        System.setProperty("mobad.pkgChannelUrl", baseUrl() + "/channel");
        System.setProperty("mobad.statUrl", baseUrl() + "/stat");
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces the answer for one pos id (an AdData object as in ads.json). */
    public void putAd(String posId, JSONObject adData) throws JSONException {
        ads.getJSONObject("ads").put(posId, adData);
    }

    public JSONObject getAd(String posId) throws JSONException {
        return new JSONObject(ads.getJSONObject("ads").getJSONObject(posId).toString());
    }

    public List<JSONObject> adRequests() {
        return snapshot(adRequests);
    }

    public List<JSONObject> stats() {
        return snapshot(stats);
    }

    public List<String> trackingHits() {
        return snapshot(trackingHits);
    }

    public List<String> channelLookups() {
        return snapshot(channelLookups);
    }

    /** Statistics events recorded with the given value of "event" (e.g. "1" ready, "2" failed). */
    public List<JSONObject> statsWithEvent(String event) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject stat : stats()) {
            if (event.equals(stat.optString("event"))) {
                found.add(stat);
            }
        }
        return found;
    }

    public void clearRecords() {
        adRequests.clear();
        stats.clear();
        trackingHits.clear();
        channelLookups.clear();
    }

    /** The MD5 (lower-case hex) of a material file served under /files/. */
    public String md5Of(String fileName) throws IOException {
        return md5(Files.readAllBytes(new File(new File(dataDir, "files"), fileName).toPath()));
    }

    private static <T> List<T> snapshot(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handleFetch(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(readBody(exchange));
            adRequests.add(request);
            JSONObject entry = ads.getJSONObject("ads").optJSONObject(request.optString("posId"));
            JSONObject answer = entry == null
                    ? new JSONObject().put("code", 10108).put("msg", "no ad for pos id " + request.optString("posId"))
                    : (JSONObject) fill(new JSONObject(entry.toString().replace("${posId}", request.optString("posId"))),
                            System.currentTimeMillis());
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Fills a template ("${posId}" is already the requested pos id): "${base}" in strings becomes this server's address, "expireIn" (seconds) becomes
     * "expireTime" from the clock, and "md5": "${md5}" beside a "url" becomes the served file's real MD5.
     */
    private Object fill(Object value, long now) throws JSONException, IOException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                object.put(key, fill(object.get(key), now));
            }
            if (object.has("expireIn")) {
                object.put("expireTime", now + object.getLong("expireIn") * 1000L);
                object.remove("expireIn");
            }
            if ("${md5}".equals(object.optString("md5"))) {
                String url = object.optString("url");
                object.put("md5", md5Of(url.substring(url.lastIndexOf('/') + 1)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, fill(array.get(i), now));
            }
            return array;
        }
        if (value instanceof String) {
            return ((String) value).replace("${base}", baseUrl());
        }
        return value;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(dataDir, "files"), name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void handleChannel(HttpExchange exchange) throws IOException {
        String pkgName = null;
        try {
            pkgName = new JSONObject(readBody(exchange)).optString("pkgName", null);
        } catch (JSONException ignored) {
            // not a lookup: answered as no channel
        }
        channelLookups.add(String.valueOf(pkgName));
        String channel = pkgName == null ? null : ads.optJSONObject("channels").optString(pkgName, null);
        try {
            JSONObject answer = channel == null
                    ? new JSONObject().put("code", 1).put("msg", "no channel")
                    : new JSONObject().put("code", 0).put("pkgName", pkgName).put("pkgChannel", channel);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private void handleStat(HttpExchange exchange) throws IOException {
        try {
            stats.add(new JSONObject(readBody(exchange)));
            send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private void handleTrack(HttpExchange exchange) throws IOException {
        trackingHits.add(exchange.getRequestURI().toString());
        send(exchange, 200, new byte[0]);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
