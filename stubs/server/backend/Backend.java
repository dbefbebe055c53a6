// Stand-in replacing the app's PHP backend (.../api/xy_*.php), which can't be had here.
// A small in-memory server for the tests: every http:// URL of the app reaches it as a proxy.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** The app's backend, seeded from {@code /backend/seed.json}; answers {status, msg, result}. */
public final class Backend {
    static final String HOST = "http://backend.example";
    static final String[] MEMBER = {"mid", "username", "uname", "type", "headpic", "is_autohostpostion",
            "binzheng", "age", "sex", "s_province", "s_city", "s_county"};
    static final String[] DOCTOR = {"id", "mid", "uname", "position", "hospital_name", "description", "star",
            "headpic", "intro", "pathology", "pathology_name", "s_province"};
    static final String[] EDITABLE = {"uname", "age", "sex", "is_autohostpostion", "binzheng",
            "s_province", "s_city", "s_county"};
    static final int PAGE = 10;

    private static Backend instance;

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> seedStar = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // the last code sent to each phone
    private final Random random = new Random();
    private final byte[] placeholder = resource("/backend/placeholder.png");
    private final HttpServer server;
    private String lastCode = "";

    record Upload(String filename, byte[] data) {}

    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private Backend() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Reseeds every table from the seed file and forgets uploads. */
    public synchronized void reset() {
        tables.clear();
        seedStar.clear();
        uploads.clear();
        codes.clear();
        JSONObject seed = JSON.parseObject(new String(resource("/backend/seed.json"), UTF_8));
        for (String name : seed.keySet()) {
            if (name.startsWith("_")) continue; // a note, not a table
            JSONObject t = seed.getJSONObject(name);
            JSONArray cols = t.getJSONArray("c");
            List<Map<String, Object>> rows = table(name);
            for (Object o : t.getJSONArray("r")) {
                JSONArray r = (JSONArray) o;
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size(); i++) row.put(cols.getString(i), r.getString(i));
                rows.add(row);
            }
        }
        for (Map<String, Object> m : table("member")) seedStar.put(str(m, "mid"), str(m, "star"));
        for (Map<String, Object> q : table("question"))
            q.put("ansum", String.valueOf(count("answer", a -> str(a, "tid").equals(str(q, "id")))));
    }

    /** The live rows of one table (created empty when unknown). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            byte[] body = ex.getRequestBody().readAllBytes();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/pic/")) {
                send(ex, 200, "image/png", placeholder);
            } else if (path.contains("/upload/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(last);
                }
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, last.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.contains("/article/")) {
                String html = article(last.replace(".html", ""));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(UTF_8));
            } else {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Upload file = null;
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) file = multipart(body, ct, p);
                else form(new String(body, UTF_8), p);
                JSONObject out;
                try {
                    out = api(last, p, file);
                } catch (RuntimeException e) {
                    out = fail("服务器错误");
                }
                send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go into p; the (last) file part is returned. */
    private static Upload multipart(byte[] body, String ct, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return null;
        String delim = "--" + bm.group(1);
        String all = new String(body, ISO_8859_1); // one char per byte
        Upload file = null;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = utf8(part.substring(0, h));
                String data = part.substring(h + 4);
                Matcher n = NAME.matcher(head);
                Matcher f = FILENAME.matcher(head);
                if (f.find()) {
                    if (!data.isEmpty()) file = new Upload(f.group(1), data.getBytes(ISO_8859_1));
                } else if (n.find()) {
                    p.put(n.group(1), utf8(data));
                }
            }
            pos = next + 2;
        }
        return file;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(ISO_8859_1), UTF_8);
    }

    private static byte[] resource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- API ----

    private synchronized JSONObject api(String file, Map<String, String> p, Upload up) {
        String action = s(p, "action");
        switch (file) {
            case "login.php":
            case "xy_login.php": {
                Map<String, Object> m = member(s(p, "username"));
                if (m == null || !str(m, "password").equals(raw(p, "password"))) return fail("用户名或密码错误");
                return ok("登录成功", pick(m, MEMBER));
            }
            case "xy_reg.php":
                return reg(action, p);
            case "xy_member.php":
                return member(action, p, up);
            case "xy_member_list.php": {
                String type = s(p, "type").isEmpty() ? "2" : s(p, "type");
                String prov = s(p, "province_id"), path = s(p, "pathology");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> m : table("member"))
                    if (str(m, "type").equals(type) && (prov.isEmpty() || prov.equals(str(m, "s_province")))
                            && (path.isEmpty() || path.equals(str(m, "pathology")))) out.add(doctor(m));
                return page(out, p);
            }
            case "xy_class.php":
                return list("class", "fid", s(p, "fid"), "id", "name", "fid");
            case "xy_flash.php":
                return list("flash", "fid", s(p, "fid").isEmpty() ? "0" : s(p, "fid"), "id", "img");
            case "xy_area.php":
                return list("area", "parent_id", s(p, "parent_id").isEmpty() ? "0" : s(p, "parent_id"), "id", "title");
            case "xy_archives_list.php": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : newest(table("article")))
                    if (str(a, "classid").equals(s(p, "classid"))) {
                        Map<String, Object> r = pick(a, "id", "title", "text", "pic", "click", "dtime");
                        r.put("url", HOST + "/article/" + str(a, "id") + ".html");
                        out.add(r);
                    }
                return page(out, p);
            }
            case "xy_question.php":
                return question(action.isEmpty() ? "list" : action, p, up);
            default:
                return fail("接口不存在");
        }
    }

    private JSONObject reg(String action, Map<String, String> p) {
        String user = s(p, "username");
        Map<String, Object> m = member(user);
        switch (action) {
            case "getcode":
                if (user.isEmpty()) return fail("请输入手机号");
                if (m != null) return answer("2", "该手机号已注册", new JSONObject());
                return ok(code(user), new JSONObject());
            case "getpwdcode":
                if (m == null) return fail("该手机号未注册");
                return ok(code(user), new JSONObject());
            case "reg": {
                if (user.isEmpty() || raw(p, "password").isEmpty()) return fail("请输入手机号和密码");
                if (m != null) return fail("该手机号已注册");
                if (!s(p, "code").equals(codes.get(user))) return fail("验证码错误");
                m = new LinkedHashMap<>();
                m.put("mid", nextId("member", "mid"));
                for (String k : table("member").get(0).keySet()) m.putIfAbsent(k, "");
                m.put("username", user);
                m.put("password", raw(p, "password"));
                m.put("uname", user);
                m.put("type", "1");
                table("member").add(m);
                return ok("注册成功", pick(m, MEMBER));
            }
            default:
                return fail("参数错误");
        }
    }

    private JSONObject member(String action, Map<String, String> p, Upload up) {
        Map<String, Object> m = member(s(p, "username"));
        String pwd = raw(p, "password");
        switch (action) {
            case "show": {
                Map<String, Object> d = doctorById(s(p, "id"));
                if (d == null) return fail("暂无信息");
                List<Map<String, Object>> one = new ArrayList<>();
                one.add(doctor(d));
                return ok("", one);
            }
            case "pinglu": {
                Map<String, Object> d = doctorById(s(p, "toid"));
                int v;
                try {
                    v = Integer.parseInt(s(p, "commenval"));
                } catch (NumberFormatException e) {
                    v = 0;
                }
                if (d == null || v < 2 || v > 5) return fail("评价失败");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", nextId("rating", "id"));
                r.put("mid", s(p, "mid"));
                r.put("toid", str(d, "mid"));
                r.put("commenval", String.valueOf(v));
                r.put("dtime", now());
                table("rating").add(r);
                double sum = num(seedStar.get(str(d, "mid")));
                int n = 1;
                for (Map<String, Object> x : table("rating"))
                    if (str(x, "toid").equals(str(d, "mid"))) {
                        sum += num(str(x, "commenval"));
                        n++;
                    }
                d.put("star", String.valueOf(Math.round(sum / n)));
                return ok("评价成功", doctor(d));
            }
            case "pwd":
                if (m == null) return fail("用户不存在");
                if (!str(m, "password").equals(raw(p, "oldpwd"))) return fail("原密码错误");
                if (pwd.isEmpty() || !pwd.equals(raw(p, "password2"))) return fail("两次输入的密码不一致");
                m.put("password", pwd);
                return ok("修改成功", new JSONObject());
            case "getpwd":
                if (m == null) return fail("该手机号未注册");
                if (!s(p, "code").equals(codes.get(s(p, "username")))) return fail("验证码错误");
                if (pwd.isEmpty() || !pwd.equals(raw(p, "password2"))) return fail("两次输入的密码不一致");
                m.put("password", pwd);
                return ok("密码重置成功", new JSONObject());
            case "edit":
                if (m == null) return fail("用户不存在");
                if (!str(m, "password").equals(pwd)) return fail("密码错误");
                for (String k : EDITABLE) if (p.containsKey(k)) m.put(k, p.get(k));
                if (up != null) m.put("headpic", store(up));
                return ok("修改成功", pick(m, MEMBER));
            default:
                return fail("参数错误");
        }
    }

    private JSONObject question(String action, Map<String, String> p, Upload up) {
        String mid = s(p, "mid");
        switch (action) {
            case "list": {
                String toid = s(p, "toid");
                List<Map<String, Object>> qs = newest(table("question"));
                if ("ansum".equals(s(p, "sort")))
                    qs.sort(Comparator.comparingDouble(q -> -num(str(q, "ansum"))));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> q : qs)
                    if (mid.isEmpty() ? toid.isEmpty() || toid.equals(str(q, "toid")) : mid.equals(str(q, "mid"))) {
                        Map<String, Object> r = pick(q, "id", "title", "content", "dtime", "ansum", "mid", "toid");
                        r.put("uname", uname(str(q, "mid")));
                        r.put("photos", str(q, "photos"));
                        out.add(r);
                    }
                return page(out, p);
            }
            case "content": {
                Map<String, Object> q = find("question", "id", s(p, "id"));
                if (q == null) return fail("暂无信息");
                Map<String, Object> r = pick(q, "id", "title", "content", "dtime", "ansum", "mid", "toid", "photos");
                r.put("uname", uname(str(q, "mid")));
                List<Map<String, Object>> one = new ArrayList<>();
                one.add(r);
                return ok("", one);
            }
            case "anlist": {
                String id = s(p, "id");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : newest(table("answer"))) {
                    if (!id.isEmpty() ? !id.equals(str(a, "tid")) : !mid.isEmpty() && !mid.equals(str(a, "mid")))
                        continue;
                    Map<String, Object> q = find("question", "id", str(a, "tid"));
                    Map<String, Object> r = pick(a, "id", "tid");
                    r.put("title", q == null ? "" : str(q, "title"));
                    r.put("content", q == null ? "" : str(q, "content"));
                    r.put("an_content", str(a, "content"));
                    r.put("dtime", str(a, "dtime"));
                    r.put("uname", uname(str(a, "mid")));
                    r.put("mid", str(a, "mid"));
                    out.add(r);
                }
                return page(out, p);
            }
            case "anadd": {
                Map<String, Object> q = find("question", "id", s(p, "tid"));
                if (s(p, "content").isEmpty()) return fail("请输入回答内容");
                if (q == null) return fail("问题不存在");
                if (find("member", "mid", mid) == null) return fail("请先登录");
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", nextId("answer", "id"));
                a.put("tid", str(q, "id"));
                a.put("mid", mid);
                a.put("content", s(p, "content"));
                a.put("dtime", now());
                table("answer").add(a);
                q.put("ansum", String.valueOf((int) num(str(q, "ansum")) + 1));
                return ok("回答成功", pick(a, "id", "tid", "mid", "content", "dtime"));
            }
            case "add": {
                if (s(p, "title").isEmpty() || s(p, "content").isEmpty()) return fail("请输入标题和内容");
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("id", nextId("question", "id"));
                q.put("mid", mid);
                q.put("toid", s(p, "toid").isEmpty() ? "0" : s(p, "toid"));
                q.put("title", s(p, "title"));
                q.put("content", s(p, "content"));
                q.put("dtime", now());
                q.put("photos", up == null ? "" : store(up));
                q.put("ansum", "0");
                table("question").add(q);
                return ok("提问成功", pick(q, "id", "mid", "toid", "title", "content", "dtime", "photos", "ansum"));
            }
            case "anleave": {
                if (s(p, "content").isEmpty()) return fail("请输入反馈内容");
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("id", nextId("feedback", "id"));
                f.put("mid", mid);
                f.put("content", s(p, "content"));
                f.put("dtime", now());
                table("feedback").add(f);
                return ok("反馈成功", new JSONObject());
            }
            default:
                return fail("参数错误");
        }
    }

    private synchronized String article(String id) {
        Map<String, Object> a = find("article", "id", id);
        if (a == null) return null;
        String t = esc(str(a, "title"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + str(a, "dtime") + "</p><p>" + esc(str(a, "text")) + "</p></body></html>";
    }

    // ---- helpers ----

    private String store(Upload up) {
        String fn = up.filename().toLowerCase();
        String ext = fn.substring(Math.max(0, fn.lastIndexOf('.')));
        String name = "u" + (uploads.size() + 1) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
        uploads.put(name, up.data());
        return HOST + "/upload/" + name;
    }

    private String code(String user) {
        String c;
        do {
            c = String.format("%04d", random.nextInt(10000));
        } while (c.equals(lastCode));
        codes.put(user, c);
        return lastCode = c;
    }

    private JSONObject list(String table, String key, String value, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) if (str(r, key).equals(value)) out.add(pick(r, fields));
        return out.isEmpty() ? fail("暂无信息") : ok("", out);
    }

    private static JSONObject page(List<Map<String, Object>> all, Map<String, String> p) {
        int page = Math.max(1, (int) num(s(p, "page")));
        int from = (page - 1) * PAGE;
        if (from >= all.size()) return fail("暂无信息");
        return ok("", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE))));
    }

    /** Newest first: by dtime, then by id. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "dtime"))
                .thenComparingDouble(r -> num(str(r, "id"))).reversed());
        return out;
    }

    private Map<String, Object> doctor(Map<String, Object> m) {
        Map<String, Object> r = pick(m, DOCTOR);
        r.put("id", str(m, "mid"));
        Map<String, Object> c = find("class", "id", str(m, "pathology"));
        r.put("pathology_name", c == null ? "" : str(c, "name"));
        return r;
    }

    private Map<String, Object> doctorById(String id) {
        Map<String, Object> d = find("member", "mid", id);
        return d != null && "2".equals(str(d, "type")) ? d : null;
    }

    private Map<String, Object> member(String username) {
        return username.isEmpty() ? null : find("member", "username", username);
    }

    private String uname(String mid) {
        Map<String, Object> m = find("member", "mid", mid);
        return m == null ? "" : str(m, "uname");
    }

    private Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> r : table(table)) if (str(r, key).equals(value)) return r;
        return null;
    }

    private int count(String table, Predicate<Map<String, Object>> test) {
        int n = 0;
        for (Map<String, Object> r : table(table)) if (test.test(r)) n++;
        return n;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> r : table(table)) max = Math.max(max, (long) num(str(r, key)));
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... fields) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String f : fields) if (row.containsKey(f)) r.put(f, str(row, f));
        return r;
    }

    private static JSONObject ok(String msg, Object result) {
        return answer("1", msg, result);
    }

    private static JSONObject fail(String msg) {
        return answer("0", msg, new JSONArray());
    }

    private static JSONObject answer(String status, String msg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("result", result);
        return o;
    }

    private static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v.toString();
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String raw(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
