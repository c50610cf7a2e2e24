/*
 * Stand-in for the rescue backend's and WeChat OAuth's answers (servers that can't be had here):
 * the in-memory state seeded from stubserver/seed.json and the rules of every path in
 * shared/api.md. StubServer carries the requests to it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Backend {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] STATUS = {"", "未派单", "已派单", "已接单", "开始救援", "完成救援", "已付现", "已挂账", "已完成"};
    private static final String[] COUNTS = {"not", "already", "receiving", "start", "accomplish", "pay", "bboc", "accomplishs"};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();      // mobile -> last verification code
    private final Map<String, String> wxTokens = new HashMap<>();   // WeChat access_token -> openid
    private final Map<String, StubServer.Upload> uploads = new HashMap<>();  // lower-case path -> file
    private final Map<String, String> uploadIds = new HashMap<>();  // upload id -> path
    private final JsonObject seed;
    private final List<JsonObject> users, orders, messages;
    private int nextUser, nextOrder, nextUpload = 5001;

    /** Fresh state read from the seed. */
    Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = rows("users");
        orders = rows("orders");
        messages = rows("messages");
        nextUser = maxId(users) + 1;
        nextOrder = maxId(orders) + 1;
    }

    synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    synchronized StubServer.Upload uploaded(String path) {
        return uploads.get(path.toLowerCase(Locale.ROOT));
    }

    synchronized String summary() {
        return users.size() + " users, " + orders.size() + " orders, " + messages.size() + " messages";
    }

    /** The reply for a path (lower case, no outer slashes), or null when it is not an API path. */
    synchronized JsonObject answer(String key, Map<String, String> p, StubServer.Upload file, String token) {
        switch (key) {
            case "app/public/login": return login(p);
            case "app/public/yzm": return yzm(p);
            case "app/public/forget": return forget(p);
            case "app/public/three": return three(p);
            case "app/public/bangmobile": return bangMobile(p);
            case "app/public/verify_bang": return verifyBang(p, token);
            case "app/public/jcbd": return jcbd(p);
            case "app/public/uploads": return upload(file);
            case "app/user/edit_user": return editUser(p);
            case "app/user/forget": return changePassword(p);
            case "app/news/serve_index": return serveIndex(p);
            case "app/news/status_list": return statusList(p);
            case "app/news/add_news": return addNews(p);
            case "app/news/type_list": return ok("", seed.get("tow_types"));
            case "app/news/case_list": return ok("", seed.get("cases"));
            case "app/news/message": return message(p);
            case "app/news/message_shop": return messageShop(p);
            case "app/report/get_road": return road(p);
            case "app/report/reportinfo": return reportInfo(p);
            case "app/report/info": return info(p);
            case "app/version/checkversion": return checkVersion(p);
            case "sns/oauth2/access_token": return wxAccessToken(p);
            case "sns/userinfo": return wxUserInfo(p);
            default: return null;
        }
    }

    // ---- accounts ------------------------------------------------------------------------------

    private JsonObject login(Map<String, String> p) {
        JsonObject u = find(users, "mobile", p.get("mobile"));
        if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        return ok("登录成功", account(u));
    }

    private JsonObject yzm(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号");
        // u_type 2 asks for a code to bind a new phone; otherwise the phone must have an account.
        boolean known = find(users, "mobile", mobile) != null, binding = "2".equals(p.get("u_type"));
        if (binding && known) return fail("该手机号已注册");
        if (!binding && !known) return fail("该手机号未注册");
        int len = 4 + random.nextInt(3);
        String code = String.format("%0" + len + "d", random.nextInt((int) Math.pow(10, len)));
        codes.put(mobile, code);
        System.out.println("[stub] verification code for " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(codes.get(mobile));
    }

    private JsonObject forget(Map<String, String> p) {
        String mobile = p.get("mobile"), pwd = p.getOrDefault("password", "");
        JsonObject u = find(users, "mobile", mobile);
        if (u == null) return fail("该手机号未注册");
        if (!codeMatches(mobile, p.get("yzm"))) return fail("验证码错误");
        if (pwd.isEmpty()) return fail("请输入密码");
        if (!pwd.equals(p.get("t_password"))) return fail("两次密码不一致");
        u.addProperty("password", pwd);
        codes.remove(mobile);
        return ok("密码已重置", null);
    }

    private JsonObject three(Map<String, String> p) {
        JsonObject u = find(users, "openid", p.get("tel_unique"));
        if (u == null || s(u, "mobile").isEmpty()) return reply(202, "请先绑定手机号", null);
        JsonObject data = account(u);
        data.addProperty("no_pwd", s(u, "password"));
        return ok("登录成功", data);
    }

    /** Gives the WeChat account (known without a phone, or new) this phone and the first password. */
    private JsonObject bangMobile(Map<String, String> p) {
        String openid = p.getOrDefault("tel_unique", ""), mobile = p.get("mobile");
        if (openid.isEmpty()) return fail("缺少微信信息");
        if (!codeMatches(mobile, p.get("yzm"))) return fail("验证码错误");
        if (find(users, "mobile", mobile) != null) return fail("该手机号已注册");
        JsonObject u = find(users, "openid", openid);
        if (u == null) {
            int id = nextUser++;
            String nick = p.getOrDefault("nickname", "");
            u = obj("id", id, "token", "tk-" + id + "-" + Long.toHexString(random.nextLong()), "dutyid", 1,
                    "username", nick.isEmpty() ? "微信用户" : nick, "icon", "/uploads/seed/icon-default.png",
                    "sex", 0, "openid", openid, "company", 0, "leader", 0);
            users.add(u);
        }
        u.addProperty("mobile", mobile);
        u.addProperty("password", "123456");
        u.addProperty("bang", 1);
        codes.remove(mobile);
        return ok("绑定成功", obj("id", i(u, "id"), "mobile", mobile));
    }

    private JsonObject verifyBang(Map<String, String> p, String token) {
        JsonObject u = find(users, "id", p.get("uid"));
        String openid = p.getOrDefault("openid", "");
        if (u == null) return fail("用户不存在");
        if (token == null || !token.equals(s(u, "token"))) return fail("登录已失效，请重新登录");
        if (openid.isEmpty()) return fail("缺少微信信息");
        JsonObject other = find(users, "openid", openid);
        if (other != null && other != u) return fail("该微信已绑定其他账号");
        u.addProperty("openid", openid);
        u.addProperty("bang", 1);
        return ok("绑定成功", null);
    }

    private JsonObject jcbd(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        if (u == null) return fail("用户不存在");
        u.addProperty("openid", "");
        u.addProperty("bang", 0);
        return ok("解绑成功", null);
    }

    private JsonObject upload(StubServer.Upload file) {
        if (file == null || file.bytes.length == 0) return fail("请选择图片");
        String id = String.valueOf(nextUpload++), name = file.path.toLowerCase(Locale.ROOT), type = file.type;
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/uploads/" + LocalDate.now() + "/" + id + ext;
        if (!type.startsWith("image/")) {
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file.bytes));
            } catch (IOException e) {
                type = null;
            }
            if (type == null) type = "image/jpeg";
        }
        uploads.put(path.toLowerCase(Locale.ROOT), new StubServer.Upload(path, type, file.bytes));
        uploadIds.put(id, path);
        JsonObject r = ok("上传成功", obj("id", id, "pic", path));
        r.addProperty("id", id);
        r.addProperty("pic", path);
        return r;
    }

    private JsonObject editUser(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        if (u == null) return fail("用户不存在");
        String name = p.getOrDefault("username", "").trim(), sex = p.getOrDefault("sex", "");
        String icon = uploadIds.get(p.getOrDefault("icon", ""));  // icon is an upload id
        if (!name.isEmpty()) u.addProperty("username", name);
        if (sex.equals("1") || sex.equals("2")) u.addProperty("sex", Integer.parseInt(sex));
        if (icon != null) u.addProperty("icon", icon);
        return ok("修改成功", null);
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        String pwd = p.getOrDefault("password", "");
        if (u == null) return fail("用户不存在");
        if (!s(u, "password").equals(p.get("pwd"))) return fail("原密码错误");
        if (pwd.isEmpty()) return fail("请输入新密码");
        if (!pwd.equals(p.get("t_password"))) return fail("两次密码不一致");
        u.addProperty("password", pwd);
        return ok("修改成功", null);
    }

    private JsonObject info(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        if (u == null) return fail("用户不存在");
        JsonObject c = find(seed.getAsJsonArray("companies"), "id", s(u, "company"));
        return ok("", obj("id", u.get("id"), "username", u.get("username"), "mobile", u.get("mobile"),
                "dutyid", u.get("dutyid"), "sex", u.get("sex"), "icon", u.get("icon"), "company", c == null ? ""
                        : obj("title", c.get("title"), "begin", c.get("begin"), "beyond", c.get("beyond"), "mileage", c.get("mileage"))));
    }

    /** The login data of a user (LoginAty stores all of it). */
    private static JsonObject account(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String f : new String[]{"id", "mobile", "token", "dutyid", "username", "icon", "sex", "bang", "openid", "company"}) {
            d.add(f, u.get(f));
        }
        return d;
    }

    // ---- orders --------------------------------------------------------------------------------

    private JsonObject serveIndex(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        if (u == null) return fail("用户不存在");
        int[] count = new int[11];
        int done = 0;
        double money = 0;
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(s(u, "id"))) {
            int type = i(o, "type");
            count[type]++;
            if (type >= 5 && type <= 8) {   // rescue finished: counted as achieved, its price as money
                done++;
                money += Double.parseDouble(s(o, "price"));
            }
            list.add(row(o));
        }
        JsonArray subordinates = new JsonArray();
        for (JsonObject sub : users) {
            if (i(u, "dutyid") == 2 && i(sub, "leader") == i(u, "id")) {
                subordinates.add(obj("id", sub.get("id"), "icon", sub.get("icon"), "username", sub.get("username")));
            }
        }
        JsonObject data = obj("id", u.get("id"), "number", list.size(), "achieve", done,
                "price", String.format(Locale.ROOT, "%.2f", money));
        for (int st = 1; st <= 8; st++) data.addProperty(COUNTS[st - 1], count[st]);
        data.add("user_data", obj("dutyid", u.get("dutyid"), "username", u.get("username"), "icon", u.get("icon")));
        data.add("user", subordinates);
        data.add("list", list);
        return ok("", data);
    }

    private JsonObject statusList(Map<String, String> p) {
        JsonObject u = find(users, "id", p.get("uid"));
        if (u == null) return fail("用户不存在");
        String status = p.getOrDefault("status", "");
        long from = day(p.get("start_time"), Long.MIN_VALUE), to = day(p.get("finish_time"), Long.MAX_VALUE - 86400);
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(s(u, "id"))) {
            long t = o.get("create_time").getAsLong();
            if ((status.isEmpty() || status.equals(s(o, "type"))) && t >= from && t < to + 86400) list.add(row(o));
        }
        return ok("", list);
    }

    /** Start of the day "yyyy-MM-dd" (anything after the first 10 characters is ignored), in seconds. */
    private static long day(String date, long none) {
        if (date == null || date.trim().length() < 10) return none;
        return LocalDate.parse(date.trim().substring(0, 10)).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private JsonObject addNews(Map<String, String> p) {
        if (find(users, "id", p.get("uid")) == null) return fail("用户不存在");
        String price = p.getOrDefault("price_ys", ""), km = p.getOrDefault("dis", "");
        JsonArray pics = new JsonArray();
        for (String id : p.getOrDefault("imgarr", "").split(",")) {
            if (uploadIds.containsKey(id.trim())) pics.add(uploadIds.get(id.trim()));
        }
        JsonObject o = obj("id", nextOrder++, "uid", n(p.get("uid"), 0), "type", 1, "jyid", n(p.get("jyid"), 0),
                "typeid", n(p.get("typeid"), 0), "create_time", Instant.now().getEpochSecond(),
                "price", price.matches("\\d+(\\.\\d+)?") ? price : "0",
                "mileage", km.matches("\\d+(\\.\\d+)?") ? km : p.getOrDefault("distance", ""),
                "at", point(p.get("dimensionality"), p.get("longitude")),
                "to", point(p.get("mdd_dimensionality"), p.get("mdd_longitude")), "imgurl", pics);
        for (String k : new String[]{"site", "mdd_site", "license", "username", "mobile", "bao_number", "remark", "hot", "crane_price"}) {
            o.addProperty(k, p.getOrDefault(k, ""));
        }
        orders.add(o);
        return ok("添加成功", obj("id", o.get("id")));
    }

    private static double[] point(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject road(Map<String, String> p) {
        JsonObject o = find(orders, "id", p.get("id"));
        if (o == null) return fail("订单不存在");
        if (!o.has("trail")) return fail("暂无轨迹");
        JsonArray points = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("trail")) {
            points.add(obj("latitude", e.getAsJsonArray().get(0), "longitude", e.getAsJsonArray().get(1)));
        }
        return ok("", obj("id", o.get("id"), "content", GSON.toJson(points) + "|" + s(o, "km")));
    }

    private JsonObject reportInfo(Map<String, String> p) {
        JsonArray at = latest(p.get("uid"));   // uid is the order's rid: its driver
        if (at == null) return fail("暂无位置信息");
        return ok("", obj("dimensionality", at.get(0).getAsString(), "longitude", at.get(1).getAsString()));
    }

    /** A driver's latest reported position [lat, lng], or null. */
    private JsonArray latest(String driverId) {
        JsonObject d = find(seed.getAsJsonArray("drivers"), "id", driverId);
        JsonArray reports = d == null ? new JsonArray() : d.getAsJsonArray("reports");
        return reports.size() == 0 ? null : reports.get(reports.size() - 1).getAsJsonArray();
    }

    /** The user's orders, newest first. */
    private List<JsonObject> ordersOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) if (s(o, "uid").equals(uid)) out.add(o);
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        return out;
    }

    /** An order as the list adapters and OrderCaseAty read it. */
    private JsonObject row(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String f : new String[]{"id", "rid", "uid", "site", "qs_site", "mdd_site", "create_time", "price", "mileage",
                "license", "username", "mobile", "bao_number", "remark"}) {
            r.addProperty(f, s(o, f));
        }
        int type = i(o, "type");
        JsonObject driver = find(seed.getAsJsonArray("drivers"), "id", s(o, "rid"));
        r.addProperty("type", String.valueOf(type));
        r.addProperty("types", type >= 1 && type <= 8 ? STATUS[type] : "");   // refused (10): no text
        r.addProperty("jyid", title("cases", s(o, "jyid")));
        r.addProperty("typeid", title("tow_types", s(o, "typeid")));
        coords(r, "", o.get("at"));
        coords(r, "mdd_", o.get("to"));
        coords(r, "sjdxc_", o.get("from"));
        coords(r, "report_", latest(s(o, "rid")));
        r.add("driver_data", driver == null ? null : obj("username", driver.get("username"), "mobile", driver.get("mobile")));
        for (String f : new String[]{"imgurl", "xc_imgurl", "sg_imgurl", "mdd_imgurl"}) {
            r.add(f, o.has(f) ? o.get(f).deepCopy() : new JsonArray());
        }
        for (String f : new String[]{"driver_icon", "waiter_icon", "owner_icon"}) {   // unsigned: the placeholder
            r.addProperty(f, o.has(f) ? s(o, f) : s(seed, "sign_placeholder"));
        }
        return r;
    }

    private static void coords(JsonObject r, String prefix, JsonElement latLng) {
        boolean has = latLng != null && latLng.isJsonArray();
        r.addProperty(prefix + "dimensionality", has ? latLng.getAsJsonArray().get(0).getAsString() : "");
        r.addProperty(prefix + "longitude", has ? latLng.getAsJsonArray().get(1).getAsString() : "");
    }

    private String title(String list, String id) {
        return s(find(seed.getAsJsonArray(list), "id", id), "title");
    }

    // ---- messages, version, WeChat -------------------------------------------------------------

    private JsonObject message(Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages) if (s(m, "uid").equals(p.get("uid"))) mine.add(m);
        mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("create_time").getAsLong()).thenComparingInt(m -> i(m, "id")).reversed());
        int page = Math.max(1, n(p.get("page"), 1)), num = Math.max(1, n(p.get("num"), 10));
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * num; k < Math.min(mine.size(), page * num); k++) {
            JsonObject m = mine.get(k);
            list.add(obj("id", m.get("id"), "title", m.get("title"), "describe", m.get("describe"), "content", m.get("content"),
                    "create_time", m.get("create_time"), "see_status", m.get("see_status")));
        }
        JsonObject r = ok("", list);
        r.addProperty("id", mine.isEmpty() ? 0 : i(mine.get(0), "id"));   // the newest message
        return r;
    }

    private JsonObject messageShop(Map<String, String> p) {
        JsonObject m = find(messages, "id", p.get("id"));
        if (m == null || !s(m, "uid").equals(p.get("uid"))) return fail("消息不存在");
        m.addProperty("see_status", 1);
        JsonObject o = find(orders, "id", s(m, "order"));
        JsonObject d = obj("title", m.get("title"), "content", m.get("content"), "create_time", m.get("create_time"));
        if (o != null) {
            JsonObject driver = find(seed.getAsJsonArray("drivers"), "id", s(o, "rid"));
            d.addProperty("jytype", title("cases", s(o, "jyid")));
            d.addProperty("jyname", s(driver, "username"));
            d.addProperty("mobile", s(driver, "mobile"));
            for (String f : new String[]{"license", "mdd_site", "bao_number", "remark"}) d.addProperty(f, s(o, f));
            d.addProperty("name", s(o, "username"));
        }
        return ok("", d);
    }

    private JsonObject checkVersion(Map<String, String> p) {
        JsonObject newest = null;
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            if (newest == null || i(e.getAsJsonObject(), "code") > i(newest, "code")) newest = e.getAsJsonObject();
        }
        if (newest == null || n(p.get("vsersion_code"), 0) >= i(newest, "code")) return ok("已是最新版本", obj("code", "201"));
        return ok("有新版本", obj("code", "200", "version_code", newest.get("code"), "version_name", newest.get("name"),
                "file_url", newest.get("file_url")));
    }

    private JsonObject wxAccessToken(Map<String, String> p) {
        JsonObject account = find(seed.getAsJsonArray("wechat"), "code", p.get("code"));
        if (account == null) return obj("errcode", 40029, "errmsg", "invalid code");
        String token = "wxat-" + Long.toHexString(random.nextLong());
        wxTokens.put(token, s(account, "openid"));
        return obj("access_token", token, "expires_in", 7200, "refresh_token", "wxrt-" + Long.toHexString(random.nextLong()),
                "openid", account.get("openid"), "scope", "snsapi_userinfo");
    }

    private JsonObject wxUserInfo(Map<String, String> p) {
        String openid = wxTokens.get(String.valueOf(p.get("access_token")));
        if (openid == null || !openid.equals(p.get("openid"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        JsonObject account = find(seed.getAsJsonArray("wechat"), "openid", openid);
        return obj("openid", openid, "nickname", account.get("nickname"), "sex", 0, "headimgurl", "");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private List<JsonObject> rows(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static int maxId(List<JsonObject> rows) {
        int max = 0;
        for (JsonObject o : rows) max = Math.max(max, i(o, "id"));
        return max;
    }

    private static JsonObject find(Iterable<? extends JsonElement> rows, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : rows) {
            if (value.equals(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        return n(s(o, k), 0);
    }

    private static int n(String v, int none) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return none;
        }
    }

    /** A JSON object from key, value pairs (values: JSON elements, strings, numbers, arrays or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonObject reply(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static JsonObject ok(String msg, Object data) {
        return reply(200, msg.isEmpty() ? "请求成功" : msg, data);
    }

    private static JsonObject fail(String msg) {
        return reply(0, msg, null);
    }
}
