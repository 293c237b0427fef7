// Stand-in for the online OCR service that OcrHelper calls (token request, then "accurate_basic"
// text recognition). It runs on this machine: the posted base64 picture is recognised for real by
// Debian's tesseract program (packages tesseract-ocr, tesseract-ocr-chi-sim). start() sets the
// system property "ocr.server.url", which OcrHelper then uses in place of the service's own address.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

public final class OcrServer {

    public static final String PROPERTY = "ocr.server.url";

    private static HttpServer server;

    private OcrServer() {
    }

    /** Starts the server once (port 0 = any free one); returns and publishes its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/oauth/2.0/token", OcrServer::token);
            server.createContext("/rest/2.0/ocr/v1/accurate_basic", OcrServer::recognize);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, url);
        return url;
    }

    private static void token(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", UUID.randomUUID().toString());
        answer.addProperty("expires_in", 2592000);
        AppServer.send(exchange, answer.toString());
    }

    private static void recognize(HttpExchange exchange) throws IOException {
        byte[] bytes = Base64.getMimeDecoder().decode(AppServer.form(exchange).get("image"));
        if (!isPicture(bytes)) {
            // tesseract would read any other file as a list of picture file names
            AppServer.send(exchange, error(216201, "image format error"));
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
                AppServer.send(exchange, error(216202, "image cannot be recognised"));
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
            AppServer.send(exchange, answer.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            AppServer.send(exchange, error(282000, "internal error"));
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

    private static String error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        return answer.toString();
    }
}
