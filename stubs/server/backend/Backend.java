// Stand-in for the app's REST backend (xshop / xshopcoupon addons under /index.php/): answers computed from in-memory state seeded by seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "xshop/vendor/register", "xshop/vendor/login", "xshop/product/gethomeproducts", "xshop/category/index",
            "xshop/product/getlist", "xshop/nav/index", "xshop/product/getspecialproducts", "xshop/product/getqianggou",
            "xshop/product/getmiaosha", "xshop/product/index", "xshop/area/index1", "xshopcoupon/coupon/getlist",
            "xshopcoupon/coupon/getproductcoupon", "xshop/user/category", "xshop/order/dealer_list", "xshop/user/msg_list",
            "xshop/product/gethotkw", "xshop/user/look_num"));
    private static HttpServer server;
    private static ExecutorService pool;
    private static JsonObject cfg;
    private static JsonArray users, categories, products, hotKw, navs, recommends, coupons, dealers, shipments, msgs, areas;
    private static JsonArray carts, favs, addrs, orders, ucoupons, chats, applies, invoices;
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int seq;

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println("backend on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 18080));
        Thread.currentThread().join();
    }

    public static synchronized int start(int port) {
        try {
            if (cfg == null) reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", Backend::handle);
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** Clears all state back to the seed file. */
    public static void reset() {
        synchronized (LOCK) {
            String path = System.getProperty("backend.seed", "stubs/server/seed.json");
            JsonObject s;
            try {
                s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read seed " + path, e);
            }
            cfg = s.getAsJsonObject("config");
            users = s.getAsJsonArray("users");
            categories = s.getAsJsonArray("categories");
            products = s.getAsJsonArray("products");
            hotKw = s.getAsJsonArray("hot_keywords");
            navs = s.getAsJsonArray("navs");
            recommends = s.getAsJsonArray("home_recommends");
            coupons = s.getAsJsonArray("coupons");
            dealers = s.getAsJsonArray("dealers");
            shipments = s.getAsJsonArray("shipments");
            msgs = s.getAsJsonArray("messages");
            areas = s.getAsJsonArray("areas");
            carts = new JsonArray();
            favs = new JsonArray();
            addrs = new JsonArray();
            orders = new JsonArray();
            ucoupons = new JsonArray();
            chats = new JsonArray();
            applies = new JsonArray();
            invoices = new JsonArray();
            tokens.clear();
            files.clear();
            seq = 1000;
            for (JsonObject u : list(users)) u.addProperty("user_id", i(u, "id"));
            for (JsonObject p : list(products)) {
                fill(p, "delivery_tpl_id", 1, "rebate", 0, "unit", "件", "unit_id", 1, "delivery_name", s(cfg, "express_name"));
                if (!p.has("service_tags")) p.add("service_tags", tree(Arrays.asList("正品保障", "七天无理由退换")));
                JsonArray vals = new JsonArray();
                for (JsonObject k : list(p.getAsJsonArray("skus"))) {
                    fill(k, "product_id", i(p, "id"), "image", p.getAsJsonArray("image").get(0).getAsString(), "keys", s(k, "id"), "weight", 0);
                    vals.add(s(k, "value"));
                }
                p.add("attrGroup", tree(Arrays.asList("规格")));
                JsonArray items = new JsonArray();
                items.add(vals);
                p.add("attrItems", items);
            }
        }
    }

    /** Test-only hook: marks an unpaid order as paid (state 2, 待发货). Returns false if no such unpaid order. */
    public static boolean markPaid(String orderSn) {
        synchronized (LOCK) {
            JsonObject o = find(orders, "order_sn", orderSn);
            if (o == null || i(o, "is_pay") == 1 || i(o, "status") != 1) return false;
            set(o, "is_pay", 1, "pay_time", now(), "payed_price", s(o, "order_price"), "pay_type", "test", "pay_method", "test");
            for (JsonObject line : list(o.getAsJsonArray("products"))) {
                JsonObject sku = sku(i(line, "sku_id"));
                if (sku != null) sku.addProperty("sold_count", i(sku, "sold_count") + i(line, "quantity"));
                JsonObject p = find(products, "id", i(line, "product_id"));
                if (p != null) p.addProperty("sold_count", i(p, "sold_count") + i(line, "quantity"));
            }
            return true;
        }
    }

    /** Test-only hook: ships a paid order (state 3, 待收货) under a new batch number, which it returns (null if not shippable). */
    public static String markShipped(String orderSn) {
        synchronized (LOCK) {
            JsonObject o = find(orders, "order_sn", orderSn);
            if (o == null || i(o, "is_pay") != 1 || i(o, "is_delivery") == 1) return null;
            String pihao = "PH" + orderSn;
            set(o, "is_delivery", 1, "express_name", s(cfg, "express_name"), "express_no", pihao, "photo", "/uploads/ship/" + pihao + ".png");
            return pihao;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> names = new HashMap<>();
        String host, token;
        JsonObject user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                synchronized (LOCK) {
                    out = file(path);
                }
                type = mime(path);
            } else {
                Req r = parse(ex);
                // Only paths under /index.php/ reach the API, as on the real server.
                String route = path.startsWith("/index.php/")
                        ? path.substring(11).replaceFirst("^[/\\s]*addons/", "").toLowerCase(Locale.ROOT) : null;
                JsonObject res = null;
                if (route != null) {
                    synchronized (LOCK) {
                        Integer uid = tokens.get(r.token);
                        r.user = uid == null ? null : find(users, "id", uid);
                        res = r.user == null && !PUBLIC.contains(route) ? fail("请登录后操作") : route(route, r);
                    }
                }
                if (res == null) {
                    status = 404;
                    res = fail("接口不存在: " + path);
                }
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.token = ex.getRequestHeaders().getFirst("Xshop-Token");
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null) ct = "";
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    private static void form(String q, Req r) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) r.p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (name != null && fn != null) {
                r.files.put(name, data);
                r.names.put(name, URLDecoder.decode(fn, "UTF-8"));
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- routes

    private static JsonObject route(String route, Req r) {
        JsonObject me = r.user;
        switch (route) {
            case "xshop/vendor/register": return register(r);
            case "xshop/vendor/login": {
                JsonObject u = find(users, "username", r.s("username"));
                if (u == null || !s(u, "password").equals(r.s("password"))) return fail("用户名或密码错误");
                return ok("登录成功", userOut(u, newToken(u)));
            }
            case "xshop/user/index": return ok(userOut(me, r.token));
            case "xshop/user/editinfo": return editInfo(r);
            case "xshop/user/binding": return binding(r);
            case "xshop/product/getlist": return productList(r);
            case "xshop/product/index": {
                JsonObject p = find(products, "id", r.i("id"));
                if (p == null || i(p, "on_sale") != 1) return fail("商品不存在");
                JsonObject out = product(p, r);
                JsonObject f = me == null ? null : fav(me, i(p, "id"));
                out.add("favorite", f == null ? tree(0) : f);
                return ok(out);
            }
            case "xshop/product/getspecialproducts": return ok(flagged("special_recommend", r));
            case "xshop/product/getqianggou": return ok(flagged("qianggou", r));
            case "xshop/product/getmiaosha": return ok(flagged("miaosha", r));
            case "xshop/product/gethotkw": return ok(hotKw);
            case "xshop/product/gethomeproducts": {
                JsonArray groups = new JsonArray();
                for (JsonObject g : list(recommends)) {
                    JsonObject o = g.deepCopy();
                    o.addProperty("image", abs(r, s(g, "image")));
                    Set<Integer> cats = subtree(i(g, "target"));
                    JsonArray ps = new JsonArray();
                    for (JsonObject p : list(products))
                        if (i(p, "on_sale") == 1 && i(p, "home_recommend") == 1 && cats.contains(i(p, "category_id"))) ps.add(product(p, r));
                    o.add("products", ps);
                    groups.add(o);
                }
                return ok(obj("home_recommend_products", groups));
            }
            case "xshop/product/favorite": {
                int pid = r.i("id");
                if (find(products, "id", pid) == null) return fail("商品不存在");
                JsonObject f = fav(me, pid);
                if (r.i("state") == 1) {
                    if (f == null) favs.add(obj("id", nid(), "user_id", uid(me), "product_id", pid, "create_time_text", fmt(now())));
                    return ok("收藏成功", null);
                }
                if (f != null) favs.remove(f);
                return ok("已取消收藏", null);
            }
            case "xshop/user/favorite": {
                JsonArray a = new JsonArray();
                for (JsonObject f : mine(favs, me)) {
                    JsonObject p = find(products, "id", i(f, "product_id"));
                    if (p == null) continue;
                    JsonObject o = f.deepCopy();
                    o.add("product", product(p, r));
                    a.add(o);
                }
                return ok(a);
            }
            case "xshop/nav/index": {
                int t = r.p.containsKey("nav_type") ? r.i("nav_type") : 1;
                JsonArray a = new JsonArray();
                for (JsonObject n : list(navs)) {
                    if (i(n, "nav_type") != t) continue;
                    JsonObject o = n.deepCopy();
                    o.addProperty("image", abs(r, s(n, "image")));
                    a.add(o);
                }
                return ok(a);
            }
            case "xshop/category/index": {
                JsonArray a = new JsonArray();
                for (JsonObject c : list(categories)) {
                    JsonObject o = category(c, r);
                    o.addProperty("spacer", i(c, "parent_id") == 0 ? "" : "├");
                    JsonArray kids = new JsonArray();
                    for (JsonObject k : list(categories)) if (i(k, "parent_id") == i(c, "id")) kids.add(category(k, r));
                    o.add("childlist", kids);
                    a.add(o);
                }
                return ok(a);
            }
            case "xshop/user/category": {
                JsonArray a = new JsonArray();
                for (JsonObject c : list(categories)) a.add(category(c, r));
                return ok(a);
            }
            case "xshop/area/index1": return ok(areas);
            case "xshop/user/getaddress": {
                List<JsonObject> l = mine(addrs, me);
                l.sort(Comparator.comparingInt(a -> -i(a, "is_default")));
                return ok(tree(l));
            }
            case "xshop/user/editaddress": return editAddress(r);
            case "xshop/cart/index": {
                JsonArray a = new JsonArray();
                for (JsonObject c : mine(carts, me)) {
                    JsonObject sku = sku(i(c, "sku_id"));
                    if (sku == null) continue;
                    a.add(obj("id", i(c, "id"), "is_selected", i(c, "is_selected"), "quantity", i(c, "quantity"),
                            "product", product(find(products, "id", i(sku, "product_id")), r), "sku", skuOut(sku, r)));
                }
                return ok(a);
            }
            case "xshop/cart/add": return cartAdd(r);
            case "xshop/cart/edit": {
                JsonObject c = first(mine(carts, me), "sku_id", r.i("sku_id"));
                if (c == null) return fail("购物车中没有该商品");
                int q = r.i("quantity");
                if (q < 1) return fail("数量不能小于1");
                if (q > i(sku(r.i("sku_id")), "stock")) return fail("库存不足");
                c.addProperty("quantity", q);
                return ok("修改成功", null);
            }
            case "xshop/cart/delete": {
                List<JsonObject> hit = cartByIds(me, r.s("ids"));
                if (hit.isEmpty()) return fail("请选择商品！");
                for (JsonObject c : hit) carts.remove(c);
                return ok("删除成功", null);
            }
            case "xshop/cart/updatestatus": {
                List<JsonObject> hit = cartByIds(me, r.s("ids"));
                if (hit.isEmpty()) return fail("请选择商品");
                for (JsonObject c : mine(carts, me)) c.addProperty("is_selected", hit.contains(c) ? 1 : 0);
                return ok("操作成功", null);
            }
            case "xshop/order/add": return orderAdd(r);
            case "xshop/order/index": {
                int st = r.i("state");
                JsonArray a = new JsonArray();
                List<JsonObject> l = mine(orders, me);
                l.sort(Comparator.comparingInt(o -> -i(o, "id")));
                for (JsonObject o : l) if (st == 0 || state(o) == st) a.add(orderOut(o, r));
                return ok(obj("current_page", 1, "data", a, "last_page", 1, "per_page", Math.max(a.size(), 1), "total", a.size()));
            }
            case "xshop/order/info": {
                JsonObject o = myOrder(me, r.s("order_sn"));
                return o == null ? fail("订单不存在") : ok(orderOut(o, r));
            }
            case "xshop/order/cancel": {
                JsonObject o = myOrder(me, r.s("order_sn"));
                if (o == null || state(o) != 1) return fail("该订单不能取消");
                o.addProperty("status", -1);
                for (JsonObject line : list(o.getAsJsonArray("products"))) {
                    JsonObject sku = sku(i(line, "sku_id"));
                    if (sku != null) sku.addProperty("stock", i(sku, "stock") + i(line, "quantity"));
                }
                JsonObject uc = find(ucoupons, "id", i(o, "user_coupon_id"));
                if (uc != null) uc.addProperty("usable_count", i(uc, "usable_count") + 1);
                return ok("订单已取消", null);
            }
            case "xshop/order/receive": {
                JsonObject o = myOrder(me, r.s("order_sn"));
                if (o == null || (state(o) != 2 && state(o) != 3)) return fail("该订单不能确认收货");
                set(o, "is_received", 1, "received_time", now());
                return ok("已确认收货", null);
            }
            case "xshop/order/del": {
                JsonObject o = myOrder(me, r.s("order_sn"));
                if (o == null || (state(o) != -1 && state(o) != 5)) return fail("该订单不能删除");
                orders.remove(o);
                return ok("订单已删除", null);
            }
            case "xshop/order/dealer_list": {
                JsonArray a = new JsonArray();
                for (JsonObject d : list(dealers)) if (i(d, "status") == 1) a.add(dealerOut(d, r));
                return ok(a);
            }
            case "xshop/pay/index": {
                JsonObject o = myOrder(me, r.s("order_sn"));
                if (o == null) return fail("订单不存在");
                if (state(o) != 1) return fail("该订单不是待付款状态");
                return fail("暂不支持在线支付，订单保持待付款状态");
            }
            case "xshop/user/kaipiao_order_list": {
                JsonArray a = new JsonArray();
                for (JsonObject o : mine(orders, me)) if (invoiceable(o)) a.add(orderOut(o, r));
                return ok(a);
            }
            case "xshop/user/kaipiao_add": return invoiceAdd(r);
            case "xshop/user/look_num": {
                String ph = r.s("pihao");
                JsonObject sh = find(shipments, "pihao", ph);
                JsonObject o = ph.isEmpty() ? null : find(orders, "express_no", ph);
                if (sh != null) return ok("查询成功", abs(r, s(sh, "photo")));
                return o == null ? fail("未查询到该批号") : ok("查询成功", abs(r, s(o, "photo")));
            }
            case "xshopcoupon/coupon/getlist": {
                JsonArray a = new JsonArray();
                for (JsonObject c : list(coupons)) if (!expired(c)) a.add(couponOut(c, me));
                return ok(a);
            }
            case "xshopcoupon/coupon/getproductcoupon": {
                JsonObject p = find(products, "id", r.i("id"));
                JsonArray a = new JsonArray();
                for (JsonObject c : list(coupons)) if (p != null && !expired(c) && applies(c, i(p, "id"))) a.add(couponOut(c, me));
                return ok(a);
            }
            case "xshopcoupon/coupon/addcoupon": {
                JsonObject c = find(coupons, "id", r.i("id"));
                if (c == null || expired(c)) return fail("优惠券不存在或已过期");
                if (first(mine(ucoupons, me), "coupon_id", i(c, "id")) != null) return fail("您已领取过该优惠券");
                if (i(c, "count") <= 0) return fail("优惠券已领完");
                c.addProperty("count", i(c, "count") - 1);
                ucoupons.add(obj("id", nid(), "coupon_id", i(c, "id"), "user_id", uid(me), "create_time", now(), "total_count", 1, "usable_count", 1));
                return ok("领取成功", null);
            }
            case "xshopcoupon/coupon/index": {
                JsonArray a = new JsonArray();
                for (JsonObject uc : mine(ucoupons, me)) if (i(uc, "usable_count") > 0) a.add(myCoupon(uc, me));
                return ok(a);
            }
            case "xshopcoupon/coupon/usablecoupon": {
                List<Object[]> items = r.s("sku_id").isEmpty() ? cartItems(me) : skuItems(r.i("sku_id"), Math.max(1, r.i("quantity")));
                JsonArray a = new JsonArray();
                for (JsonObject uc : mine(ucoupons, me)) {
                    JsonObject c = find(coupons, "id", i(uc, "coupon_id"));
                    if (i(uc, "usable_count") > 0 && c != null && usable(c, items, me)) a.add(myCoupon(uc, me));
                }
                return ok(a);
            }
            case "xshop/user/msg_list": {
                List<JsonObject> l = list(msgs);
                l.sort(Comparator.comparingInt((JsonObject m) -> -i(m, "is_top")).thenComparingInt(m -> -i(m, "id")));
                JsonArray a = new JsonArray();
                for (JsonObject m : l) {
                    JsonObject u = find(users, "id", i(m, "user_id"));
                    a.add(obj("id", i(m, "id"), "user_id", i(m, "user_id"), "nickname", u == null ? "用户" : s(u, "nickname"),
                            "avatar_path", avatarPath(u), "create_time", fmt(i(m, "createtime")), "msg", s(m, "msg"),
                            "image", m.get("image").deepCopy(), "video", abs(r, s(m, "video")), "video_cover", s(m, "video_cover")));
                }
                return ok(a);
            }
            case "xshop/user/submit_msg": {
                List<String> imgs = new ArrayList<>();
                for (String x : r.s("image").split(",")) if (!x.trim().isEmpty()) imgs.add(x.trim());
                if (r.s("msg").isEmpty() && imgs.isEmpty() && r.s("video").isEmpty()) return fail("请输入内容");
                int top = i(me, "is_admin") == 1 && r.i("is_top") == 1 ? 1 : 0;
                msgs.add(obj("id", nid(), "user_id", uid(me), "msg", r.s("msg"), "image", imgs, "video", r.s("video"),
                        "video_cover", r.s("video_cover"), "is_top", top, "createtime", now()));
                return ok("发布成功", null);
            }
            case "xshop/user/del_msg": {
                JsonObject m = find(msgs, "id", r.i("id"));
                if (m == null) return fail("留言不存在");
                if (i(m, "user_id") != uid(me) && i(me, "is_admin") != 1) return fail("无权删除该留言");
                msgs.remove(m);
                return ok("删除成功", null);
            }
            case "xshop/user/multiupload": {
                if (r.files.isEmpty()) return fail("请选择文件");
                List<String> keys = new ArrayList<>(r.files.keySet());
                keys.sort(Comparator.comparingInt(Backend::partIndex));
                JsonArray a = new JsonArray();
                for (String k : keys) {
                    byte[] data = r.files.get(k);
                    int[] wh = size(data);
                    a.add(obj("domainUrl", "http://" + r.host, "imgUrl", store(data, r.names.get(k)), "width", wh[0], "height", wh[1]));
                }
                return ok("上传成功", a);
            }
            case "xshop/user/apply": return apply(r);
            case "xshop/user/my_son": return mySon(me);
            case "xshop/user/myson_list": {
                JsonObject son = find(users, "id", r.i("user_id"));
                if (son == null || i(son, "pid") != uid(me)) return fail("该用户不是您的下级");
                JsonArray a = new JsonArray();
                for (JsonObject o : mine(orders, son)) {
                    if (!paid(o)) continue;
                    a.add(obj("nickname", s(son, "nickname"), "createtime", fmt(i(o, "pay_time")), "order_id", s(o, "order_sn"),
                            "money", s(o, "order_price"), "money_log", commission(o)));
                }
                return ok(a);
            }
            case "xshop/user/im": return ok(chatOut(uid(me), r, true));
            case "xshop/user/im_send": return chatSend(r, me, uid(me), 1);
            case "xshop/user/admin_im_list": {
                if (i(me, "is_admin") != 1) return fail("无权访问");
                Map<Integer, List<JsonObject>> by = new LinkedHashMap<>();
                for (JsonObject m : list(chats)) by.computeIfAbsent(i(m, "user_id"), k -> new ArrayList<>()).add(m);
                List<JsonObject> rows = new ArrayList<>();
                for (Map.Entry<Integer, List<JsonObject>> e : by.entrySet()) {
                    JsonObject u = find(users, "id", e.getKey());
                    JsonObject last = e.getValue().get(e.getValue().size() - 1);
                    int unread = 0;
                    for (JsonObject m : e.getValue()) if (i(m, "is_user") == 1 && i(m, "is_look") == 0) unread++;
                    String text = i(last, "type") == 1 ? s(last, "content") : "[图片]";
                    rows.add(obj("id", i(last, "id"), "user_id", e.getKey(), "is_user", i(last, "is_user"), "content", text,
                            "count", e.getValue().size(), "count_look", unread,
                            "content_json", obj("id", e.getKey(), "avatar", avatarPath(u), "content", text,
                                    "phone", u == null ? "" : s(u, "username"), "nickname", u == null ? "用户" : s(u, "nickname"))));
                }
                rows.sort(Comparator.comparingInt(o -> -i(o, "id")));
                return ok(tree(rows));
            }
            case "xshop/user/admin_im_status": {
                if (i(me, "is_admin") != 1) return fail("无权访问");
                for (JsonObject m : list(chats))
                    if (i(m, "user_id") == r.i("user_id") && i(m, "is_user") == 1) m.addProperty("is_look", 1);
                return ok("已读", null);
            }
            case "xshop/user/admin_im_text":
                return i(me, "is_admin") != 1 ? fail("无权访问") : ok(chatOut(r.i("user_id"), r, false));
            case "xshop/user/admin_im_send": {
                if (i(me, "is_admin") != 1) return fail("无权访问");
                return find(users, "id", r.i("user_id")) == null ? fail("用户不存在") : chatSend(r, me, r.i("user_id"), 2);
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private static JsonObject register(Req r) {
        String u = r.s("username"), pw = r.s("password");
        if (u.isEmpty() || pw.isEmpty()) return fail("请输入手机号码和密码");
        if (!pw.equals(r.s("password1"))) return fail("两次输入的密码不一致");
        if (find(users, "username", u) != null) return fail("该账号已注册");
        int id = nid();
        JsonObject nu = obj("id", id, "user_id", id, "username", u, "password", pw, "nickname", u, "avatar", "",
                "createtime", now(), "type", 0, "is_admin", 0, "pid", 0, "score", 0);
        users.add(nu);
        return ok("注册成功", userOut(nu, newToken(nu)));
    }

    private static String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid(u));
        return t;
    }

    private static JsonObject userOut(JsonObject u, String token) {
        int id = uid(u);
        int sons = 0;
        for (JsonObject x : list(users)) if (i(x, "pid") == id) sons++;
        int usable = 0;
        for (JsonObject uc : mine(ucoupons, u)) if (i(uc, "usable_count") > 0) usable++;
        String share = "http://share.example:81/index/login/login?pid=" + id;
        return obj("id", id, "user_id", id, "username", s(u, "username"), "mobile", s(u, "username"), "nickname", s(u, "nickname"),
                "avatar", s(u, "avatar"), "createtime", i(u, "createtime"), "score", i(u, "score"), "token", token,
                "expires_in", 2592000, "expiretime", now() + 2592000, "type", i(u, "type"), "is_admin", i(u, "is_admin"),
                "p_count", sons, "coupon_count", usable, "favorite_num", mine(favs, u).size(),
                "qr_code", Base64.getEncoder().encodeToString(qr(share)));
    }

    private static JsonObject editInfo(Req r) {
        JsonObject me = r.user;
        boolean any = false;
        for (String k : new String[]{"nickname", "avatar", "password"}) {
            if (!r.p.containsKey(k)) continue;
            if (!k.equals("nickname") && r.s(k).isEmpty()) return fail(k.equals("avatar") ? "头像不能为空" : "密码不能为空");
            me.addProperty(k, r.s(k));
            any = true;
        }
        if (!any) return fail("没有要修改的内容");
        if (r.p.containsKey("password")) tokens.values().removeIf(v -> v == uid(me));
        return ok("修改成功", null);
    }

    private static JsonObject binding(Req r) {
        JsonObject me = r.user;
        String raw = r.s("pid");
        Matcher m = Pattern.compile("(?:pid=)?(\\d+)$").matcher(raw.replaceAll("&.*$", ""));
        JsonObject parent = m.find() ? find(users, "id", Integer.parseInt(m.group(1))) : null;
        if (parent == null) return fail("推荐人不存在");
        if (uid(parent) == uid(me)) return fail("不能绑定自己");
        if (i(me, "pid") != 0) return fail("您已绑定过推荐人");
        for (JsonObject p = parent; p != null; p = find(users, "id", i(p, "pid")))
            if (uid(p) == uid(me)) return fail("不能绑定自己的下级");
        me.addProperty("pid", uid(parent));
        return ok("绑定成功", null);
    }

    private static JsonObject mySon(JsonObject me) {
        Calendar now = Calendar.getInstance();
        double day = 0, month = 0, year = 0;
        JsonArray a = new JsonArray();
        for (JsonObject son : list(users)) {
            if (i(son, "pid") != uid(me)) continue;
            String av = s(son, "avatar");
            String b64 = av.isEmpty() || av.startsWith("/") ? Base64.getEncoder().encodeToString(file(avatarPath(son))) : av;
            a.add(obj("id", uid(son), "nickname", s(son, "nickname"), "createtime", i(son, "createtime"), "avatar", b64));
            for (JsonObject o : mine(orders, son)) {
                if (!paid(o)) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(i(o, "pay_time") * 1000L);
                if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) continue;
                double earned = Double.parseDouble(commission(o));
                year += earned;
                if (c.get(Calendar.MONTH) != now.get(Calendar.MONTH)) continue;
                month += earned;
                if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) day += earned;
            }
        }
        JsonObject res = ok(a);
        res.addProperty("day", money(day));
        res.addProperty("month", money(month));
        res.addProperty("year", money(year));
        return res;
    }

    /** The distributor's commission on a paid order, as myson_list reports it. */
    private static String commission(JsonObject o) {
        return money(d(o, "order_price") * d(cfg, "commission_rate"));
    }

    private static JsonObject apply(Req r) {
        JsonObject me = r.user;
        if (r.s("name").isEmpty() || r.s("phone").isEmpty()) return fail("请填写姓名和电话");
        JsonObject old = first(mine(applies, me), "user_id", uid(me));
        if (old != null && i(old, "status") == 1) return fail("您的申请已通过");
        JsonObject a = obj("id", old == null ? nid() : i(old, "id"), "user_id", uid(me), "name", r.s("name"), "phone", r.s("phone"),
                "address", r.s("address"), "category", r.s("category"), "status", 0);
        for (String k : new String[]{"cart_up", "cart_down", "cart_yyzz"}) {
            String v = r.files.containsKey(k) ? store(r.files.get(k), r.names.get(k)) : r.s(k);
            if (v.isEmpty()) return fail("请上传身份证正反面和营业执照");
            a.addProperty(k, v);
        }
        if (old != null) applies.remove(old);
        applies.add(a);
        return ok("申请已提交，请等待审核", null);
    }

    // ---------------------------------------------------------------- catalogue

    private static JsonObject productList(Req r) {
        int cat = r.i("cat_id"), sort = r.i("sort"), page = Math.max(1, r.i("page")), size = i(cfg, "page_size");
        String kw = r.s("kw").toLowerCase(Locale.ROOT);
        Set<Integer> cats = cat > 0 ? subtree(cat) : null;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list(products)) {
            if (i(p, "on_sale") != 1 || (cats != null && !cats.contains(i(p, "category_id")))) continue;
            if (kw.isEmpty() || (s(p, "title") + " " + s(p, "description")).toLowerCase(Locale.ROOT).contains(kw)) l.add(p);
        }
        Comparator<JsonObject> cmp = Comparator.comparingInt(p -> i(p, "id"));
        if (sort == 1) cmp = Comparator.comparingInt(p -> -i(p, "sold_count"));
        if (sort == 2) cmp = Comparator.comparingDouble(p -> (r.i("priceOrder") == 2 ? -1 : 1) * d(p, "price"));
        if (sort == 3) cmp = Comparator.comparingInt(p -> -i(p, "id"));
        l.sort(cmp);
        JsonArray a = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(l.size(), page * size); k++) a.add(product(l.get(k), r));
        return ok(obj("current_page", page, "data", a, "last_page", Math.max(1, (l.size() + size - 1) / size), "per_page", size, "total", l.size()));
    }

    private static JsonArray flagged(String flag, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list(products)) if (i(p, "on_sale") == 1 && i(p, flag) == 1) a.add(product(p, r));
        return a;
    }

    private static JsonObject product(JsonObject p, Req r) {
        JsonObject o = p.deepCopy();
        JsonArray imgs = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("image")) imgs.add(abs(r, e.getAsString()));
        o.add("image", imgs);
        o.addProperty("video", abs(r, s(p, "video")));
        o.addProperty("content", s(p, "content").replace("src=\"/", "src=\"http://" + r.host + "/"));
        JsonArray skus = new JsonArray();
        for (JsonObject k : list(p.getAsJsonArray("skus"))) skus.add(skuOut(k, r));
        o.add("skus", skus);
        return o;
    }

    private static JsonObject skuOut(JsonObject k, Req r) {
        JsonObject o = k.deepCopy();
        o.addProperty("image", abs(r, s(k, "image")));
        return o;
    }

    private static JsonObject category(JsonObject c, Req r) {
        JsonObject o = c.deepCopy();
        o.addProperty("image", abs(r, s(c, "image")));
        return o;
    }

    private static Set<Integer> subtree(int cat) {
        Set<Integer> s = new HashSet<>();
        s.add(cat);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject c : list(categories)) if (s.contains(i(c, "parent_id")) && s.add(i(c, "id"))) grew = true;
        }
        return s;
    }

    private static JsonObject sku(int id) {
        for (JsonObject p : list(products)) {
            JsonObject k = find(p.getAsJsonArray("skus"), "id", id);
            if (k != null) return k;
        }
        return null;
    }

    private static JsonObject fav(JsonObject me, int pid) {
        return first(mine(favs, me), "product_id", pid);
    }

    private static JsonObject dealerOut(JsonObject d, Req r) {
        JsonObject o = d.deepCopy();
        for (String k : new String[]{"cart_up", "cart_down", "cart_yyzz"}) o.addProperty(k, abs(r, s(d, k)));
        return o;
    }

    // ---------------------------------------------------------------- cart, address, coupons

    private static JsonObject cartAdd(Req r) {
        JsonObject sku = sku(r.i("sku_id"));
        int q = r.p.containsKey("quantity") ? r.i("quantity") : 1;
        if (sku == null) return fail("商品规格不存在");
        if (q < 1) return fail("数量不能小于1");
        JsonObject c = first(mine(carts, r.user), "sku_id", i(sku, "id"));
        int total = q + (c == null ? 0 : i(c, "quantity"));
        if (total > i(sku, "stock")) return fail("库存不足");
        if (c == null) carts.add(obj("id", nid(), "user_id", uid(r.user), "sku_id", i(sku, "id"), "quantity", total, "is_selected", 1));
        else c.addProperty("quantity", total);
        return ok("已添加到购物车", null);
    }

    private static List<JsonObject> cartByIds(JsonObject me, String ids) {
        List<JsonObject> l = new ArrayList<>();
        for (String x : ids.split(",")) {
            JsonObject c = x.trim().matches("\\d+") ? first(mine(carts, me), "id", Integer.parseInt(x.trim())) : null;
            if (c != null && !l.contains(c)) l.add(c);
        }
        return l;
    }

    /** Items as {sku, quantity, cartRow-or-null}. */
    private static List<Object[]> cartItems(JsonObject me) {
        List<Object[]> l = new ArrayList<>();
        for (JsonObject c : mine(carts, me)) if (i(c, "is_selected") == 1 && sku(i(c, "sku_id")) != null) l.add(new Object[]{sku(i(c, "sku_id")), i(c, "quantity"), c});
        return l;
    }

    private static List<Object[]> skuItems(int skuId, int q) {
        List<Object[]> l = new ArrayList<>();
        if (sku(skuId) != null) l.add(new Object[]{sku(skuId), q, null});
        return l;
    }

    private static double unitPrice(JsonObject sku, JsonObject me) {
        return d(sku, i(me, "type") != 0 ? "price_j" : "price");
    }

    private static JsonObject editAddress(Req r) {
        JsonObject me = r.user;
        String[][] req = {{"contactor_name", "请输入收货人"}, {"phone", "请输入联系电话"}, {"address", "请选择城市"}, {"street", "请输入详细地址"}};
        for (String[] q : req) if (r.s(q[0]).isEmpty()) return fail(q[1]);
        JsonObject a = r.p.containsKey("id") ? first(mine(addrs, me), "id", r.i("id")) : null;
        if (r.p.containsKey("id") && a == null) return fail("地址不存在");
        if (a == null) addrs.add(a = obj("id", nid(), "user_id", uid(me)));
        boolean def = r.i("is_default") == 1 || mine(addrs, me).size() == 1;
        if (def) for (JsonObject x : mine(addrs, me)) x.addProperty("is_default", 0);
        set(a, "address_id", r.i("address_id"), "address", r.s("address"), "street", r.s("street"),
                "contactor_name", r.s("contactor_name"), "phone", r.s("phone"), "is_default", def ? 1 : 0);
        return ok("保存成功", null);
    }

    private static boolean expired(JsonObject c) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(c, "use_end_time_text")).getTime() < new Date().getTime();
        } catch (Exception e) {
            return true;
        }
    }

    private static boolean applies(JsonObject c, int productId) {
        return i(c, "type") != 2 || c.getAsJsonArray("product_ids").contains(tree(productId));
    }

    private static boolean usable(JsonObject c, List<Object[]> items, JsonObject me) {
        double amount = 0;
        for (Object[] it : items) {
            JsonObject sku = (JsonObject) it[0];
            if (applies(c, i(sku, "product_id"))) amount += unitPrice(sku, me) * (Integer) it[1];
        }
        return !expired(c) && amount > 0 && amount >= d(c, "order_min_amount");
    }

    private static JsonObject couponOut(JsonObject c, JsonObject me) {
        JsonObject o = c.deepCopy();
        o.addProperty("isSelect", me != null && first(mine(ucoupons, me), "coupon_id", i(c, "id")) != null);
        return o;
    }

    private static JsonObject myCoupon(JsonObject uc, JsonObject me) {
        JsonObject o = uc.deepCopy();
        o.add("coupon", couponOut(find(coupons, "id", i(uc, "coupon_id")), me));
        return o;
    }

    // ---------------------------------------------------------------- orders

    private static JsonObject orderAdd(Req r) {
        JsonObject me = r.user;
        boolean fromCart = r.s("sku_id").isEmpty();
        List<Object[]> items = fromCart ? cartItems(me) : skuItems(r.i("sku_id"), r.p.containsKey("quantity") ? r.i("quantity") : 1);
        if (items.isEmpty()) return fail("请选择商品");
        double goods = 0;
        JsonArray lines = new JsonArray();
        int oid = nid();
        for (Object[] it : items) {
            JsonObject sku = (JsonObject) it[0], p = find(products, "id", i(sku, "product_id"));
            int q = (Integer) it[1];
            if (q < 1) return fail("数量不能小于1");
            if (p == null || i(p, "on_sale") != 1) return fail("商品已下架");
            if (q > i(sku, "stock")) return fail(s(p, "title") + " 库存不足");
            double unit = unitPrice(sku, me);
            goods += unit * q;
            lines.add(obj("id", nid(), "order_id", oid, "product_id", i(p, "id"), "sku_id", i(sku, "id"), "title", s(p, "title"),
                    "attributes", s(sku, "value"), "description", s(p, "description"), "images", p.get("image").deepCopy(),
                    "price", money(unit), "product_price", money(unit), "quantity", q, "order_price", money(unit * q),
                    "discount_price", "0.00", "buyer_review", 0, "product", obj("category_id", i(p, "category_id"))));
        }
        int pick = r.i("pick");
        JsonObject dealer = pick == 0 ? null : first(list(dealers), "user_id", pick);
        if (pick != 0 && (dealer == null || i(dealer, "status") != 1)) return fail("自提点不存在");
        JsonObject addr = first(mine(addrs, me), "id", r.i("address_id"));
        if (addr == null && dealer == null) return fail("请选择收货地址");
        JsonObject uc = null;
        double discount = 0;
        if (r.i("coupon_id") > 0) {
            uc = first(mine(ucoupons, me), "coupon_id", r.i("coupon_id"));
            JsonObject c = uc == null ? null : find(coupons, "id", i(uc, "coupon_id"));
            if (c == null || i(uc, "usable_count") <= 0 || !usable(c, items, me)) return fail("优惠券不可用");
            discount = d(c, "money");
        }
        double delivery = dealer != null || goods >= d(cfg, "free_delivery_over") ? 0 : d(cfg, "delivery_fee");
        double total = Math.max(0, goods + delivery - discount);
        String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + oid;
        for (Object[] it : items) {
            JsonObject sku = (JsonObject) it[0];
            sku.addProperty("stock", i(sku, "stock") - (Integer) it[1]);
            if (it[2] != null) carts.remove((JsonObject) it[2]);
        }
        if (uc != null) uc.addProperty("usable_count", i(uc, "usable_count") - 1);
        orders.add(obj("id", oid, "order_sn", sn, "order_sn_re", sn, "user_id", uid(me), "status", 1, "order_type", 1,
                "contactor", addr != null ? s(addr, "contactor_name") : s(me, "nickname"),
                "contactor_phone", addr != null ? s(addr, "phone") : s(me, "username"),
                "address", addr != null ? s(addr, "address") + " " + s(addr, "street") : s(dealer, "name") + " " + s(dealer, "address"),
                "create_time", now(), "create_time_text", fmt(now()), "remark", r.s("remark"), "pick", pick,
                "delivery", dealer != null ? "自提" : "普通配送", "user_coupon_id", uc == null ? 0 : i(uc, "id"),
                "products_price", money(goods), "delivery_price", money(delivery), "discount_price", money(discount),
                "order_price", money(total), "pay_price", money(total), "payed_price", "0.00", "refund_fee", "0.00",
                "is_pay", 0, "is_delivery", 0, "is_received", 0, "is_kaipiao", 0, "buyer_review", 0, "saler_review", 0,
                "after_sale_status", 0, "after_sale_status_tip", "", "after_buyer_remark", "", "saler_remark", "",
                "groupon_status", 0, "pay_method", "", "pay_type", "", "pay_time", 0, "received_time", 0,
                "express_code", "", "express_name", "", "express_no", "", "photo", "", "products", lines));
        return ok("下单成功", sn);
    }

    /** -1 cancelled, 1 unpaid, 2 unshipped, 3 unreceived, 5 received (to rate). */
    private static int state(JsonObject o) {
        if (i(o, "status") != 1) return -1;
        if (i(o, "is_pay") == 0) return 1;
        if (i(o, "is_received") == 1) return 5;
        return i(o, "is_delivery") == 0 ? 2 : 3;
    }

    private static boolean paid(JsonObject o) {
        return i(o, "status") == 1 && i(o, "is_pay") == 1;
    }

    private static boolean invoiceable(JsonObject o) {
        return paid(o) && i(o, "is_kaipiao") == 0;
    }

    private static JsonObject myOrder(JsonObject me, String sn) {
        return first(mine(orders, me), "order_sn", sn);
    }

    private static JsonObject orderOut(JsonObject o, Req r) {
        JsonObject out = o.deepCopy();
        int st = state(o);
        out.addProperty("state_tip", st == -1 ? "已取消" : st == 1 ? "待付款" : st == 2 ? "待发货" : st == 3 ? "待收货" : "待评价");
        out.addProperty("photo", abs(r, s(o, "photo")));
        for (JsonObject line : list(out.getAsJsonArray("products"))) {
            JsonArray imgs = new JsonArray();
            for (JsonElement e : line.getAsJsonArray("images")) imgs.add(abs(r, e.getAsString()));
            line.add("images", imgs);
        }
        return out;
    }

    private static JsonObject invoiceAdd(Req r) {
        JsonObject me = r.user;
        int type = r.i("type");
        if (type != 1 && type != 2) return fail("请选择发票类型");
        if (r.s("team").isEmpty()) return fail("请输入公司名称");
        if (type == 1 && r.s("number").isEmpty()) return fail("请输入税号");
        if (first(mine(addrs, me), "id", r.i("address")) == null) return fail("请选择寄票地址");
        List<JsonObject> picked = new ArrayList<>();
        for (String x : r.s("order_id").split(",")) {
            JsonObject o = x.trim().matches("\\d+") ? first(mine(orders, me), "id", Integer.parseInt(x.trim())) : null;
            if (o == null || !invoiceable(o)) return fail("订单不可开票");
            if (!picked.contains(o)) picked.add(o);
        }
        if (picked.isEmpty()) return fail("请选择订单");
        double sum = 0;
        JsonArray ids = new JsonArray();
        for (JsonObject o : picked) {
            o.addProperty("is_kaipiao", 1);
            sum += d(o, "order_price");
            ids.add(i(o, "id"));
        }
        invoices.add(obj("id", nid(), "user_id", uid(me), "type", type, "team", r.s("team"), "number", r.s("number"),
                "bank_deposit", r.s("bank_deposit"), "bank_account", r.s("bank_account"), "content", r.s("content"),
                "address_id", r.i("address"), "order_ids", ids, "price", money(sum), "createtime", now()));
        return ok("开票申请已提交", null);
    }

    // ---------------------------------------------------------------- chat

    /** Messages of one customer's conversation; is_user 1 = sent by the customer, 2 = sent by service. */
    private static JsonArray chatOut(int customer, Req r, boolean absoluteAvatar) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list(chats)) {
            if (i(m, "user_id") != customer) continue;
            JsonObject o = m.deepCopy();
            JsonObject who = find(users, "id", i(m, "is_user") == 1 ? customer : i(m, "kefu_id"));
            String av = avatarPath(who);
            if (i(m, "type") != 1) o.addProperty("content", abs(r, s(m, "content")));
            o.add("content_json", obj("id", uid(who), "avatar", absoluteAvatar ? abs(r, av) : av,
                    "content", s(o, "content"), "nickname", who == null ? "客服" : s(who, "nickname")));
            a.add(o);
        }
        return a;
    }

    private static JsonObject chatSend(Req r, JsonObject me, int customer, int isUser) {
        String content = r.s("content");
        int type = r.p.containsKey("type") ? r.i("type") : 1;
        if (r.files.containsKey("photo")) {
            content = store(r.files.get("photo"), r.names.get("photo"));
            type = 3;
        } else if (type != 1) {
            return fail("请选择图片");
        }
        if (content.isEmpty()) return fail("请输入内容");
        chats.add(obj("id", nid(), "user_id", customer, "kefu_id", isUser == 2 ? uid(me) : 0, "is_user", isUser, "type", type,
                "content", content, "add_time", fmt(now()), "is_look", isUser == 2 ? 1 : 0));
        return ok("发送成功", null);
    }

    // ---------------------------------------------------------------- files

    private static String store(byte[] data, String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        String ext = n.matches(".*\\.[a-z0-9]{1,5}$") ? n.substring(n.lastIndexOf('.')) : ".png";
        String path = "/uploads/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(path, data);
        return path;
    }

    /** Stored upload, user avatar (base64 in the profile) or a generated PNG for any other path. */
    private static byte[] file(String path) {
        byte[] b = files.get(path);
        if (b != null) return b;
        Matcher m = Pattern.compile("^/uploads/avatar/(\\d+)\\.png$").matcher(path);
        JsonObject u = m.find() ? find(users, "id", Integer.parseInt(m.group(1))) : null;
        if (u != null && !s(u, "avatar").isEmpty() && !s(u, "avatar").startsWith("/")) {
            try {
                return Base64.getMimeDecoder().decode(s(u, "avatar"));
            } catch (IllegalArgumentException ignored) {
                // fall through to a generated image
            }
        }
        return png(path);
    }

    private static String avatarPath(JsonObject u) {
        if (u == null) return "/uploads/avatar/default.png";
        String av = s(u, "avatar");
        return av.startsWith("/") ? av : "/uploads/avatar/" + uid(u) + ".png";
    }

    private static byte[] png(String key) {
        int h = key.hashCode();
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                im.setRGB(x, y, ((h >>> ((x / 8) + (y / 8) * 4)) & 1) == 1 ? (h & 0xFFFFFF) | 0x404040 : 0xFFFFFF);
        return png(im);
    }

    /** The text as a QR code, a PNG encoded with zxing core. */
    private static byte[] qr(String text) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) im.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        return png(im);
    }

    private static byte[] png(BufferedImage im) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    private static int[] size(byte[] data) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(data));
            return im == null ? new int[]{0, 0} : new int[]{im.getWidth(), im.getHeight()};
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".gif")) return "image/gif";
        return files.containsKey(path) && !p.endsWith(".png") ? "application/octet-stream" : "image/png";
    }

    private static int partIndex(String name) {
        Matcher m = Pattern.compile("\\[(\\d+)]").matcher(name);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject env(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("time", String.valueOf(now()));
        o.add("data", tree(data));
        return o;
    }

    private static JsonObject ok(Object data) {
        return env(1, "成功", data);
    }

    private static JsonObject ok(String msg, Object data) {
        return env(1, msg, data);
    }

    private static JsonObject fail(String msg) {
        return env(0, msg, null);
    }

    private static JsonElement tree(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        set(o, kv);
        return o;
    }

    private static void set(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], tree(kv[k + 1]));
    }

    private static void fill(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) if (!o.has((String) kv[k])) o.add((String) kv[k], tree(kv[k + 1]));
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject find(JsonArray a, String k, Object v) {
        return first(list(a), k, v);
    }

    private static JsonObject first(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().equals(String.valueOf(v))) return o;
        return null;
    }

    private static List<JsonObject> mine(JsonArray a, JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (i(o, "user_id") == uid(user)) l.add(o);
        }
        return l;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static int i(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : (int) o.get(k).getAsDouble();
    }

    private static double d(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    private static int uid(JsonObject u) {
        return i(u, "id");
    }

    private static String abs(Req r, String path) {
        return path.startsWith("/") ? "http://" + r.host + path : path;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String fmt(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    private static int now() {
        return (int) (new Date().getTime() / 1000); // Date, not System.currentTimeMillis: Robolectric rewrites that call to its fake clock
    }

    private static int nid() {
        return ++seq;
    }
}
