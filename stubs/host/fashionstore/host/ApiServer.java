package fashionstore.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST API server (retrofit/RetroFitRequestEngine), which can't be had here:
 * a small working replacement on 127.0.0.1, written from the app's calls. State lives in memory for
 * one run; the catalog comes from stubs/data/catalog.json. SMS messages are printed on System.out
 * in place of an SMS gateway, and payments are never confirmed by it (the payment services are
 * stand-ins): tests mark an order paid with {@link #markPaid}. Pages.java serves the web pages and
 * images. Start it in-process with {@link #start()}, which points the app at it through the system
 * property {@value #PROPERTY} read by Urls.getUrl(), or alone with main([port]).
 */
public class ApiServer {
    public static final String PROPERTY = "fashionstore.api";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 10;
    private static final long PAY_MILLIS = 30 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern SKU_ITEM = Pattern.compile("sku_items\\[(.+)]\\[amount]");
    private static final Pattern ITEM_PATH = Pattern.compile("(addresses|orders)/([^/]+)(?:/(\\w+))?");
    private static final List<String> SOCIALS = Arrays.asList("qq", "weibo", "weixin");
    private static final String[] ADDRESS_FIELDS = {"province", "city", "district", "address", "contact_name", "contact_phone"};
    private static final String[] SERVICE_TYPES = {"退货", "换货", "退款"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static final AtomicInteger inFlight = new AtomicInteger();
    static String base;

    static JsonObject catalog;
    static final Map<String, JsonObject> products = new LinkedHashMap<>(), skus = new HashMap<>(),
            skuProduct = new HashMap<>(), designers = new HashMap<>(), articles = new LinkedHashMap<>(), shops = new HashMap<>();
    static final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
    static final Set<String> verified = new HashSet<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Order> services = new ArrayList<>();
    static final Map<String, List<JsonObject>> replies = new HashMap<>();
    static final List<String> shortUrls = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    private static int seq;

    static class User {
        String id, phone = "", nickname, avatar = "", password;
        final Map<String, String[]> socials = new HashMap<>(); // type -> {open_id, nickname}
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final Set<String> productCollects = new LinkedHashSet<>(), articleCollects = new LinkedHashSet<>();
        Order draft;

        JsonObject json() {
            return obj("id", id, "nickname", nickname, "avatar", avatar, "phone", phone);
        }
    }

    static class Order {
        String no, status = "0", created, payAt, payChannel, cancelAt;
        User user;
        long expireAt;
        Map<String, Integer> items;
        JsonArray rows = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO, freight = BigDecimal.ZERO;
        JsonObject address, logistics, service;
    }

    static class Req {
        String method, path, auth, token;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        /** A parameter, or null when it is absent or empty (the app sends "" for "not given"). */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String name, String message) {
            String v = p(name);
            if (v == null) {
                throw new ApiError(422, message);
            }
            return v;
        }
    }

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the server once per JVM on a free port, points the app at it and returns its base URL. */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", ApiServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            }));
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reset();
            // Started from a daemon thread, the server's own threads are daemons too (as are those that
            // answer, side by side) and never keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Each Robolectric sandbox loads its own copy of this class: the app talks to the last started
        System.setProperty(PROPERTY, base);
        return base;
    }

    /** Runs the server alone: java fashionstore.host.ApiServer [port]. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("FashionStore API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    // ---- test-side API ----

    /** While a test sets it, the answers to this path wait, as a slow server's would. */
    public static volatile String held;

    /** While a test sets it, the home feed's rows come bare: no image, and no record behind them. */
    public static volatile boolean bareFeed;

    /** Forgets every account, cart and order and reloads the catalog. */
    public static synchronized void reset() {
        held = null;
        bareFeed = false;
        try (InputStream in = ApiServer.class.getResourceAsStream("/catalog.json")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            catalog = GSON.fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<?, ?> map : Arrays.asList(products, skus, skuProduct, designers, articles, shops, users, tokens,
                codes, sms, orders, replies, uploads)) {
            map.clear();
        }
        verified.clear();
        services.clear();
        shortUrls.clear();
        for (JsonElement e : catalog.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("status")) {
                p.addProperty("status", "1");
            }
            products.put(str(p, "id"), p);
            for (JsonElement s : p.getAsJsonArray("skus")) {
                skus.put(str(s.getAsJsonObject(), "id"), s.getAsJsonObject());
                skuProduct.put(str(s.getAsJsonObject(), "id"), p);
            }
        }
        index(catalog, "designers", designers);
        index(catalog, "articles", articles);
        index(catalog, "shops", shops);
    }

    /** Publishes a newer version of the app, with its notes (the data file holds the app's own). */
    public static synchronized void publish(int versionCode, String version, String explain) {
        JsonObject v = catalog.getAsJsonObject("version");
        v.addProperty("version_code", versionCode);
        v.addProperty("version", version);
        v.addProperty("explain", explain);
    }

    /** The last text "sent" to a phone (codes and reset passwords). */
    public static synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The SMS code waiting to be checked for a phone, or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Registers an account directly and returns a valid token for it. */
    public static synchronized String createUser(String phone, String nickname, String password) {
        User u = newUser(nickname, "");
        u.phone = phone;
        u.password = password;
        return issue(u);
    }

    /** What a payment notification would do: an unpaid order becomes paid ("alipay" or "wechat"). */
    public static synchronized void markPaid(String orderNo, String channel) {
        Order o = testOrder(orderNo, "1");
        o.status = "3";
        o.payAt = now();
        o.payChannel = channel;
    }

    public static synchronized void markShipped(String orderNo, String company, String expressNo) {
        Order o = testOrder(orderNo, "3");
        o.status = "4";
        JsonArray steps = new JsonArray();
        steps.add(obj("time", now(), "context", "【" + company + "】已揽收，运单号 " + expressNo));
        o.logistics = obj("logistics_name", company, "express_no", expressNo, "logistics_result", steps);
    }

    public static synchronized void markCompleted(String orderNo) {
        testOrder(orderNo, "4").status = "5";
    }

    /** What the merchant does with an order's after-sales request: "1" in hand, "2" handled. */
    public static synchronized void handleService(String orderNo, String status) {
        testOrder(orderNo, "5").service.addProperty("status", status);
    }

    /** Lets the payment time of an unpaid order run out now. */
    public static synchronized void expireOrder(String orderNo) {
        testOrder(orderNo, "1").expireAt = System.currentTimeMillis();
    }

    public static synchronized void setStore(String skuId, int store) {
        skus.get(skuId).addProperty("store", store);
    }

    /** "1" puts a product on sale, anything else takes it off the shelf. */
    public static synchronized void setProductStatus(String productId, String status) {
        products.get(productId).addProperty("status", status);
    }

    /** What an editor does when an article no longer names its creator. */
    public static synchronized void dropRedMan(String articleId) {
        articles.get(articleId).remove("red_men");
    }

    /** An order line without its ext_parameters (the sku's text), as older orders have them. */
    public static synchronized void dropSkuData(String orderNo, int line) {
        orders.get(orderNo).rows.get(line).getAsJsonObject().remove("ext_parameters");
    }

    /** True while a request is being answered. */
    public static boolean busy() {
        return inFlight.get() > 0;
    }

    private static Order testOrder(String orderNo, String status) {
        Order o = orders.get(orderNo);
        expire(o);
        if (!status.equals(o.status)) {
            throw new IllegalStateException("order " + orderNo + " has status " + o.status);
        }
        return o;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            Req r = request(ex);
            while (r.path.equals(held)) {
                LockSupport.parkNanos(10_000_000L);
            }
            synchronized (ApiServer.class) {
                if (Pages.serve(r, ex)) {
                    return;
                }
                JsonObject body = new JsonObject();
                JsonElement data = route(r);
                if (data != null) {
                    body.add("data", data);
                }
                JsonObject meta = new JsonObject();
                if (r.token != null) {
                    meta.addProperty("access_token", r.token);
                }
                body.add("meta", meta);
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(obj("message", e.getMessage(), "status_code", e.status)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(obj("message", "服务器错误", "status_code", 500)).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, "application/json; charset=utf-8", out);
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().substring(1);
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- routes ----

    private static JsonElement route(Req r) {
        switch (r.method + " " + r.path) {
            case "GET appmenu/list":
                return menu(r);
            case "GET article/getarticlelist":
                return articleList(r);
            case "GET product/list":
                return productList(r);
            case "GET designer/getdesignerinfo":
                return designer(r.need("designer_id", "缺少设计师")).deepCopy();
            case "GET redmen/videotype":
                return catalog.get("redmen_types");
            case "GET version":
                return version(r);
            case "POST shortUrl":
                return shortUrl(r);
            case "POST phone_codes":
                return sendCode(r);
            case "POST checkcode":
                checkCode(phone(r), r.need("phone_code", "验证码不能为空"));
                verified.add(phone(r));
                return null;
            case "POST users":
                return register(r);
            case "POST authorizations":
                return login(r);
            case "POST forgetpw":
                return forgetPassword(r);
            case "GET user":
                return user(r).json();
            case "POST resetpw":
                return resetPassword(r);
            case "POST checkpw":
                if (!r.need("password", "密码不能为空").equals(user(r).password)) {
                    throw new ApiError(422, "密码错误");
                }
                return null;
            case "POST resetphone":
                return resetPhone(r);
            case "POST resetinfo":
                return resetInfo(r);
            case "POST socials/authorizations":
                return socialLogin(r);
            case "POST bindingphone":
                return bindPhone(r);
            case "POST bindingphone/setpw":
                user(r).password = password(r, "password");
                return null;
            case "POST bindingsocial":
                return bindSocial(r);
            case "POST cancelbinding":
                if (user(r).socials.remove(socialType(r)) == null) {
                    throw new ApiError(422, "未绑定该账号");
                }
                return null;
            case "POST checkbinding":
                return bindState(user(r));
            case "POST product/collect":
                return collect(r, true);
            case "POST article/collect":
                return collect(r, false);
            case "POST reply/add":
                return reply(r);
            case "GET addresses":
                return addresses(user(r));
            case "POST addresses": {
                User u = user(r);
                JsonObject a = obj("id", String.valueOf(++seq));
                fillAddress(r, u, a, u.addresses.isEmpty());
                u.addresses.add(a);
                return a;
            }
            case "POST cartlist":
                return cartList(user(r));
            case "POST cart":
                return addToCart(r);
            case "POST cartreduce":
                return reduceCart(r);
            case "POST cartdestroy": {
                User u = user(r);
                for (String id : r.need("sku_id_str", "请选择商品").split(",")) {
                    u.cart.remove(id.trim());
                }
                return null;
            }
            case "GET express/price":
                user(r);
                return obj("freight", money(freight(shop(r.need("shop_id", "缺少店铺")), r.need("province", "缺少省份"))));
            case "POST orders":
                return createDraft(r);
            case "GET orders":
                return orderList(r);
            case "GET orders/statusNums":
                return statusNums(user(r));
            case "POST orderServices":
                return addService(r);
            case "GET orderServices":
                return serviceList(r);
            case "GET orderProblems":
                user(r);
                return catalog.get("order_problems");
            case "POST message/list":
            case "POST message/detail":
                // these carry the user's token as a form field; no messages are kept here (pushes come through the push service)
                r.auth = r.p("token");
                user(r);
                return new JsonArray();
            default:
                break;
        }
        Matcher m = ITEM_PATH.matcher(r.path);
        if (m.matches()) {
            String id = decode(m.group(2));
            switch (r.method + " " + m.group(1) + "/" + (m.group(3) == null ? "" : m.group(3))) {
                case "POST addresses/edit": {
                    User u = user(r);
                    JsonObject a = address(u, id);
                    fillAddress(r, u, a, false);
                    return a;
                }
                case "POST addresses/delete": {
                    User u = user(r);
                    u.addresses.remove(address(u, id));
                    return null;
                }
                case "POST orders/confirmation":
                    return confirm(r, id);
                case "POST orders/cancel":
                    return cancel(r, id);
                case "POST orders/payment":
                    return payment(r, id);
                case "GET orders/":
                    return orderJson(order(user(r), id), r.p("include"));
                default:
                    break;
            }
        }
        throw new ApiError(404, "接口不存在");
    }

    // ---- catalog ----

    private static JsonElement menu(Req r) {
        JsonObject menus = catalog.getAsJsonObject("menus");
        String type = r.need("type", "缺少菜单类型");
        if (!menus.has(type)) {
            throw new ApiError(404, "菜单不存在");
        }
        JsonObject out = menus.getAsJsonObject(type).deepCopy();
        // designer tiles and feed rows carry the record their href names
        for (JsonElement e : rows(out, "designer")) {
            JsonObject d = designer(str(e.getAsJsonObject(), "href"));
            e.getAsJsonObject().add("info", obj("profile", str(d, "profile"), "name", str(d, "name")));
        }
        for (String section : new String[]{"cms", "video"}) {
            for (JsonElement e : rows(out, section)) {
                if (bareFeed) {
                    e.getAsJsonObject().remove("images");
                    continue;
                }
                JsonObject a = articles.get(str(e.getAsJsonObject(), "href"));
                e.getAsJsonObject().add("info", obj("url", articleUrl(a), "type", a.get("type"), "created_at", str(a, "created_at")));
            }
        }
        return out;
    }

    private static JsonArray rows(JsonObject menu, String section) {
        return menu.has(section) ? menu.getAsJsonArray(section) : new JsonArray();
    }

    private static JsonElement articleList(Req r) {
        String type = r.p("type"), tag = r.p("red_men_video_type_id");
        boolean red = "1".equals(r.p("is_red"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles.values()) {
            if ((type == null || type.equals(str(a, "type"))) && (!red || "1".equals(str(a, "is_red")))
                    && (tag == null || tag.equals(str(a, "red_men_video_type_id")))) {
                found.add(articleJson(a));
            }
        }
        found.sort(Comparator.comparing((JsonObject a) -> str(a, "created_at")).reversed());
        return page(found, r, PAGE_SIZE);
    }

    static String articleUrl(JsonObject a) {
        return base + "h5/article.html?id=" + str(a, "id");
    }

    static String productUrl(JsonObject p) {
        return base + "h5/detail.html?id=" + str(p, "id");
    }

    private static JsonObject articleJson(JsonObject a) {
        JsonObject j = obj("id", str(a, "id"), "type", a.get("type"), "title", str(a, "title"), "subtitle", str(a, "subtitle"),
                "image", str(a, "image"), "created_at", str(a, "created_at"), "url", articleUrl(a), "red_men", a.get("red_men"));
        if (a.has("designer_id")) {
            JsonObject d = designer(str(a, "designer_id"));
            j.add("designer", obj("id", str(d, "id"), "profile", str(d, "profile"), "name", str(d, "name")));
        }
        return j;
    }

    private static JsonElement productList(Req r) {
        String designer = r.p("designer_id"), name = r.p("name"), category = r.p("product_category_id"),
                block = r.p("product_block_id"), order = r.p("orderby");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if ("1".equals(str(p, "status")) && (designer == null || designer.equals(str(p, "designer_id")))
                    && (name == null || str(p, "name").toLowerCase().contains(name.toLowerCase()))
                    && (category == null || category.equals(str(p, "category_id")))
                    && (block == null || p.getAsJsonArray("block_ids").contains(new JsonPrimitive(block)))) {
                found.add(p);
            }
        }
        if ("priceup".equals(order)) {
            found.sort(Comparator.comparing(ApiServer::price));
        } else if ("pricedown".equals(order)) {
            found.sort(Comparator.comparing(ApiServer::price).reversed());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : found) {
            list.add(productJson(p));
        }
        return page(list, r, r.p("size") == null ? PAGE_SIZE : Integer.parseInt(r.p("size")));
    }

    /** A product's price: its cheapest sku. */
    private static BigDecimal price(JsonObject p) {
        BigDecimal min = null;
        for (JsonElement s : p.getAsJsonArray("skus")) {
            BigDecimal each = new BigDecimal(str(s.getAsJsonObject(), "price"));
            min = min == null || each.compareTo(min) < 0 ? each : min;
        }
        return min;
    }

    private static JsonObject productJson(JsonObject p) {
        return obj("id", str(p, "id"), "name", str(p, "name"), "selling_price", money(price(p)), "images", p.get("images"),
                "url", productUrl(p), "status", str(p, "status"));
    }

    private static JsonObject designer(String id) {
        JsonObject d = designers.get(id);
        if (d == null) {
            throw new ApiError(404, "设计师不存在");
        }
        return d;
    }

    private static JsonElement version(Req r) {
        JsonObject v = catalog.getAsJsonObject("version");
        int app = Integer.parseInt(r.need("version", "缺少版本号"));
        int type = app >= v.get("version_code").getAsInt() ? 2 : app < v.get("force_below").getAsInt() ? 1 : 0;
        return obj("update_type", type, "version", str(v, "version"), "package_size", str(v, "package_size"),
                "explain", str(v, "explain"), "url", base + "apk/" + str(v, "file"));
    }

    private static JsonElement shortUrl(Req r) {
        String url = r.need("long_url", "缺少链接");
        if (!shortUrls.contains(url)) {
            shortUrls.add(url);
        }
        return obj("short_url", base + "s/" + Integer.toString(shortUrls.indexOf(url) + 1, 36));
    }

    // ---- accounts ----

    private static String phone(Req r) {
        String phone = r.need("phone", "手机号不能为空");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(422, "手机号格式不正确");
        }
        return phone;
    }

    private static String password(Req r, String name) {
        String password = r.need(name, "密码不能为空");
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiError(422, "密码格式不正确");
        }
        return password;
    }

    private static void text(String phone, String text) {
        sms.put(phone, text);
        System.out.println("[SMS to " + phone + "] " + text);
    }

    private static JsonElement sendCode(Req r) {
        String phone = phone(r), code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        text(phone, "【示例商城】您的验证码是 " + code);
        return null;
    }

    /** A code is good once: the step that checks it uses it up. */
    private static void checkCode(String phone, String code) {
        if (!code.equals(codes.get(phone))) {
            throw new ApiError(422, "验证码错误");
        }
        codes.remove(phone);
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static User bySocial(String type, String openId) {
        for (User u : users.values()) {
            if (u.socials.containsKey(type) && u.socials.get(type)[0].equals(openId)) {
                return u;
            }
        }
        return null;
    }

    private static User newUser(String nickname, String avatar) {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.nickname = nickname;
        u.avatar = avatar == null ? "" : avatar;
        users.put(u.id, u);
        return u;
    }

    private static String issue(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private static void revoke(User u) {
        tokens.values().removeIf(each -> each == u);
    }

    /** The account of the request's Authorization header, which carries the bare token. */
    private static User user(Req r) {
        User u = r.auth == null ? null : tokens.get(r.auth);
        if (u == null) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        r.token = r.auth;
        return u;
    }

    private static JsonElement register(Req r) {
        String phone = phone(r), nickname = r.need("nickname", "昵称不能为空"), password = password(r, "password");
        if (byPhone(phone) != null) {
            throw new ApiError(422, "该手机号已注册");
        }
        if (!verified.remove(phone)) {
            throw new ApiError(422, "请先验证手机号");
        }
        User u = newUser(nickname, "");
        u.phone = phone;
        u.password = password;
        r.token = issue(u);
        return u.json();
    }

    private static JsonElement login(Req r) {
        User u = byPhone(phone(r));
        if (u == null) {
            throw new ApiError(422, "该手机号未注册");
        }
        if (!r.need("password", "密码不能为空").equals(u.password)) {
            throw new ApiError(422, "密码错误");
        }
        r.token = issue(u);
        return u.json();
    }

    private static JsonElement forgetPassword(Req r) {
        String phone = phone(r);
        User u = byPhone(phone);
        if (u == null) {
            throw new ApiError(422, "该手机号未注册");
        }
        checkCode(phone, r.need("code", "验证码不能为空"));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        u.password = password.toString();
        revoke(u);
        text(phone, "【示例商城】您的密码已重置，新密码为 " + password + "，请登录后尽快修改。");
        return null;
    }

    private static JsonElement resetPassword(Req r) {
        User u = user(r);
        if (!r.need("password", "原密码不能为空").equals(u.password)) {
            throw new ApiError(422, "原密码错误");
        }
        u.password = password(r, "newpassword");
        revoke(u);
        r.token = null;
        return null;
    }

    private static JsonElement resetPhone(Req r) {
        User u = user(r);
        String phone = phone(r);
        User owner = byPhone(phone);
        if (owner != null) {
            throw new ApiError(422, owner == u ? "新手机号与原手机号相同" : "该手机号已被使用");
        }
        checkCode(phone, r.need("code", "验证码不能为空"));
        u.phone = phone;
        return null;
    }

    private static JsonElement resetInfo(Req r) {
        User u = user(r);
        u.nickname = r.need("nickname", "昵称不能为空");
        byte[] image = r.files.get("images[]");
        if (image != null) {
            String name = "avatar/" + u.id + "-" + (++seq);
            uploads.put(name, image);
            u.avatar = base + name;
        }
        return null;
    }

    private static String socialType(Req r) {
        String type = r.need("type", "缺少账号类型");
        if (!SOCIALS.contains(type)) {
            throw new ApiError(422, "不支持的账号类型");
        }
        return type;
    }

    /** A social account seen the first time becomes an account without a phone; the app then binds one. */
    private static JsonElement socialLogin(Req r) {
        String type = socialType(r), openId = r.need("open_id", "缺少授权信息");
        User u = bySocial(type, openId);
        if (u == null) {
            u = newUser(r.p("nickname"), r.p("avatar"));
            u.socials.put(type, new String[]{openId, r.p("nickname")});
        }
        r.token = issue(u);
        return u.json();
    }

    /**
     * Binds a checked phone to a social account. A phone that already has an account takes the
     * social binding over (flag "1": done); a new phone goes to the social account, which then
     * needs a password (flag "0").
     */
    private static JsonElement bindPhone(Req r) {
        String type = socialType(r), openId = r.need("open_id", "缺少授权信息"), phone = phone(r);
        if (!verified.remove(phone)) {
            throw new ApiError(422, "请先验证手机号");
        }
        User social = bySocial(type, openId), owner = byPhone(phone), u;
        String flag;
        if (owner != null && owner != social) {
            if (owner.socials.containsKey(type)) {
                throw new ApiError(422, "该手机号已绑定其他账号");
            }
            owner.socials.put(type, new String[]{openId, r.p("nickname")});
            if (social != null) {
                social.socials.remove(type);
                if (social.phone.isEmpty()) {
                    users.remove(social.id);
                    revoke(social);
                }
            }
            u = owner;
            flag = "1";
        } else {
            if (social == null) {
                social = newUser(r.p("nickname"), r.p("avatar"));
                social.socials.put(type, new String[]{openId, r.p("nickname")});
            }
            social.phone = phone;
            u = social;
            flag = u.password == null ? "0" : "1";
        }
        r.token = issue(u);
        JsonObject j = u.json();
        j.addProperty("flag", flag);
        return j;
    }

    private static JsonElement bindSocial(Req r) {
        User u = user(r);
        String type = socialType(r), openId = r.need("open_id", "缺少授权信息");
        User other = bySocial(type, openId);
        if (other != null && other != u) {
            throw new ApiError(422, "该账号已绑定其他用户");
        }
        u.socials.put(type, new String[]{openId, r.p("nickname")});
        return null;
    }

    private static JsonElement bindState(User u) {
        JsonObject j = new JsonObject();
        for (String type : SOCIALS) {
            String[] s = u.socials.get(type);
            j.add(type, obj("flag", s == null ? "0" : "1", "nickname", s == null ? "" : s[1]));
        }
        return j;
    }

    // ---- collections and comments ----

    /**
     * Without an id: the collected list, newest first. With product_id / article_id (the web
     * pages' collect control): collect=1 adds it, collect=0 removes it, and the reply is its state.
     */
    private static JsonElement collect(Req r, boolean product) {
        User u = user(r);
        Set<String> set = product ? u.productCollects : u.articleCollects;
        String id = r.p(product ? "product_id" : "article_id");
        if (id != null) {
            if (!(product ? products : articles).containsKey(id)) {
                throw new ApiError(404, "内容不存在");
            }
            if ("1".equals(r.p("collect"))) {
                set.remove(id);
                set.add(id);
            } else if ("0".equals(r.p("collect"))) {
                set.remove(id);
            }
            return new JsonPrimitive(set.contains(id) ? "1" : "0");
        }
        List<JsonObject> list = new ArrayList<>();
        for (String each : set) {
            JsonObject a = (product ? products : articles).get(each);
            if (product) {
                list.add(productJson(a));
            } else if (r.p("type") == null || r.p("type").equals(str(a, "type"))) {
                list.add(articleJson(a));
            }
        }
        Collections.reverse(list);
        return page(list, r, PAGE_SIZE);
    }

    private static JsonElement reply(Req r) {
        User u = user(r);
        String id = r.need("article_id", "缺少文章");
        if (!articles.containsKey(id)) {
            throw new ApiError(404, "文章不存在");
        }
        List<JsonObject> list = replies.computeIfAbsent(id, k -> new ArrayList<>());
        list.add(obj("nickname", u.nickname, "content", r.need("content", "评论内容不能为空"), "created_at", now()));
        return new JsonPrimitive(String.valueOf(list.size()));
    }

    // ---- addresses ----

    private static JsonElement addresses(User u) {
        List<JsonObject> list = new ArrayList<>(u.addresses);
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "is_default")).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** The first address, and any sent with is_default=1, becomes the only default. */
    private static void fillAddress(Req r, User u, JsonObject a, boolean first) {
        for (String field : ADDRESS_FIELDS) {
            r.need(field, "请填写完整的收货信息");
        }
        if (!PHONE.matcher(r.p("contact_phone")).matches()) {
            throw new ApiError(422, "手机号格式不正确");
        }
        for (String field : ADDRESS_FIELDS) {
            a.addProperty(field, r.p(field));
        }
        boolean isDefault = first || "1".equals(r.p("is_default"));
        if (isDefault) {
            for (JsonObject each : u.addresses) {
                each.addProperty("is_default", "0");
            }
        }
        a.addProperty("is_default", isDefault ? "1" : "0");
    }

    private static JsonObject address(User u, String id) {
        for (JsonObject a : u.addresses) {
            if (id.equals(str(a, "id"))) {
                return a;
            }
        }
        throw new ApiError(404, "地址不存在");
    }

    // ---- cart ----

    private static JsonObject sku(String id) {
        JsonObject s = skus.get(id);
        if (s == null) {
            throw new ApiError(404, "商品不存在");
        }
        return s;
    }

    private static int store(JsonObject sku) {
        return sku.get("store").getAsInt();
    }

    private static JsonElement addToCart(Req r) {
        User u = user(r);
        String id = r.need("sku_id", "请选择规格");
        buyable(id, u.cart.getOrDefault(id, 0) + 1);
        u.cart.put(id, u.cart.getOrDefault(id, 0) + 1);
        return null;
    }

    private static void buyable(String skuId, int amount) {
        JsonObject sku = sku(skuId), p = skuProduct.get(skuId);
        if (!"1".equals(str(p, "status"))) {
            throw new ApiError(422, str(p, "name") + "已下架");
        }
        if (amount < 1 || amount > store(sku)) {
            throw new ApiError(422, str(p, "name") + "库存不足");
        }
    }

    private static JsonElement reduceCart(Req r) {
        User u = user(r);
        String id = r.need("sku_id", "请选择规格");
        Integer n = u.cart.get(id);
        if (n == null) {
            throw new ApiError(404, "购物车中没有该商品");
        }
        if (n > 1) {
            u.cart.put(id, n - 1);
        } else {
            u.cart.remove(id);
        }
        return null;
    }

    /** An empty cart is data null, which is what shows the app's empty view. */
    private static JsonElement cartList(User u) {
        if (u.cart.isEmpty()) {
            return null;
        }
        JsonArray available = new JsonArray(), outOfStock = new JsonArray(), unavailable = new JsonArray();
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            JsonObject sku = skus.get(e.getKey()), p = skuProduct.get(e.getKey()), j = productJson(p);
            j.addProperty("sku_id", e.getKey());
            j.addProperty("selling_price", money(new BigDecimal(str(sku, "price"))));
            j.addProperty("nums_in_cart", String.valueOf(e.getValue()));
            j.addProperty("store", String.valueOf(store(sku)));
            j.addProperty("sku_data", str(sku, "sku_data"));
            j.addProperty("shop_id", str(p, "shop_id"));
            (!"1".equals(str(p, "status")) ? unavailable : store(sku) <= 0 ? outOfStock : available).add(j);
        }
        return obj("available", available, "out_of_stock", outOfStock, "unavailable", unavailable);
    }

    private static JsonObject shop(String id) {
        JsonObject s = shops.get(id);
        if (s == null) {
            throw new ApiError(404, "店铺不存在");
        }
        return s;
    }

    private static BigDecimal freight(JsonObject shop, String province) {
        JsonObject f = shop.getAsJsonObject("freight");
        return new BigDecimal(str(f, f.has(province) ? province : "default"));
    }

    // ---- orders ----

    /**
     * POST orders prices the chosen items as a draft (status "0", not listed). The app sends the
     * same items twice per checkout, so the same items give back the same draft.
     */
    private static JsonElement createDraft(Req r) {
        User u = user(r);
        Map<String, Integer> items = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Matcher m = SKU_ITEM.matcher(e.getKey());
            if (m.matches()) {
                items.put(m.group(1), Integer.parseInt(e.getValue()));
            }
        }
        if (items.isEmpty()) {
            throw new ApiError(422, "请选择商品");
        }
        if (u.draft == null || !u.draft.items.equals(items)) {
            Order o = new Order();
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                buyable(e.getKey(), e.getValue());
                JsonObject sku = skus.get(e.getKey()), p = skuProduct.get(e.getKey());
                BigDecimal price = new BigDecimal(str(sku, "price"));
                o.goods = o.goods.add(price.multiply(new BigDecimal(e.getValue())));
                o.rows.add(obj("product_sku_id", e.getKey(), "product_name", str(p, "name"), "product_price", money(price),
                        "number", String.valueOf(e.getValue()), "product_picture_url", obj("url", str(p.getAsJsonObject("images"), "url")),
                        "ext_parameters", obj("sku_data", str(sku, "sku_data"))));
            }
            if (u.draft != null) {
                orders.remove(u.draft.no);
            }
            o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq % 10000);
            o.user = u;
            o.items = items;
            orders.put(o.no, o);
            u.draft = o;
        }
        return orderJson(u.draft, r.p("include"));
    }

    /** Takes the address: the draft becomes an unpaid order, its stock is held and it leaves the cart. */
    private static JsonElement confirm(Req r, String no) {
        User u = user(r);
        Order o = order(u, no);
        if (!"0".equals(o.status)) {
            throw new ApiError(422, "订单已提交");
        }
        JsonObject a = address(u, r.need("address_id", "请填写收货地址"));
        Set<String> shopIds = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> e : o.items.entrySet()) {
            buyable(e.getKey(), e.getValue());
            shopIds.add(str(skuProduct.get(e.getKey()), "shop_id"));
        }
        for (Map.Entry<String, Integer> e : o.items.entrySet()) {
            JsonObject sku = skus.get(e.getKey());
            sku.addProperty("store", store(sku) - e.getValue());
            u.cart.remove(e.getKey());
        }
        for (String shopId : shopIds) {
            o.freight = o.freight.add(freight(shop(shopId), str(a, "province")));
        }
        o.address = a.deepCopy();
        o.status = "1";
        o.created = now();
        o.expireAt = System.currentTimeMillis() + PAY_MILLIS;
        u.draft = null;
        return orderJson(o, "products");
    }

    private static Order order(User u, String no) {
        Order o = orders.get(no);
        if (o == null || o.user != u) {
            throw new ApiError(404, "订单不存在");
        }
        expire(o);
        return o;
    }

    /** An unpaid order whose payment time has run out is cancelled. */
    private static void expire(Order o) {
        if ("1".equals(o.status) && System.currentTimeMillis() >= o.expireAt) {
            cancel(o, o.expireAt);
        }
    }

    private static void cancel(Order o, long when) {
        o.status = "-1";
        o.cancelAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when));
        for (Map.Entry<String, Integer> e : o.items.entrySet()) {
            JsonObject sku = skus.get(e.getKey());
            sku.addProperty("store", store(sku) + e.getValue());
        }
    }

    private static JsonElement cancel(Req r, String no) {
        Order o = order(user(r), no);
        if (!"1".equals(o.status) && !"3".equals(o.status)) {
            throw new ApiError(422, "该订单不能取消");
        }
        cancel(o, System.currentTimeMillis());
        return null;
    }

    /** The user's submitted orders, newest first. */
    private static List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == u && !"0".equals(o.status)) {
                expire(o);
                list.add(0, o);
            }
        }
        return list;
    }

    private static JsonElement orderList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Order o : ordersOf(user(r))) {
            if (r.p("status") == null || r.p("status").equals(o.status)) {
                list.add(orderJson(o, r.p("include")));
            }
        }
        return page(list, r, PAGE_SIZE);
    }

    private static JsonElement statusNums(User u) {
        Map<String, Integer> nums = new LinkedHashMap<>();
        for (Order o : ordersOf(u)) {
            if (Arrays.asList("1", "3", "4").contains(o.status)) {
                nums.merge(o.status, 1, Integer::sum);
            }
        }
        JsonArray out = new JsonArray();
        nums.forEach((status, n) -> out.add(obj("status", status, "nums", String.valueOf(n))));
        return out;
    }

    private static boolean has(String include, String name) {
        return include != null && Arrays.asList(include.split(",")).contains(name);
    }

    private static JsonObject orderJson(Order o, String include) {
        long left = "1".equals(o.status) ? Math.max(0, (o.expireAt - System.currentTimeMillis()) / 1000) : 0;
        JsonObject j = obj("order_no", o.no, "status", o.status, "created_at", o.created, "expire_date", String.valueOf(left),
                "pay_at", o.payAt, "pay_channel", o.payChannel, "cancel_at", o.cancelAt,
                "product_amount_total", money(o.goods), "logistics_fee", money(o.freight),
                "order_amount_total", money(o.goods.add(o.freight)), "address", o.address);
        if (has(include, "products")) {
            j.add("products", obj("data", o.rows));
        }
        if (has(include, "orderLogistics") && o.logistics != null) {
            j.add("orderLogistics", obj("data", o.logistics));
        }
        if (has(include, "orderArtificial") && o.service != null) {
            j.add("orderArtificial", obj("data", serviceJson(o, null)));
        }
        return j;
    }

    /**
     * The payment parameters for the client SDK; the order stays unpaid until a payment
     * notification (markPaid) says otherwise.
     */
    private static JsonElement payment(Req r, String no) {
        Order o = order(user(r), no);
        if (!"1".equals(o.status)) {
            throw new ApiError(422, "-1".equals(o.status) ? "订单已失效" : "该订单无需支付");
        }
        JsonElement payData;
        String total = money(o.goods.add(o.freight));
        switch (r.need("pay_type", "请选择支付方式")) {
            case "Alipay_App":
                payData = new JsonPrimitive("out_trade_no=" + o.no + "&total_amount=" + total + "&subject=示例商城订单" + o.no);
                break;
            case "Wechat_App": {
                String nonce = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(System.currentTimeMillis() / 1000);
                JsonObject w = obj("partnerid", "1900000000", "prepayid", "wx" + o.no, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", time);
                w.addProperty("sign", md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=wx" + o.no
                        + "&timestamp=" + time + "&total_fee=" + total));
                payData = w;
                break;
            }
            default:
                throw new ApiError(422, "不支持的支付方式");
        }
        return obj("payData", payData);
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02X", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- after-sales ----

    private static JsonElement addService(Req r) {
        Order o = order(user(r), r.need("order_no", "缺少订单"));
        if (!"5".equals(o.status)) {
            throw new ApiError(422, "订单完成后才能申请售后");
        }
        if (o.service != null) {
            throw new ApiError(422, "该订单已申请售后");
        }
        int type = Integer.parseInt(r.need("type", "请选择售后类型"));
        int reason = Integer.parseInt(r.need("reason_type", "退货原因不能为空"));
        JsonArray problems = catalog.getAsJsonArray("order_problems");
        if (type < 1 || type > SERVICE_TYPES.length || reason < 0 || reason >= problems.size()) {
            throw new ApiError(422, "售后信息有误");
        }
        o.service = obj("order_no", o.no, "status", "0", "type", String.valueOf(type), "type_info", SERVICE_TYPES[type - 1],
                "reason", problems.get(reason).getAsString(), "phone", r.need("phone", "电话不能为空"),
                "description", r.need("description", "描述不能为空"), "created_at", now());
        services.add(0, o);
        return serviceJson(o, null);
    }

    private static JsonObject serviceJson(Order o, String include) {
        JsonObject j = o.service.deepCopy();
        if (has(include, "order") || has(include, "order.products")) {
            j.add("order", obj("data", orderJson(o, has(include, "order.products") ? "products" : null)));
        }
        return j;
    }

    private static JsonElement serviceList(Req r) {
        User u = user(r);
        List<JsonObject> list = new ArrayList<>();
        for (Order o : services) {
            if (o.user == u) {
                list.add(serviceJson(o, r.p("include")));
            }
        }
        return page(list, r, PAGE_SIZE);
    }

    // ---- JSON helpers ----

    /** A JSON object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null && v != JsonNull.INSTANCE) {
                j.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                        : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
            }
        }
        return j;
    }

    static String str(JsonObject j, String name) {
        JsonElement e = j.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void index(JsonObject root, String name, Map<String, JsonObject> into) {
        for (JsonElement e : root.getAsJsonArray(name)) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** Pages count from 1; an absent page is the first. */
    private static JsonArray page(List<JsonObject> all, Req r, int size) {
        int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
