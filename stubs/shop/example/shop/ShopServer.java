/*
 * Stand-in for the shop's server (AppConfig.SERVER_HOST), which can't be had here: a small working
 * replacement of the one request the app sends, the comment upload, on the JDK alone.
 * POST /v2/product/shai/c.json takes the multipart form; without comment or score it answers
 * {"code":1,...}, else it stores the text fields in the folder as <n>.properties and each images
 * part beside it as <n>-<i>-<file name>, and answers {"code":0,...}. Other requests answer 404.
 * Start: java stubs/shop/example/shop/ShopServer.java [port, 8080] [folder, shop-data]
 */
package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    static final String COMMENT_PATH = "/v2/product/shai/c.json";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "shop-data");
        start(port, folder);
        System.out.println("shop server on port " + port + ", storing comments in " + folder.getAbsolutePath());
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())
                        || !COMMENT_PATH.equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                    return;
                }
                answer(exchange, 200, saveComment(folder, exchange));
            }
        });
        server.start();
        return server;
    }

    private static synchronized String saveComment(File folder, HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return "{\"code\":1,\"msg\":\"not a multipart form\"}";
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Properties fields = new Properties();
        Map<String, byte[]> images = new LinkedHashMap<>();
        // Each part follows a delimiter line; the last delimiter is followed by "--".
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(headers);
            if (fileName.find()) {
                images.put(images.size() + 1 + "-" + new File(fileName.group(1)).getName(), content);
            } else if (name.find()) {
                fields.setProperty(name.group(1), new String(content,
                        charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
            }
            at = end;
        }
        for (String required : new String[]{"comment", "score"}) {
            if (fields.getProperty(required, "").isEmpty()) {
                return "{\"code\":1,\"msg\":\"missing " + required + "\"}";
            }
        }
        int number = 1;
        while (new File(folder, number + ".properties").exists()) {
            number++;
        }
        try (Writer record = new OutputStreamWriter(
                Files.newOutputStream(new File(folder, number + ".properties").toPath()), StandardCharsets.UTF_8)) {
            fields.store(record, "comment " + number);
        }
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            Files.write(new File(folder, number + "-" + image.getKey()).toPath(), image.getValue());
        }
        return "{\"code\":0,\"msg\":\"comment " + number + " saved with " + images.size() + " pictures\"}";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
