package fashionstore.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static fashionstore.host.ApiServer.obj;
import static fashionstore.host.ApiServer.str;

/**
 * The stand-in API server's non-JSON side: the web pages that the app opens in its WebView
 * (product and article pages, which use the app's yktrack bridge and call the server's own
 * routes, and the privacy page), placeholder images drawn as one solid colour each, uploaded
 * avatars, the update APK named by catalog.json, and short links.
 */
final class Pages {
    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    /** Answers the request when it is one of these paths; false leaves it to the REST routes. */
    static boolean serve(ApiServer.Req r, HttpExchange ex) throws IOException {
        String path = r.path;
        if (path.equals("h5/detail.html")) {
            html(ex, product(r.p("id")));
        } else if (path.equals("h5/article.html")) {
            html(ex, article(r.p("id")));
        } else if (path.equals("h5/protocolhot.html")) {
            html(ex, page("隐私政策与用户协议", "<h3>隐私政策与用户协议</h3><p>我们只为完成订单、配送和售后使用您的手机号与收货地址，"
                    + "不会向第三方出售您的个人信息。</p><p>注册即表示您同意遵守本商城的购物规则，并对账户下的操作负责。</p>", ""));
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            ApiServer.send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("avatar/") && ApiServer.uploads.containsKey(path)) {
            byte[] image = ApiServer.uploads.get(path);
            ApiServer.send(ex, 200, image.length > 1 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
        } else if (path.equals("apk/" + str(ApiServer.catalog.getAsJsonObject("version"), "file"))) {
            try (InputStream in = Pages.class.getResourceAsStream("/" + path.substring(4))) {
                ApiServer.send(ex, 200, "application/vnd.android.package-archive", ApiServer.readAll(in));
            }
        } else if (path.startsWith("s/")) {
            int i = Integer.parseInt(path.substring(2), 36) - 1;
            if (i < 0 || i >= ApiServer.shortUrls.size()) {
                throw new ApiServer.ApiError(404, "链接不存在");
            }
            ex.getResponseHeaders().set("Location", ApiServer.shortUrls.get(i));
            ApiServer.send(ex, 302, "text/plain", new byte[0]);
        } else {
            return false;
        }
        return true;
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        ApiServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String product(String id) {
        JsonObject p = ApiServer.products.get(id);
        if (p == null) {
            throw new ApiServer.ApiError(404, "商品不存在");
        }
        boolean onSale = "1".equals(str(p, "status"));
        StringBuilder body = new StringBuilder("<img src=\"" + str(p.getAsJsonObject("images"), "url") + "\"><div class=\"box\"><h3>"
                + esc(str(p, "name")) + "</h3><p>" + esc(str(p, "description")) + "</p>");
        for (JsonElement e : p.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            body.append("<label><input type=\"radio\" name=\"sku\" value=\"").append(str(s, "id")).append("\"")
                    .append(s.get("store").getAsInt() > 0 ? "" : " disabled").append("> ").append(esc(str(s, "sku_data")))
                    .append(" ¥").append(str(s, "price")).append(" (库存 ").append(s.get("store").getAsInt()).append(")</label><br>");
        }
        body.append(onSale ? "<button onclick=\"addCart()\">加入购物袋</button> " : "<p>该商品已下架</p>")
                .append("<button id=\"collect\" onclick=\"collect()\">收藏</button> ")
                .append("<button onclick=\"app && app.toShoppingCart()\">购物袋</button></div>");
        String script = "var collectPath = '../product/collect', collectKey = 'product_id=" + id + "';\n"
                + "function addCart() {\n"
                + "  if (app && app.userNeedLogin()) return;\n"
                + "  var s = document.querySelector('input[name=sku]:checked');\n"
                + "  if (!s) { show('请选择规格'); return; }\n"
                + "  post('../cart', 'sku_id=' + s.value, function () { show('已加入购物袋'); });\n"
                + "}\n"
                // the cart opens this page with the sku id, a list with the product id
                + "function pick() {\n"
                + "  var s = app && document.querySelector('input[name=sku][value=\"' + app.getProductId() + '\"]');\n"
                + "  if (s && !s.disabled) s.checked = true;\n"
                + "}\n";
        return page(str(p, "name"), body.toString(), script + share(ApiServer.productUrl(p), str(p, "name"),
                str(p.getAsJsonObject("images"), "url"), str(p, "description")));
    }

    private static String article(String id) {
        JsonObject a = ApiServer.articles.get(id);
        if (a == null) {
            throw new ApiServer.ApiError(404, "文章不存在");
        }
        StringBuilder body = new StringBuilder("<div class=\"cover\" style=\"background-image:url(" + str(a, "image") + ")\">"
                + ("3".equals(str(a, "type")) ? "<span>&#9654; 视频</span>" : "") + "</div><div class=\"box\"><h3>"
                + esc(str(a, "title")) + "</h3><p class=\"date\">" + str(a, "created_at") + "</p>");
        for (String paragraph : str(a, "content").split("\n")) {
            body.append("<p>").append(esc(paragraph)).append("</p>");
        }
        body.append("<button id=\"collect\" onclick=\"collect()\">收藏</button><h4>评论</h4><ul id=\"replies\">");
        List<JsonObject> replies = ApiServer.replies.get(id);
        for (int i = replies == null ? -1 : replies.size() - 1; i >= 0; i--) {
            body.append("<li>").append(esc(str(replies.get(i), "nickname"))).append("：").append(esc(str(replies.get(i), "content"))).append("</li>");
        }
        body.append("</ul></div>");
        String script = "var collectPath = '../article/collect', collectKey = 'article_id=" + id + "';\n"
                + "function pick() {}\n"
                // called by the app after its comment bar posted reply/add
                + "function addArticleReply(text) {\n"
                + "  var li = document.createElement('li'), list = document.getElementById('replies');\n"
                + "  li.textContent = (app ? app.getUserName() : '') + '：' + text;\n"
                + "  list.insertBefore(li, list.firstChild);\n"
                + "}\n";
        return page(str(a, "title"), body.toString(), script + share(ApiServer.articleUrl(a), str(a, "title"), str(a, "image"),
                str(a, "subtitle")));
    }

    private static String share(String url, String title, String image, String content) {
        return "function getShareData() { return " + ApiServer.GSON.toJson(obj("url", url, "title", title, "image", image,
                "content", content)) + "; }\n";
    }

    /**
     * A page with the shared script: requests carry the app's token from yktrack, the collect
     * button flips the collected state, and the app's loader is hidden once the page is loaded.
     */
    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{margin:0;font-family:sans-serif;color:#333}img{width:100%}"
                + ".box{padding:12px}.date{color:#999}.cover{height:200px;background-size:cover;color:#fff;font-size:20px;padding:12px}"
                + "button{margin:8px 4px 0 0;padding:8px 14px;border:0;border-radius:4px;background:#333;color:#fff}"
                + "#msg{color:#c62828}</style></head><body>" + body + "<div class=\"box\" id=\"msg\"></div><script>\n"
                + "var app = window.yktrack, collected = '0';\n"
                + "function token() { return app ? app.getAccessToken() : ''; }\n"
                + "function show(text) { document.getElementById('msg').textContent = text; }\n"
                + "function post(path, form, done) {\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.open('POST', path);\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
                + "  x.setRequestHeader('Authorization', token());\n"
                + "  x.onload = function () { var r = JSON.parse(x.responseText); if (x.status < 300) done(r.data); else show(r.message); };\n"
                + "  x.send(form);\n"
                + "}\n"
                + "function setCollected(c) {\n"
                + "  collected = c;\n"
                + "  var b = document.getElementById('collect');\n"
                + "  if (b) b.textContent = c == '1' ? '已收藏' : '收藏';\n"
                + "}\n"
                + "function collect() {\n"
                + "  if (app && app.userNeedLogin()) return;\n"
                + "  post(collectPath, collectKey + '&collect=' + (collected == '1' ? '0' : '1'), setCollected);\n"
                + "}\n"
                // called by the app after a login started from this page
                + "function userSuccessLogin(t) { post(collectPath, collectKey, setCollected); }\n"
                + script
                + "window.onload = function () {\n"
                + "  if (typeof collectPath != 'undefined' && token()) post(collectPath, collectKey, setCollected);\n"
                + "  if (typeof pick != 'undefined') pick();\n"
                + "  if (app) app.finishLoadWebData();\n"
                + "};\n"
                + "</script></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64x64 PNG of one colour picked by the name, so that different pictures tell apart. */
    static byte[] png(String name) throws IOException {
        int size = 64, rgb = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
        byte[] row = new byte[1 + size * 3];
        for (int i = 0; i < size; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
