// Stand-in for the online OCR service that OcrHelper calls (token request, then "accurate_basic"
// text recognition). It runs on this machine: the posted base64 picture is recognised for real by
// Debian's tesseract program (packages tesseract-ocr, tesseract-ocr-chi-sim). start() sets the
// system property "ocr.server.url" that OcrHelper builds its two URLs from.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class OcrServer {

    public static final String PROPERTY = "ocr.server.url";

    private static HttpServer server;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private OcrServer() {
    }

    /** Starts the server once (port 0 = any free one); returns and publishes its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/oauth/2.0/token", OcrServer::token);
            server.createContext("/rest/2.0/ocr/v1/accurate_basic", OcrServer::recognize);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(exchange)));
        JsonObject answer = new JsonObject();
        if (!"client_credentials".equals(params.get("grant_type"))) {
            answer.addProperty("error", "unsupported_grant_type");
            answer.addProperty("error_description", "The authorization grant type is not supported");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 2592000);
        }
        send(exchange, answer);
    }

    private static void recognize(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(exchange)));
        if (!tokens.contains(params.get("access_token"))) {
            send(exchange, error(110, "Access token invalid or no longer valid"));
            return;
        }
        String image = params.get("image");
        if (image == null || image.isEmpty()) {
            send(exchange, error(216101, "image is missing"));
            return;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            send(exchange, error(216201, "image is not base64"));
            return;
        }
        if (!isPicture(bytes)) {
            // tesseract would read any other file as a list of picture file names
            send(exchange, error(216201, "image format error"));
            return;
        }
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), bytes);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                send(exchange, error(216202, "image cannot be recognised"));
                return;
            }
            JsonArray words = new JsonArray();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    JsonObject word = new JsonObject();
                    word.addProperty("words", line.trim());
                    words.add(word);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("log_id", System.nanoTime());
            answer.addProperty("words_result_num", words.size());
            answer.add("words_result", words);
            send(exchange, answer);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            send(exchange, error(282000, "internal error"));
        } finally {
            file.delete();
        }
    }

    /** JPEG, PNG or BMP, the formats the service takes. */
    private static boolean isPicture(byte[] bytes) {
        return bytes.length > 4 && ((bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)
                || (bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G')
                || (bytes[0] == 'B' && bytes[1] == 'M'));
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        return answer;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
