/*
 * Each request is parsed, routed by the first path segment after userapp/json/ to one synchronized
 * handler, and answered from in-memory maps. No call leaves this process, so SMS codes and WeChat
 * prepay ids are made here, not by an SMS gateway or WeChat Pay.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's back end (userapp/json/...): a small HTTP server with its state in memory and its
 * catalogue in catalogue.json beside this class. It answers any host, so the app reaches it through the JVM
 * proxy setting (http.proxyHost/http.proxyPort). Replies are {"code":"1000001","data":...} or a refusal code
 * from Constant.ERROR_TIP. Its SMS gateway stand-in prints each code and keeps the last one of each phone.
 */
public class StubServer {
    public static final String OK = "1000001";
    /** Length of a test drive: an order holds its car for this many minutes. */
    public static final int DRIVE_MINUTES = 60;

    public final JSONObject catalogue;
    public final String base;
    /** Latest version answered by editionupgrading (tests may change it). */
    public JSONObject version;
    /** Prizes of the shake, drawn in order while their count lasts. */
    public final JSONArray prizes;
    public boolean shakeOpen = true;
    public long smsIntervalMs = 60 * 1000L;
    public long codeTtlMs = 5 * 60 * 1000L;

    // 状态：手机号 -> 用户记录
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    public final Map<String, String> tokens = new HashMap<String, String>(); // token -> phone
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    public final List<JSONObject> votes = new ArrayList<JSONObject>();
    public final Map<String, Integer> hots = new HashMap<String, Integer>(); // testDriveTypeId -> hot
    public final List<JSONObject> bindings = new ArrayList<JSONObject>();
    public final List<JSONObject> filelogs = new ArrayList<JSONObject>();
    public final List<JSONObject> uploads = new ArrayList<JSONObject>();
    public final List<JSONObject> prepays = new ArrayList<JSONObject>();
    public final Map<String, JSONObject> draws = new HashMap<String, JSONObject>(); // phone -> prize drawn
    public final List<String> recommendedCodes = new ArrayList<String>();
    /** One-shot replies by endpoint (first path segment), sent as given instead of its own: a test's malformed reply. */
    public final Map<String, String> cannedReplies = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // phone -> {code, millis}
    private final Random random = new Random();
    private int nextId = 1000;
    private HttpServer http;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            base = catalogue.getString("base");
            version = catalogue.getJSONObject("version");
            prizes = catalogue.getJSONArray("prizes");
            JSONArray models = catalogue.getJSONArray("models");
            for (int i = 0; i < models.length(); i++) {
                hots.put(models.getJSONObject(i).getString("testDriveTypeId"), models.getJSONObject(i).optInt("hot"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    /** Starts on the port (0 = any free port) and returns the bound port. */
    public int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on port " + port);
    }

    // ---------------------------------------------------------------- Java API for tests

    /** The SMS gateway stand-in: the last code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    /** Sends a code as leaguercode does, without the one-minute limit. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[stub sms] " + phone + " code " + code);
        return code;
    }

    /** Registers the phone (or returns its record when it is already registered). */
    public synchronized JSONObject register(String phone, String password, String cityId) {
        JSONObject u = users.get(phone);
        if (u == null) {
            u = new JSONObject();
            put(u, "id", newId(), "loginName", phone, "password", password == null ? "" : password,
                    "cityid", cityId == null ? "" : cityId, "nickname", "",
                    "sex", 0, "realName", "", "cardNumber", "", "varifyCard", "1", "varifyLicense", "1",
                    "headId", "", "cardfrontId", "", "cardbackId", "", "drivelicenseId", "", "headts", "");
            users.put(phone, u);
        }
        return u;
    }

    /** Logs the registered phone in: a new token; returns the login reply's data (the user with its token). */
    public synchronized JSONObject login(String phone) {
        String token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, phone);
        return userJson(users.get(phone), token);
    }

    /** What leaguerdetail answers for this phone. */
    public synchronized JSONObject detail(String phone) {
        JSONObject u = users.get(phone);
        JSONObject d = new JSONObject();
        for (String k : new String[] {"loginName", "cardfrontId", "drivelicenseId", "headId", "cardbackId",
                "cardNumber", "realName", "varifyCard", "varifyLicense", "headts"}) {
            put(d, k, u.opt(k));
        }
        return d;
    }

    public synchronized String phoneOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized byte[] uploadBytes(String id) {
        return files.get(id);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
    }

    private void exchange(HttpExchange ex) throws java.io.IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<String, String>();
            Map<String, byte[]> f = new LinkedHashMap<String, byte[]>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            parseForm(rawQuery, p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, ct, p, f);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getRawPath();
            int i = path.indexOf("/userapp/json/");
            path = i < 0 ? "" : path.substring(i + "/userapp/json/".length()).replaceAll("^/+", "");
            r = handle(ex.getRequestMethod(), path, p, f);
        } catch (Exception e) {
            e.printStackTrace();
            r = json("1000003", null);
            r.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private synchronized Reply handle(String method, String path, Map<String, String> p, Map<String, byte[]> f)
            throws Exception {
        String[] seg = path.split("/");
        for (int k = 0; k < seg.length; k++) {
            seg[k] = URLDecoder.decode(seg[k].replace("+", "%2B"), "UTF-8");
        }
        String canned = cannedReplies.remove(seg[0]);
        if (canned != null) {
            Reply r = new Reply();
            r.body = canned.getBytes(StandardCharsets.UTF_8);
            return r;
        }
        String phone = phoneOf(p.get("token"));
        switch (seg[0]) {
        // ---- catalogue
        case "ads":
            return ok(catalogue.getJSONArray("ads"));
        case "adimage":
        case "img":
            return image(solidPng(path));
        case "apk":
            Reply apk = new Reply();
            apk.type = "application/vnd.android.package-archive";
            apk.body = "stub apk".getBytes(StandardCharsets.UTF_8);
            return apk;
        case "geocoding":
            return geocoding(p);
        case "areas": {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("cities")) {
                if (!"1".equals(p.get("isshow")) || "1".equals(c.getString("isshow"))) {
                    out.put(copy(c, "id", "name", "pinyin", "lat", "lon"));
                }
            }
            return ok(out);
        }
        case "brands":
            return ok(catalogue.getJSONArray("brands"));
        case "testdrivetypes":
            return models(p);
        case "testdriverstatss": {
            JSONArray out = new JSONArray();
            for (String id : p.getOrDefault("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    out.put(put(new JSONObject(), "id", id, "hot", hots.getOrDefault(id, 0) + ";"
                            + (bookable(id, p.get("cityid")) ? "1" : "0")));
                }
            }
            return ok(out);
        }
        case "testdriverstats":
            hots.merge(p.getOrDefault("tsdrtpid", ""), 1, Integer::sum);
            return ok("");
        case "tstags":
            return phone == null ? fail("1000004") : ok(catalogue.getJSONArray("tags"));
        case "resinfos": {
            JSONArray out = new JSONArray();
            for (JSONObject e : list("eateries")) {
                if (e.getString("cityId").equals(p.get("cityid"))) {
                    out.put(copy(e, "id", "name", "address", "lat", "lon"));
                }
            }
            return ok(out);
        }
        case "editionupgrading":
            return ok(version);
        case "dstxs":
            return ok(new JSONArray());
        // ---- account
        case "leaguercode":
            return smsCode(p.get("phonenum"));
        case "agentinfo": {
            String refused = checkCode(p.get("phonenum"), p.get("smscode"));
            if (refused != null) {
                return fail(refused);
            }
            JSONObject u = users.get(p.get("phonenum"));
            return ok(put(new JSONObject(), "userid", u == null ? "" : u.getString("id")));
        }
        case "leaguer":
            if (seg.length >= 4 && "check".equals(seg[1])) {
                return login(seg[2], seg[3], p.get("pwdtype"));
            }
            if (phone == null) {
                return fail("1000004");
            }
            if ("POST".equals(method)) {
                updateUser(users.get(phone), p);
            }
            return ok(userJson(users.get(phone), p.get("token")));
        case "registerleaguer": {
            String ph = p.getOrDefault("phonenum", "");
            if (users.containsKey(ph)) {
                return fail("1001006");
            }
            String refused = checkCode(ph, p.get("smscode"));
            if (refused != null) {
                return fail(refused);
            }
            register(ph, p.get("password"), p.get("cityid"));
            return ok(login(ph));
        }
        case "code": {
            String code = p.getOrDefault("recommendedcode", "");
            for (JSONObject u : users.values()) {
                if (code.equals(u.getString("loginName")) || code.equals(u.getString("id"))) {
                    recommendedCodes.add(code);
                    return ok(new JSONArray());
                }
            }
            return fail("1000002");
        }
        case "tokenexpire":
            return phone == null ? fail("1000004") : ok("");
        case "leaguerdetail":
            return phone == null ? fail("1000004") : ok(detail(phone));
        case "leaguerqrcode":
            return phone == null ? fail("1000004") : ok(base + "qrimage/" + users.get(phone).getString("id") + ".png");
        case "qrimage":
            return image(qrPng(qrText(seg.length > 1 ? seg[1].replace(".png", "") : "")));
        case "userresource":
            if (phone == null) {
                return fail("1000004");
            }
            return seg.length > 1 && files.containsKey(seg[1]) ? ok(base + "file/" + seg[1]) : fail("1000002");
        case "file": {
            byte[] b = seg.length > 1 ? files.get(seg[1]) : null;
            return b == null ? notFound() : image(b);
        }
        case "leaguerimg":
        case "leaguerhead":
        case "audiofile":
            return upload(seg[0], phone, p, f);
        case "leaguername": {
            if (phone == null) {
                return fail("1000004");
            }
            JSONObject u = users.get(phone);
            put(u, "realName", p.getOrDefault("personname", ""), "cardNumber", p.getOrDefault("idcode", ""));
            checkCard(u);
            return ok("");
        }
        // ---- booking
        case "reinfo": {
            if (phone == null) {
                return fail("1000004");
            }
            return ok(String.valueOf(cars(p.get("carmodelid"), p.get("cityid"), null, null).size()));
        }
        case "colorsorpowers":
            return phone == null ? fail("1000004") : colorsOrPowers(p);
        case "carreserveinfo":
            return phone == null ? fail("1000004") : carInfo(p);
        case "car": {
            if (phone == null) {
                return fail("1000004");
            }
            JSONObject car = find("cars", "id", p.get("carid"));
            return car == null ? fail("1003005") : ok(carJson(car));
        }
        case "cartimes": {
            if (phone == null) {
                return fail("1000004");
            }
            JSONArray out = new JSONArray();
            Calendar c = Calendar.getInstance();
            for (int d = 0; d < 7; d++) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                out.put(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            }
            return ok(out);
        }
        case "usertestdriveinfos":
            return phone == null ? fail("1000004") : takenTimes(p);
        case "usertestdriverinfo":
            return phone == null ? fail("1000004") : order(phone, p);
        case "votereserve": {
            if (phone == null) {
                return fail("1000004");
            }
            String type = p.getOrDefault("testDriverTypeId", "");
            for (JSONObject v : votes) {
                if (v.getString("phone").equals(phone) && v.getString("testDriverTypeId").equals(type)) {
                    return fail("1004012");
                }
            }
            votes.add(put(new JSONObject(), "phone", phone, "testDriverTypeId", type,
                    "cityId", p.getOrDefault("cityId", ""), "carTypeId", p.getOrDefault("carTypeId", "")));
            hots.merge(type, 1, Integer::sum);
            return ok("");
        }
        case "usertestdriveinfo": {
            // usertestdriveinfo/ds/<orderid>: 打赏的预付单
            if (phone == null) {
                return fail("1000004");
            }
            double fee;
            try {
                fee = Double.parseDouble(p.getOrDefault("totalfee", ""));
            } catch (NumberFormatException e) {
                fee = 0;
            }
            if (seg.length < 3 || fee <= 0) {
                return fail("1000002");
            }
            String prepayId = "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            prepays.add(put(new JSONObject(), "orderid", seg[2], "phone", phone, "totalfee", p.get("totalfee"),
                    "prepay_id", prepayId));
            return ok(put(new JSONObject(), "prepay_id", prepayId));
        }
        // ---- push, log, shake
        case "appuserbindinfo": {
            JSONObject b = new JSONObject(URLDecoder.decode(p.getOrDefault("body", ""), "UTF-8"));
            b.put("phone", b.optString("phonenum"));
            bindings.add(b);
            return ok("");
        }
        case "filelog": {
            JSONObject log = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                log.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, byte[]> e : f.entrySet()) {
                log.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
            filelogs.add(log);
            return ok("");
        }
        case "ckisexistluckjoyevent": {
            if (phone == null) {
                return fail("1000004");
            }
            if (!shakeOpen) {
                return fail("1006004");
            }
            JSONObject d = draws.get(phone);
            return ok(d != null && d.getBoolean("win") ? prizePage(d, p.get("token")) : "");
        }
        case "event":
            // event/<token>/shake
            return shake(seg.length > 1 ? phoneOf(seg[1]) : null, seg.length > 1 ? seg[1] : "");
        default:
            return notFound();
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Reply geocoding(Map<String, String> p) throws JSONException {
        double lon, lat;
        try {
            lon = Double.parseDouble(p.getOrDefault("longitude", ""));
            lat = Double.parseDouble(p.getOrDefault("latitude", ""));
        } catch (NumberFormatException e) {
            return fail("1000002");
        }
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject c : list("cities")) {
            double d = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lon") - lon, 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return ok(copy(best, "id", "name"));
    }

    private Reply models(Map<String, String> p) throws JSONException {
        String brandId = p.get("brandId");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject m : list("models")) {
            if (brandId == null || brandId.isEmpty() || m.getString("brandId").equals(brandId)) {
                all.add(m);
            }
        }
        int size = parseInt(p.get("pageSize"), 10), page = parseInt(p.get("pageNum"), 0);
        JSONArray out = new JSONArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            out.put(copy(all.get(i), "carModelId", "carModel", "smallImgUrl", "testDriveTypeId"));
        }
        return out.length() == 0 ? fail("0000000") : ok(out);
    }

    private Reply smsCode(String phone) {
        if (phone == null || phone.isEmpty()) {
            return fail("1000002");
        }
        String[] last = smsCodes.get(phone);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < smsIntervalMs) {
            return fail("1005002");
        }
        sendSmsCode(phone);
        return ok("");
    }

    /** null when the code is the phone's last code and still valid, else the refusal code. */
    private String checkCode(String phone, String code) {
        String[] last = smsCodes.get(phone);
        if (last == null || code == null || !last[0].equals(code)) {
            return "1000006";
        }
        if (System.currentTimeMillis() - Long.parseLong(last[1]) > codeTtlMs) {
            return "1000009";
        }
        return null;
    }

    private Reply login(String phone, String secret, String pwdType) throws JSONException {
        JSONObject u = users.get(phone);
        if ("1".equals(pwdType)) {
            // 动态密码登录：验证码通过即登录，未注册的号码随之注册
            String refused = checkCode(phone, secret);
            if (refused != null) {
                return fail(refused);
            }
            if (u == null) {
                register(phone, "", "");
            }
        } else if (u == null) {
            return fail("1000011");
        } else if (!u.getString("password").equals(secret)) {
            return fail("1001003");
        }
        return ok(login(phone));
    }

    private JSONObject userJson(JSONObject u, String token) {
        return put(new JSONObject(), "id", u.opt("id"), "token", token, "loginName", u.opt("loginName"),
                "nickname", u.opt("nickname"), "sex", u.opt("sex"));
    }

    private void updateUser(JSONObject u, Map<String, String> p) throws JSONException {
        String pwd = p.containsKey("password") ? p.get("password") : p.get("newPwd");
        if (pwd != null) {
            u.put("password", pwd);
        }
        if (p.containsKey("nickname")) {
            u.put("nickname", p.get("nickname"));
        }
        if (p.containsKey("sex")) {
            u.put("sex", parseInt(p.get("sex"), 0));
        }
    }

    private Reply upload(String kind, String phone, Map<String, String> p, Map<String, byte[]> f)
            throws JSONException {
        if (phone == null) {
            return fail("1000004");
        }
        if (f.isEmpty()) {
            return fail("1000002");
        }
        String id = newId();
        files.put(id, f.values().iterator().next());
        String imgtype = p.getOrDefault("imgtype", "");
        uploads.add(put(new JSONObject(), "id", id, "kind", kind, "phone", phone, "imgtype", imgtype,
                "size", files.get(id).length));
        JSONObject u = users.get(phone);
        if ("leaguerhead".equals(kind)) {
            put(u, "headId", id, "headts", String.valueOf(System.currentTimeMillis()));
        } else if ("leaguerimg".equals(kind)) {
            if ("4".equals(imgtype)) {
                put(u, "drivelicenseId", id, "varifyLicense", "2");
            } else if ("2".equals(imgtype)) {
                u.put("cardfrontId", id);
            } else if ("3".equals(imgtype)) {
                u.put("cardbackId", id);
            }
            checkCard(u);
        }
        return ok(id);
    }

    // 身份证两面和姓名都齐了才算提交审核
    private void checkCard(JSONObject u) throws JSONException {
        if (!u.getString("cardfrontId").isEmpty() && !u.getString("cardbackId").isEmpty()
                && !u.getString("realName").isEmpty()) {
            u.put("varifyCard", "2");
        }
    }

    private List<JSONObject> cars(String modelId, String cityId, String powerId, String colorId)
            throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list("cars")) {
            if (c.getString("carModelId").equals(modelId) && c.getString("cityId").equals(cityId)
                    && (empty(powerId) || c.getString("powerId").equals(powerId))
                    && (empty(colorId) || c.getString("colorId").equals(colorId))) {
                out.add(c);
            }
        }
        return out;
    }

    private boolean bookable(String testDriveTypeId, String cityId) throws JSONException {
        JSONObject m = find("models", "testDriveTypeId", testDriveTypeId);
        JSONObject city = find("cities", "id", cityId);
        return m != null && city != null && "1".equals(city.getString("isshow"))
                && !cars(m.getString("carModelId"), cityId, null, null).isEmpty();
    }

    private Reply colorsOrPowers(Map<String, String> p) throws JSONException {
        boolean colors = !"1".equals(p.get("requesttype"));
        Set<String> ids = new LinkedHashSet<String>();
        for (JSONObject c : cars(p.get("carmodelid"), p.get("cityid"), colors ? p.get("powerid") : null, null)) {
            ids.add(c.getString(colors ? "colorId" : "powerId"));
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            out.put(find(colors ? "colors" : "powers", "id", id));
        }
        return ok(out);
    }

    private Reply carInfo(Map<String, String> p) throws JSONException {
        String model = p.get("typeid"), city = p.get("cityid");
        if (cars(model, city, null, null).isEmpty()) {
            return fail("1003001");
        }
        if (cars(model, city, p.get("powerid"), null).isEmpty()) {
            return fail("1003003");
        }
        List<JSONObject> found = cars(model, city, p.get("powerid"), p.get("colorid"));
        return found.isEmpty() ? fail("1003004") : ok(carJson(found.get(0)));
    }

    private JSONObject carJson(JSONObject car) throws JSONException {
        JSONObject color = find("colors", "id", car.getString("colorId"));
        JSONObject power = find("powers", "id", car.getString("powerId"));
        JSONObject model = find("models", "carModelId", car.getString("carModelId"));
        return put(new JSONObject(), "id", car.getString("id"), "carName", model.getString("carModel"),
                "carModelId", model.getString("carModelId"), "testDriveTypeId", model.getString("testDriveTypeId"),
                "colorId", color.getString("id"), "colorName", color.getString("colorName"),
                "colorRGB", color.getString("colorRGB"), "powerId", power.getString("id"),
                "powerName", power.getString("powerName"));
    }

    private Reply takenTimes(Map<String, String> p) throws JSONException {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            Date begin = parseTime(o.getString("begintime"));
            if (o.getString("carid").equals(p.get("carid")) && begin != null
                    && new SimpleDateFormat("yyyy-MM-dd").format(begin).equals(p.get("selectdate"))) {
                out.put(put(new JSONObject(), "startTime", hm.format(begin),
                        "endTime", hm.format(new Date(begin.getTime() + (DRIVE_MINUTES - 1) * 60000L))));
            }
        }
        return ok(out);
    }

    private Reply order(String phone, Map<String, String> p) throws JSONException {
        String carId = p.getOrDefault("carid", "");
        if (find("cars", "id", carId) == null) {
            return fail("1003005");
        }
        Date begin = parseTime(p.get("begintime"));
        if (begin == null || begin.getTime() < System.currentTimeMillis()) {
            return fail("1003011");
        }
        if ("0".equals(p.get("isagentappoint"))) {
            String refused = checkCode(p.get("agentphone"), p.get("agentsmscode"));
            if (refused != null) {
                return fail(refused);
            }
        }
        for (JSONObject o : orders) {
            Date other = parseTime(o.getString("begintime"));
            if (o.getString("carid").equals(carId)
                    && Math.abs(other.getTime() - begin.getTime()) < DRIVE_MINUTES * 60000L) {
                return fail("1003012");
            }
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        String id = newId();
        put(o, "id", id, "phone", phone, "carid", carId);
        orders.add(o);
        return ok(id);
    }

    private Reply shake(String phone, String token) throws JSONException {
        if (phone == null) {
            return fail("1000004");
        }
        if (!shakeOpen) {
            return fail("1006004");
        }
        JSONObject drawn = draws.get(phone);
        if (drawn != null) {
            // 每人只能摇一次
            return fail(drawn.getBoolean("win") ? "1006001" : "1006003");
        }
        for (int i = 0; i < prizes.length(); i++) {
            JSONObject prize = prizes.getJSONObject(i);
            if (prize.getInt("count") > 0) {
                prize.put("count", prize.getInt("count") - 1);
                draws.put(phone, prize);
                return prize.getBoolean("win") ? ok(prizePage(prize, token)) : fail("1006003");
            }
        }
        return fail("1006002");
    }

    private String prizePage(JSONObject prize, String token) throws JSONException {
        return "http://wx.testdrive.example/wechat/web/winner?prizeid=" + prize.getString("id") + "&token=" + token;
    }

    private String qrText(String userId) {
        return "http://wx.testdrive.example/wechat/web/leaguer?uid=" + userId;
    }

    // ---------------------------------------------------------------- helpers

    private Reply ok(Object data) {
        return json(OK, data);
    }

    private Reply fail(String code) {
        return json(code, null);
    }

    private Reply json(String code, Object data) {
        JSONObject o = put(new JSONObject(), "code", code);
        if (data != null) {
            put(o, "data", data);
        }
        Reply r = new Reply();
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply notFound() {
        Reply r = fail("1000002");
        r.status = 404;
        return r;
    }

    private Reply image(byte[] png) {
        Reply r = new Reply();
        r.type = "image/png";
        r.body = png;
        return r;
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            put(o, k, from.opt(k));
        }
        return o;
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray a = catalogue.getJSONArray(name);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject o : list(name)) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // "yyyy-MM-dd HH:mm:ss"，多余的空格不计
    private static Date parseTime(String s) {
        if (s == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(s.trim().replaceAll("\\s+", " "));
        } catch (ParseException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws java.io.IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> p,
            Map<String, byte[]> f) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]
                .replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // 第一个分隔符前没有\r\n
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        if (pos < 0) {
            return;
        }
        pos += delim.length - 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name");
            if (attr(head, "filename") != null) {
                f.put(name, data);
            } else if (name != null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + delim.length;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- images

    /** A plain image whose colour follows its name. */
    private static byte[] solidPng(String name) {
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        return png(160, 100, (x, y) -> rgb);
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xffffff);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, java.util.function.IntBinaryOperator rgbAt) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgbAt.applyAsInt(x, y);
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
            ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
