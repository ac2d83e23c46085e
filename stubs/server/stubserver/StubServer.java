package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own HTTP API server (the one behind "http://<host>:8080/yqss"), which
 * can't be had here. A small working replacement on the JDK's HTTP server: it answers every
 * action the app posts to /yqss/{action} (form-encoded or multipart), checks each request's
 * signature, keeps all data in memory ({@link State}, seeded from seed.json) and computes each
 * reply {status, msg, data} from the request and that state. Pictures are plain placeholders
 * drawn by the server, or the uploaded files, both served back from /yqss/pic and /yqss/upload.
 * The SMS gateway is its standard output: common/sendCode prints the code there.
 */
public class StubServer {
    static final String ROOT = "/yqss";
    public final State state;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Actions actions;
    private final Gson gson = new Gson();

    /** One uploaded part of a multipart request. */
    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    /** A parsed request: the action (path after /yqss/), its parameters and files. */
    static final class Req {
        final String action;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        Req(String action) {
            this.action = action;
        }

        /** A parameter that must be present and not empty, else x_2. */
        String need(String key) {
            String v = p.get(key);
            if (v == null || v.isEmpty()) {
                throw new Actions.Fail(2);
            }
            return v;
        }

        String opt(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            String v = opt(key);
            return v.isEmpty() ? def : Integer.parseInt(v);
        }

        Part file(String name) {
            Part f = files.get(name);
            if (f == null) {
                throw new Actions.Fail(2);
            }
            return f;
        }
    }

    private StubServer(HttpServer http) {
        this.http = http;
        state = new State(url());
        actions = new Actions(state);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The API base address the app takes as its server, "http://127.0.0.1:PORT/yqss". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    /** The last SMS code sent to this mobile (null if none). */
    public String code(String mobile) {
        return state.code(mobile);
    }

    /** Start command: runs the server on the port given (default 8080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server: " + s.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String action = path.startsWith(ROOT + "/") ? path.substring(ROOT.length() + 1) : "";
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, action);
            } else if (!"POST".equals(ex.getRequestMethod()) || !actions.has(action)) {
                send(ex, 404, "text/plain", ("no action " + action).getBytes(StandardCharsets.UTF_8));
            } else {
                Req r = parse(action, ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                Map<String, Object> reply = new LinkedHashMap<>();
                try {
                    checkSign(r);
                    Object data;
                    synchronized (state) {
                        data = actions.run(r);
                    }
                    reply.put("status", "0");
                    reply.put("msg", "");
                    reply.put("data", data == null ? new LinkedHashMap<>() : data);
                } catch (Actions.Fail f) {
                    reply.put("status", "1");
                    reply.put("msg", f.getMessage());
                } catch (NumberFormatException e) {
                    reply.put("status", "1");
                    reply.put("msg", "x_2");
                }
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", "{\"status\":\"1\",\"msg\":\"x_1\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** sign must be the lower-case hex MD5 of url + nonce_str + appid + nonce_str, url the action. */
    private static void checkSign(Req r) {
        String url = r.need("url"), appid = r.need("appid"), nonce = r.need("nonce_str"), sign = r.need("sign");
        if (!url.equals(r.action) || !md5(url + nonce + appid + nonce).equals(sign)) {
            throw new Actions.Fail(2);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Req parse(String action, String contentType, byte[] body) throws IOException {
        Req r = new Req(action);
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return r;
    }

    /** Parts: "--boundary CRLF headers CRLF CRLF content CRLF"; a part with a filename is a file. */
    private static void parseMultipart(Req r, String boundary, byte[] body) {
        // ISO-8859-1 maps bytes to chars one to one, so the content bytes survive the split
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            Part part = new Part();
            for (String line : new String(chunk.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            part.data = chunk.substring(head + 4, Math.max(head + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.name != null && part.filename != null) {
                r.files.put(part.name, part);
            } else if (part.name != null) {
                r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** GET: placeholder pictures (pic/NAME.png), uploaded files (upload/NAME), radio pages (video/ID). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("pic/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", placeholder(path.substring(4, path.length() - 4)));
            return;
        }
        State.Upload f = path.startsWith("upload/") ? state.files.get(path.substring(7)) : null;
        if (f != null) {
            send(ex, 200, f.type == null ? "application/octet-stream" : f.type, f.bytes);
            return;
        }
        for (State.Radio v : state.seed.radios) {
            if (path.equals("video/" + v.id)) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + v.title + "</h3><p>" + v.content
                        + "</p><img src=\"" + state.pic(v.pic) + "\"/></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A solid square PNG whose colour comes from the name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(State.PIC_SIZE, State.PIC_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < State.PIC_SIZE; y++) {
            for (int x = 0; x < State.PIC_SIZE; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
