// Stands in for the app's REST server (the one api/RestApiService calls): the HTTP side.
// Listens on 127.0.0.1, reads cookies, query, JSON and multipart bodies, and hands each request to
// Backend, which keeps everything in memory.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.backend = new Backend("http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.getInteger("minjian.stub.port", 8180));
        System.out.println("stand-in backend on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Backend.Req r = new Backend.Req();
            r.method = ex.getRequestMethod();
            // The app's image URLs carry a double slash ("base/" + "/users/..."): the JDK reads
            // "//users/5/headImage" as authority "users" and path "/5/headImage", so it is put back.
            URI uri = ex.getRequestURI();
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            r.path = decode(raw.replaceAll("/{2,}", "/"));
            r.query = parseQuery(uri.getRawQuery());
            r.body = ex.getRequestBody().readAllBytes();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.cookies = parseCookies(ex.getRequestHeaders().get("Cookie"));
            Object out;
            try {
                synchronized (backend) {
                    out = backend.dispatch(r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = Backend.error("ServerError", String.valueOf(e));
            }
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            int status = 200;
            byte[] bytes;
            String type;
            if (out instanceof Backend.Img) {
                bytes = ((Backend.Img) out).data;
                type = ((Backend.Img) out).type;
            } else {
                if (out == null) {
                    status = 404;
                    out = Backend.error("NotFound", "没有找到 " + r.method + " " + r.path);
                }
                bytes = JSON.writeValueAsBytes(out);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /** Percent-decoding that keeps '+' as it is: RestTemplate leaves '+' unencoded in values. */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(decode(pair), "");
            else q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> c = new HashMap<>();
        if (headers == null) return c;
        for (String h : headers) {
            for (String part : h.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) c.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return c;
    }

    /** The parts of a multipart/form-data body: name, file name, content type and bytes. */
    static List<Backend.Part> parseMultipart(String contentType, byte[] body) {
        List<Backend.Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Backend.Part p = new Backend.Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    for (String attr : line.split(";")) {
                        String a = attr.trim();
                        if (a.startsWith("name=")) p.name = a.substring(5).replace("\"", "");
                        if (a.startsWith("filename=")) p.filename = a.substring(9).replace("\"", "");
                    }
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            p.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
