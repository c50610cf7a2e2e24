// Stand-in for the rescue backend's and WeChat OAuth's answers (servers that can't be had here):
// the in-memory state seeded from stubserver/seed.json and the rules of every path the app calls
// (accounts, orders, messages, uploads, version check, WeChat sign-in). StubServer carries the
// requests to it.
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

/**
 * Answers each request through the synchronized answer method, which picks a handler by the
 * lower-cased path and lets it read or change lists of JSON rows loaded from seed.json when the
 * Backend is built; StubServer's reset swaps in a fresh instance. The rescue paths share one
 * envelope built by reply, with code 200 and a message on success and code 0 on failure (202 when
 * a WeChat sign-in has no phone), while the two WeChat paths return bare objects. A code from
 * sendCode must come before forget or bindMobile, and an upload's id must exist before editUser or
 * addNews can name it. Rows are looked up by comparing a field's text with the parameter, so ids
 * match as strings.
 */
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
    private final List<JsonObject> users;
    private final List<JsonObject> orders;
    private final List<JsonObject> messages;
    private int nextUser;
    private int nextOrder;
    private int nextUpload = 5001;

    /** Fresh state read from the seed. */
    Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = seedRows("users");
        orders = seedRows("orders");
        messages = seedRows("messages");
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
    synchronized JsonObject answer(String key, Map<String, String> params, StubServer.Upload file, String token) {
        switch (key) {
            case "app/public/login": return login(params);
            case "app/public/yzm": return sendCode(params);
            case "app/public/forget": return forget(params);
            case "app/public/three": return weChatLogin(params);
            case "app/public/bangmobile": return bindMobile(params);
            case "app/public/verify_bang": return bindWeChat(params, token);
            case "app/public/jcbd": return unbindWeChat(params);
            case "app/public/uploads": return upload(file);
            case "app/user/edit_user": return editUser(params);
            case "app/user/forget": return changePassword(params);
            case "app/news/serve_index": return serveIndex(params);
            case "app/news/status_list": return statusList(params);
            case "app/news/add_news": return addNews(params);
            case "app/news/type_list": return ok("", seed.get("tow_types"));
            case "app/news/case_list": return ok("", seed.get("cases"));
            case "app/news/message": return messageList(params);
            case "app/news/message_shop": return messageDetail(params);
            case "app/report/get_road": return trail(params);
            case "app/report/reportinfo": return reportInfo(params);
            case "app/report/info": return profile(params);
            case "app/version/checkversion": return checkVersion(params);
            case "sns/oauth2/access_token": return wxAccessToken(params);
            case "sns/userinfo": return wxUserInfo(params);
            default: return null;
        }
    }

    // ---- accounts ------------------------------------------------------------------------------

    private JsonObject login(Map<String, String> params) {
        JsonObject user = find(users, "mobile", params.get("mobile"));
        if (user == null || text(user, "password").isEmpty() || !text(user, "password").equals(params.get("password"))) {
            return fail("账号或密码错误");
        }
        return ok("登录成功", account(user));
    }

    private JsonObject sendCode(Map<String, String> params) {
        String mobile = params.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        // u_type 2 asks for a code to bind a new phone; otherwise the phone must have an account.
        boolean known = find(users, "mobile", mobile) != null;
        boolean binding = "2".equals(params.get("u_type"));
        if (binding && known) {
            return fail("该手机号已注册");
        }
        if (!binding && !known) {
            return fail("该手机号未注册");
        }
        int digits = 4 + random.nextInt(3);
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        codes.put(mobile, code);
        System.out.println("[stub] verification code for " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(codes.get(mobile));
    }

    private JsonObject forget(Map<String, String> params) {
        String mobile = params.get("mobile");
        String password = params.getOrDefault("password", "");
        JsonObject user = find(users, "mobile", mobile);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!codeMatches(mobile, params.get("yzm"))) {
            return fail("验证码错误");
        }
        if (password.isEmpty()) {
            return fail("请输入密码");
        }
        if (!password.equals(params.get("t_password"))) {
            return fail("两次密码不一致");
        }
        user.addProperty("password", password);
        codes.remove(mobile);
        return ok("密码已重置", null);
    }

    private JsonObject weChatLogin(Map<String, String> params) {
        JsonObject user = find(users, "openid", params.get("tel_unique"));
        if (user == null || text(user, "mobile").isEmpty()) {
            return reply(202, "请先绑定手机号", null);
        }
        JsonObject data = account(user);
        data.addProperty("no_pwd", text(user, "password"));
        return ok("登录成功", data);
    }

    /** Gives the WeChat account (known without a phone, or new) this phone and the first password. */
    private JsonObject bindMobile(Map<String, String> params) {
        String openid = params.getOrDefault("tel_unique", "");
        String mobile = params.get("mobile");
        if (openid.isEmpty()) {
            return fail("缺少微信信息");
        }
        if (!codeMatches(mobile, params.get("yzm"))) {
            return fail("验证码错误");
        }
        if (find(users, "mobile", mobile) != null) {
            return fail("该手机号已注册");
        }
        JsonObject user = find(users, "openid", openid);
        if (user == null) {
            int id = nextUser++;
            String nickname = params.getOrDefault("nickname", "");
            user = json("id", id, "token", "tk-" + id + "-" + Long.toHexString(random.nextLong()), "dutyid", 1,
                    "username", nickname.isEmpty() ? "微信用户" : nickname, "icon", "/uploads/seed/icon-default.png",
                    "sex", 0, "openid", openid, "company", 0, "leader", 0);
            users.add(user);
        }
        user.addProperty("mobile", mobile);
        user.addProperty("password", "123456");
        user.addProperty("bang", 1);
        codes.remove(mobile);
        return ok("绑定成功", json("id", number(user, "id"), "mobile", mobile));
    }

    private JsonObject bindWeChat(Map<String, String> params, String token) {
        JsonObject user = find(users, "id", params.get("uid"));
        String openid = params.getOrDefault("openid", "");
        if (user == null) {
            return fail("用户不存在");
        }
        if (token == null || !token.equals(text(user, "token"))) {
            return fail("登录已失效，请重新登录");
        }
        if (openid.isEmpty()) {
            return fail("缺少微信信息");
        }
        JsonObject other = find(users, "openid", openid);
        if (other != null && other != user) {
            return fail("该微信已绑定其他账号");
        }
        user.addProperty("openid", openid);
        user.addProperty("bang", 1);
        return ok("绑定成功", null);
    }

    private JsonObject unbindWeChat(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        user.addProperty("openid", "");
        user.addProperty("bang", 0);
        return ok("解绑成功", null);
    }

    private JsonObject upload(StubServer.Upload file) {
        if (file == null || file.bytes.length == 0) {
            return fail("请选择图片");
        }
        String id = String.valueOf(nextUpload++);
        String name = file.path.toLowerCase(Locale.ROOT);
        String type = file.type;
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/uploads/" + LocalDate.now() + "/" + id + ext;
        if (!type.startsWith("image/")) {
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file.bytes));
            } catch (IOException e) {
                type = null;
            }
            if (type == null) {
                type = "image/jpeg";
            }
        }
        uploads.put(path.toLowerCase(Locale.ROOT), new StubServer.Upload(path, type, file.bytes));
        uploadIds.put(id, path);
        JsonObject reply = ok("上传成功", json("id", id, "pic", path));
        reply.addProperty("id", id);
        reply.addProperty("pic", path);
        return reply;
    }

    private JsonObject editUser(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        String name = params.getOrDefault("username", "").trim();
        String sex = params.getOrDefault("sex", "");
        String icon = uploadIds.get(params.getOrDefault("icon", ""));  // icon is an upload id
        if (!name.isEmpty()) {
            user.addProperty("username", name);
        }
        if (sex.equals("1") || sex.equals("2")) {
            user.addProperty("sex", Integer.parseInt(sex));
        }
        if (icon != null) {
            user.addProperty("icon", icon);
        }
        return ok("修改成功", null);
    }

    private JsonObject changePassword(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        String password = params.getOrDefault("password", "");
        if (user == null) {
            return fail("用户不存在");
        }
        if (!text(user, "password").equals(params.get("pwd"))) {
            return fail("原密码错误");
        }
        if (password.isEmpty()) {
            return fail("请输入新密码");
        }
        if (!password.equals(params.get("t_password"))) {
            return fail("两次密码不一致");
        }
        user.addProperty("password", password);
        return ok("修改成功", null);
    }

    private JsonObject profile(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject company = find(seed.getAsJsonArray("companies"), "id", text(user, "company"));
        return ok("", json("id", user.get("id"), "username", user.get("username"), "mobile", user.get("mobile"),
                "dutyid", user.get("dutyid"), "sex", user.get("sex"), "icon", user.get("icon"), "company", company == null ? ""
                        : json("title", company.get("title"), "begin", company.get("begin"), "beyond", company.get("beyond"),
                                "mileage", company.get("mileage"))));
    }

    /** The login data of a user (LoginAty stores all of it). */
    private static JsonObject account(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String field : new String[]{"id", "mobile", "token", "dutyid", "username", "icon", "sex", "bang", "openid", "company"}) {
            data.add(field, user.get(field));
        }
        return data;
    }

    // ---- orders --------------------------------------------------------------------------------

    private JsonObject serveIndex(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        int[] count = new int[11];
        int achieved = 0;
        double money = 0;
        JsonArray list = new JsonArray();
        for (JsonObject order : ordersOf(text(user, "id"))) {
            int type = number(order, "type");
            count[type]++;
            if (type >= 5 && type <= 8) {   // rescue finished: counted as achieved, its price as money
                achieved++;
                money += Double.parseDouble(text(order, "price"));
            }
            list.add(orderRow(order));
        }
        JsonArray subordinates = new JsonArray();
        for (JsonObject subordinate : users) {
            if (number(user, "dutyid") == 2 && number(subordinate, "leader") == number(user, "id")) {
                subordinates.add(json("id", subordinate.get("id"), "icon", subordinate.get("icon"),
                        "username", subordinate.get("username")));
            }
        }
        JsonObject data = json("id", user.get("id"), "number", list.size(), "achieve", achieved,
                "price", String.format(Locale.ROOT, "%.2f", money));
        for (int status = 1; status <= 8; status++) {
            data.addProperty(COUNTS[status - 1], count[status]);
        }
        data.add("user_data", json("dutyid", user.get("dutyid"), "username", user.get("username"), "icon", user.get("icon")));
        data.add("user", subordinates);
        data.add("list", list);
        return ok("", data);
    }

    private JsonObject statusList(Map<String, String> params) {
        JsonObject user = find(users, "id", params.get("uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        String status = params.getOrDefault("status", "");
        long from = startOfDay(params.get("start_time"), Long.MIN_VALUE);
        long to = startOfDay(params.get("finish_time"), Long.MAX_VALUE - 86400);
        JsonArray list = new JsonArray();
        for (JsonObject order : ordersOf(text(user, "id"))) {
            long created = order.get("create_time").getAsLong();
            if ((status.isEmpty() || status.equals(text(order, "type"))) && created >= from && created < to + 86400) {
                list.add(orderRow(order));
            }
        }
        return ok("", list);
    }

    /** Start of the day "yyyy-MM-dd" (anything after the first 10 characters is ignored), in seconds. */
    private static long startOfDay(String date, long none) {
        if (date == null || date.trim().length() < 10) {
            return none;
        }
        return LocalDate.parse(date.trim().substring(0, 10)).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private JsonObject addNews(Map<String, String> params) {
        if (find(users, "id", params.get("uid")) == null) {
            return fail("用户不存在");
        }
        String price = params.getOrDefault("price_ys", "");
        String km = params.getOrDefault("dis", "");
        JsonArray pics = new JsonArray();
        for (String id : params.getOrDefault("imgarr", "").split(",")) {
            if (uploadIds.containsKey(id.trim())) {
                pics.add(uploadIds.get(id.trim()));
            }
        }
        JsonObject order = json("id", nextOrder++, "uid", toInt(params.get("uid"), 0), "type", 1,
                "jyid", toInt(params.get("jyid"), 0), "typeid", toInt(params.get("typeid"), 0),
                "create_time", Instant.now().getEpochSecond(), "price", price.matches("\\d+(\\.\\d+)?") ? price : "0",
                "mileage", km.matches("\\d+(\\.\\d+)?") ? km : params.getOrDefault("distance", ""),
                "at", latLng(params.get("dimensionality"), params.get("longitude")),
                "to", latLng(params.get("mdd_dimensionality"), params.get("mdd_longitude")), "imgurl", pics);
        for (String field : new String[]{"site", "mdd_site", "license", "username", "mobile", "bao_number", "remark", "hot", "crane_price"}) {
            order.addProperty(field, params.getOrDefault(field, ""));
        }
        orders.add(order);
        return ok("添加成功", json("id", order.get("id")));
    }

    private static double[] latLng(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject trail(Map<String, String> params) {
        JsonObject order = find(orders, "id", params.get("id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (!order.has("trail")) {
            return fail("暂无轨迹");
        }
        JsonArray points = new JsonArray();
        for (JsonElement point : order.getAsJsonArray("trail")) {
            points.add(json("latitude", point.getAsJsonArray().get(0), "longitude", point.getAsJsonArray().get(1)));
        }
        return ok("", json("id", order.get("id"), "content", GSON.toJson(points) + "|" + text(order, "km")));
    }

    private JsonObject reportInfo(Map<String, String> params) {
        JsonArray at = latestPosition(params.get("uid"));   // uid is the order's rid: its driver
        if (at == null) {
            return fail("暂无位置信息");
        }
        return ok("", json("dimensionality", at.get(0).getAsString(), "longitude", at.get(1).getAsString()));
    }

    /** A driver's latest reported position [lat, lng], or null. */
    private JsonArray latestPosition(String driverId) {
        JsonObject driver = find(seed.getAsJsonArray("drivers"), "id", driverId);
        JsonArray reports = driver == null ? new JsonArray() : driver.getAsJsonArray("reports");
        return reports.size() == 0 ? null : reports.get(reports.size() - 1).getAsJsonArray();
    }

    /** The user's orders, newest first. */
    private List<JsonObject> ordersOf(String uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders) {
            if (text(order, "uid").equals(uid)) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject order) -> order.get("create_time").getAsLong()).reversed());
        return found;
    }

    /** An order as the list adapters and OrderCaseAty read it. */
    private JsonObject orderRow(JsonObject order) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "rid", "uid", "site", "qs_site", "mdd_site", "create_time", "price", "mileage",
                "license", "username", "mobile", "bao_number", "remark"}) {
            row.addProperty(field, text(order, field));
        }
        int type = number(order, "type");
        JsonObject driver = find(seed.getAsJsonArray("drivers"), "id", text(order, "rid"));
        row.addProperty("type", String.valueOf(type));
        row.addProperty("types", type >= 1 && type <= 8 ? STATUS[type] : "");   // refused (10): no text
        row.addProperty("jyid", title("cases", text(order, "jyid")));
        row.addProperty("typeid", title("tow_types", text(order, "typeid")));
        addCoordinates(row, "", order.get("at"));
        addCoordinates(row, "mdd_", order.get("to"));
        addCoordinates(row, "sjdxc_", order.get("from"));
        addCoordinates(row, "report_", latestPosition(text(order, "rid")));
        row.add("driver_data", driver == null ? null : json("username", driver.get("username"), "mobile", driver.get("mobile")));
        for (String field : new String[]{"imgurl", "xc_imgurl", "sg_imgurl", "mdd_imgurl"}) {
            row.add(field, order.has(field) ? order.get(field).deepCopy() : new JsonArray());
        }
        for (String field : new String[]{"driver_icon", "waiter_icon", "owner_icon"}) {   // unsigned: the placeholder
            row.addProperty(field, order.has(field) ? text(order, field) : text(seed, "sign_placeholder"));
        }
        return row;
    }

    private static void addCoordinates(JsonObject row, String prefix, JsonElement latLng) {
        boolean has = latLng != null && latLng.isJsonArray();
        row.addProperty(prefix + "dimensionality", has ? latLng.getAsJsonArray().get(0).getAsString() : "");
        row.addProperty(prefix + "longitude", has ? latLng.getAsJsonArray().get(1).getAsString() : "");
    }

    private String title(String list, String id) {
        return text(find(seed.getAsJsonArray(list), "id", id), "title");
    }

    // ---- messages, version, WeChat -------------------------------------------------------------

    private JsonObject messageList(Map<String, String> params) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject message : messages) {
            if (text(message, "uid").equals(params.get("uid"))) {
                mine.add(message);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject message) -> message.get("create_time").getAsLong())
                .thenComparingInt(message -> number(message, "id")).reversed());
        int page = Math.max(1, toInt(params.get("page"), 1));
        int perPage = Math.max(1, toInt(params.get("num"), 10));
        JsonArray list = new JsonArray();
        for (int index = (page - 1) * perPage; index < Math.min(mine.size(), page * perPage); index++) {
            JsonObject message = mine.get(index);
            list.add(json("id", message.get("id"), "title", message.get("title"), "describe", message.get("describe"),
                    "content", message.get("content"), "create_time", message.get("create_time"),
                    "see_status", message.get("see_status")));
        }
        JsonObject reply = ok("", list);
        reply.addProperty("id", mine.isEmpty() ? 0 : number(mine.get(0), "id"));   // the newest message
        return reply;
    }

    private JsonObject messageDetail(Map<String, String> params) {
        JsonObject message = find(messages, "id", params.get("id"));
        if (message == null || !text(message, "uid").equals(params.get("uid"))) {
            return fail("消息不存在");
        }
        message.addProperty("see_status", 1);
        JsonObject order = find(orders, "id", text(message, "order"));
        JsonObject data = json("title", message.get("title"), "content", message.get("content"),
                "create_time", message.get("create_time"));
        if (order != null) {
            JsonObject driver = find(seed.getAsJsonArray("drivers"), "id", text(order, "rid"));
            data.addProperty("jytype", title("cases", text(order, "jyid")));
            data.addProperty("jyname", text(driver, "username"));
            data.addProperty("mobile", text(driver, "mobile"));
            for (String field : new String[]{"license", "mdd_site", "bao_number", "remark"}) {
                data.addProperty(field, text(order, field));
            }
            data.addProperty("name", text(order, "username"));
        }
        return ok("", data);
    }

    private JsonObject checkVersion(Map<String, String> params) {
        JsonObject newest = null;
        for (JsonElement version : seed.getAsJsonArray("versions")) {
            if (newest == null || number(version.getAsJsonObject(), "code") > number(newest, "code")) {
                newest = version.getAsJsonObject();
            }
        }
        if (newest == null || toInt(params.get("vsersion_code"), 0) >= number(newest, "code")) {
            return ok("已是最新版本", json("code", "201"));
        }
        return ok("有新版本", json("code", "200", "version_code", newest.get("code"), "version_name", newest.get("name"),
                "file_url", newest.get("file_url")));
    }

    private JsonObject wxAccessToken(Map<String, String> params) {
        // Here a seeded code can be exchanged any number of times and never expires, unlike
        // WeChat, where an OAuth code works once and expires after a few minutes.
        JsonObject account = find(seed.getAsJsonArray("wechat"), "code", params.get("code"));
        if (account == null) {
            return json("errcode", 40029, "errmsg", "invalid code");
        }
        String token = "wxat-" + Long.toHexString(random.nextLong());
        // Tokens stay in wxTokens until the Backend is reset, so a token keeps working past the
        // expires_in of 7200 seconds it reports; WeChat rejects an access token after that time.
        wxTokens.put(token, text(account, "openid"));
        // The refresh_token is random and is never stored, and the switch in answer has no refresh
        // path, whereas WeChat accepts a refresh token to renew an expired access token.
        return json("access_token", token, "expires_in", 7200, "refresh_token", "wxrt-" + Long.toHexString(random.nextLong()),
                "openid", account.get("openid"), "scope", "snsapi_userinfo");
    }

    private JsonObject wxUserInfo(Map<String, String> params) {
        String openid = wxTokens.get(String.valueOf(params.get("access_token")));
        if (openid == null || !openid.equals(params.get("openid"))) {
            return json("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        JsonObject account = find(seed.getAsJsonArray("wechat"), "openid", openid);
        return json("openid", openid, "nickname", account.get("nickname"), "sex", 0, "headimgurl", "");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private List<JsonObject> seedRows(String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray(key)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static int maxId(List<JsonObject> rows) {
        int max = 0;
        for (JsonObject row : rows) {
            max = Math.max(max, number(row, "id"));
        }
        return max;
    }

    private static JsonObject find(Iterable<? extends JsonElement> rows, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement row : rows) {
            if (value.equals(text(row.getAsJsonObject(), field))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int number(JsonObject row, String key) {
        return toInt(text(row, key), 0);
    }

    private static int toInt(String value, int none) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return none;
        }
    }

    /** A JSON object from key, value pairs (values: JSON elements, strings, numbers, arrays or null). */
    static JsonObject json(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            object.add((String) keysAndValues[index], GSON.toJsonTree(keysAndValues[index + 1]));
        }
        return object;
    }

    static JsonObject reply(int code, String msg, Object data) {
        return json("code", code, "msg", msg, "data", data);
    }

    private static JsonObject ok(String msg, Object data) {
        return reply(200, msg.isEmpty() ? "请求成功" : msg, data);
    }

    private static JsonObject fail(String msg) {
        return reply(0, msg, null);
    }
}
