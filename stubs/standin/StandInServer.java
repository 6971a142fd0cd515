package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * 替身服务器：代替应用的网站服务器（MadashiApi.baseUrl，默认 http://www.api.example），那台服务器无法取得。
 * 用 JDK 的 com.sun.net.httpserver 在本机端口上应答 gaps/server.md 的接口，数据只存在内存里。
 * 每组接口在自己的文件里，用 static void register(StandInServer s) 经 add(路径, 接口) 登记，并在 start 里加一行。
 * 它自带 RSA 密钥对（启动时生成），好读出 UpdatePwd 用公钥加密的新密码；短信网关和图片验证码也是替身
 * （SmsGateway、ImageCode）。单独启动：main，参数为端口。
 */
public class StandInServer {

    /** 一个接口：返回 JSON 字符串，或 byte[]（PNG 图片）。 */
    public interface Endpoint {
        Object answer(Request q) throws Exception;
    }

    /** 一次请求：查询串与表单体的参数（按 & 再按第一个 = 切分，再按 UTF-8 解码，重复的键取最后一个），及其会话。 */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public Session session;

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** 以 cookie 区分的会话：图片验证码，和等待核对的短信验证码。 */
    public static class Session {
        public String imageCode;
        public String smsPhone, smsRu, smsCode;
    }

    /** 用户：登录名是手机号；pwd 是口令的 SHA-1 摘要 P；dcBase 是登录、注册或重置时发出的签名计数基数。 */
    public static class User {
        public String phone, pwd, name = "", city = "";
        public int pnum, sex = 1, age = 18, keyCount, state;
        public double jf;
        public long regTime, dcBase;
        public boolean disabled;
    }

    /** 原样写入 JSON 的值（如数组）。 */
    public static class Raw {
        final String json;

        public Raw(String json) {
            this.json = json;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    public final SmsGateway sms = new SmsGateway();
    public final ImageCode images = new ImageCode();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final KeyPair rsa;
    private HttpServer http;
    private long lastDc = System.currentTimeMillis();
    private int nextPnum = 100001;
    private int requests;

    private StandInServer() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        rsa = g.generateKeyPair();
    }

    /** 在本机端口上启动（0 为任一空闲端口），登记各组接口。 */
    public static StandInServer start(int port) throws Exception {
        StandInServer s = new StandInServer();
        Accounts.register(s);
        Releases.register(s);
        Articles.register(s);
        Practices.register(s);
        Samples.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String publicKeyHex() {
        StringBuilder sb = new StringBuilder();
        for (byte b : rsa.getPublic().getEncoded()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** 让本进程里的应用连这台替身服务器，并用它的公钥（应用读的两个系统属性）。 */
    public void pointApp() {
        System.setProperty("mdspaipan.baseUrl", baseUrl());
        System.setProperty("mdspaipan.rsaPublicKey", publicKeyHex());
    }

    public synchronized void add(String path, Endpoint e) {
        endpoints.put(path, e);
    }

    /** 操作员：收到的请求数。 */
    public synchronized int requests() {
        return requests;
    }

    /** 操作员：直接建一个用户。 */
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.pwd = sha1(password);
        u.pnum = nextPnum++;
        u.regTime = System.currentTimeMillis();
        users.put(phone, u);
        return u;
    }

    /** 操作员：禁用一个用户。 */
    public synchronized void disable(String phone) {
        users.get(phone).disabled = true;
    }

    /** 发一个新的签名计数基数（比以前发过的都大）。 */
    public synchronized long issueDc() {
        lastDc += 100000;
        return lastDc;
    }

    /** 签名核对（server.md §2）：u_dc_s == sha1(P + u_dc_l) 且 u_dc_l 大于基数。不通过时为 null，接口应回 r_code 5。 */
    public synchronized User signed(Request q) {
        User u = users.get(q.get("u_id"));
        if (u == null || u.disabled) return null;
        try {
            long l = Long.parseLong(q.get("u_dc_l"));
            return l > u.dcBase && sha1(u.pwd + l).equals(q.get("u_dc_s")) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 用私钥解开 RsaCrypto 加密的十六进制串，失败时为 null。 */
    public String decrypt(String hex) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 小写十六进制的 SHA-1，同 DigestUtil.sha1Hex。 */
    public static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON 对象：键值交替；数字和布尔原样，Raw 原样，其余作字符串。 */
    public static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, kv[i].toString()).append(':');
            Object v = kv[i + 1];
            if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Raw) sb.append(((Raw) v).json);
            else quote(sb, String.valueOf(v));
        }
        return sb.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** 每个应答都是 HTTP 200，带且只带一个 Set-Cookie（会话号）；未知路径为 404。 */
    private void serve(HttpExchange ex) throws IOException {
        Object r;
        String sid;
        synchronized (this) {
            requests++;
            Request q = new Request();
            parse(ex.getRequestURI().getRawQuery(), q.params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q.params);
            sid = "";
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null && cookie.startsWith("SID=")) sid = cookie.substring(4);
            q.session = sessions.get(sid);
            if (q.session == null) {
                sid = UUID.randomUUID().toString().replace("-", "");
                q.session = new Session();
                sessions.put(sid, q.session);
            }
            Endpoint e = endpoints.get(ex.getRequestURI().getPath());
            try {
                r = e == null ? null : e.answer(q);
            } catch (Exception x) {
                x.printStackTrace();
                r = json("r_code", 1);
            }
        }
        if (r == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png" : "application/json;charset=utf-8");
        ex.getResponseHeaders().set("Set-Cookie", "SID=" + sid + "; Path=/");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server: " + s.baseUrl());
        System.out.println("-Dmdspaipan.baseUrl=" + s.baseUrl() + " -Dmdspaipan.rsaPublicKey=" + s.publicKeyHex());
    }
}
