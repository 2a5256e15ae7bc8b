// Stand-in for the app's REST server (CommApiService, McService, the upload-token URL, the captcha
// image, plus admin calls for runs and tests); not the real service. State lives in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

class Rest implements HttpHandler {
    interface H {
        Object run(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One page of a list, with the total for EmResult.count. */
    static class Page {
        final JsonArray list = new JsonArray();
        final int count;

        Page(JsonArray all, long page, long size) {
            count = all.size();
            for (long i = Math.max(0, (page - 1) * size); i < count && i < page * size; i++) {
                list.add(all.get((int) i));
            }
        }
    }

    static final String[] FLAG_NAMES = {"", "未指派", "已指派", "接单成功", "到达装货地", "已装货", "前往目的地",
            "到达目的地", "签收完成", "回单成功", "运单完成"};
    static final long DAY = 24 * 3600 * 1000L;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject db;
    final Upload upload;
    final Push push;
    final Map<String, H> routes = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Random rnd = new Random();

    class Req {
        final Map<String, List<String>> p = new HashMap<>();
        JsonObject body = new JsonObject();
        final String token;

        Req(HttpExchange ex) throws IOException {
            token = ex.getRequestHeaders().getFirst("token");
            parse(ex.getRequestURI().getRawQuery());
            String b = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json")) {
                if (!b.trim().isEmpty()) body = new JsonParser().parse(b).getAsJsonObject();
            } else {
                parse(b);
            }
        }

        void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        String s(String k) {
            List<String> v = p.get(k);
            return v == null ? null : v.get(0);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数 " + k);
            return v;
        }

        int i(String k, int def) {
            return s(k) == null ? def : Integer.parseInt(s(k));
        }

        double d(String k) {
            return Double.parseDouble(need(k));
        }

        /** The caller: driverId or userId when the call passes one, else the driver of the token. */
        JsonObject me() {
            String id = s("driverId") != null ? s("driverId") : s("userId");
            Long v = id != null ? Long.valueOf(id) : tokens.get(token);
            JsonObject d = v == null ? null : find("drivers", "id", String.valueOf(v));
            if (d == null) throw new Fail("请先登录");
            return d;
        }

        long myId() {
            return me().get("id").getAsLong();
        }

        JsonObject myOrder() {
            JsonObject o = find("orders", "orderId", need("orderId"));
            if (o == null || num(o, "driverId") != myId()) throw new Fail("订单不存在");
            return o;
        }
    }

    Rest(JsonObject seed, Upload upload, Push push) {
        db = seed;
        this.upload = upload;
        this.push = push;
        for (String k : new String[]{"captchas", "smsCodes", "verified"}) db.add(k, new JsonObject());
        long now = System.currentTimeMillis();
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"sendImgList", "signImgList"}) if (!o.has(k)) o.add(k, new JsonArray());
            if (o.has("weeksAgo")) o.addProperty("finishTime", now - o.remove("weeksAgo").getAsLong() * 7 * DAY - 60000);
            setFlag(o, o.get("flag").getAsInt());
        }
        routes();
    }

    void on(String route, H h) {
        routes.put(route, h);
    }

    void routes() {
        on("POST /auth/login", r -> {
            JsonObject d = driver(r.s("enterpriseId"), r.need("username"));
            if (d == null || !d.get("password").getAsString().equals(r.need("password"))) {
                throw new Fail("企业编码、手机号或密码错误");
            }
            long id = d.get("id").getAsLong();
            tokens.values().removeIf(v -> v == id);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, id);
            JsonObject o = pub(d);
            o.addProperty("token", token);
            return o;
        });
        on("GET /app/kaptcha/image", r -> {
            String text = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
            obj("captchas").addProperty(key(r), text);
            return png(text);
        });
        on("GET /app/password/create", r -> {
            String k = key(r);
            if (driver(r.s("enterpriseId"), r.need("phone")) == null) throw new Fail("该企业下没有此手机号");
            JsonElement c = obj("captchas").get(k);
            if (c == null || !c.getAsString().equalsIgnoreCase(r.need("imgCode"))) throw new Fail("图形验证码错误");
            String sms = code("0123456789", 6);
            obj("smsCodes").addProperty(k, sms);
            System.out.println("[stub sms] " + k + " code " + sms);
            return null;
        });
        on("GET /app/password", r -> {
            JsonElement c = obj("smsCodes").get(key(r));
            if (c == null || !c.getAsString().equals(r.need("verifyCode"))) throw new Fail("短信验证码错误");
            obj("verified").addProperty(key(r), true);
            return null;
        });
        on("POST /app/password", r -> {
            String k = key(r);
            JsonObject d = driver(r.s("enterpriseId"), r.need("phone"));
            if (d == null || !obj("verified").has(k)) throw new Fail("请先验证手机号");
            if (!r.need("password").equals(r.s("confirmPassword"))) throw new Fail("两次输入的密码不一致");
            d.addProperty("password", r.s("password"));
            obj("verified").remove(k);
            obj("smsCodes").remove(k);
            return null;
        });

        on("POST /app/driver/onAndOffWork", r -> {
            JsonObject d = r.me();
            int type = r.i("type", 0);
            if (type == 1 && num(d, "userStatus") == 4) throw new Fail("账号已禁用，不能上班");
            d.addProperty("status", type);
            return null;
        });
        on("POST /app/driver/changeCurrentStatus", r -> {
            JsonObject d = r.me();
            d.addProperty("currentState", Integer.parseInt(r.need("status")));
            for (String k : new String[]{"volumeMore", "nuclearWeightMore", "commonLoadNumMore"}) {
                if (r.s(k) != null) d.addProperty(k, r.d(k));
            }
            return null;
        });
        on("GET /app/driver/getDriverCarInfo", r -> pub(r.me()));

        on("GET /app/task", r -> {
            long me = r.myId();
            int flag = Integer.parseInt(r.need("flag"));
            JsonArray l = new JsonArray();
            for (JsonElement e : arr("orders")) {
                long f = num(e.getAsJsonObject(), "flag");
                if (num(e.getAsJsonObject(), "driverId") == me
                        && (flag == 2 ? f <= 2 : flag == 0 ? f >= 3 && f <= 8 : f >= 9)) l.add(e);
            }
            return new Page(flag == 1 ? sortDesc(l, "finishTime") : l, r.i("pageNum", 1), r.i("pageSize", 10));
        });
        on("GET /app/task/detail", Req::myOrder);
        on("PUT /app/order", r -> {
            JsonObject o = r.myOrder();
            if (o.get("flag").getAsInt() != Integer.parseInt(r.need("flagOld"))) {
                throw new Fail("订单状态已变为" + o.get("flagName").getAsString() + "，请刷新");
            }
            setFlag(o, Integer.parseInt(r.need("flagNow")));
            if (r.s("message") != null) o.addProperty("refuseMessage", r.s("message"));
            return null;
        });
        on("POST /app/task/uploadTicketImg", r -> {
            JsonObject o = r.myOrder();
            List<String> urls = r.p.getOrDefault("urlList", new ArrayList<>());
            if (urls.isEmpty()) throw new Fail("没有图片");
            JsonArray to = o.getAsJsonArray(r.i("type", 0) == 1 ? "signImgList" : "sendImgList");
            for (JsonElement i : images(urls)) to.add(i);
            return null;
        });
        on("GET /app/order/refusalReason", r -> arr("refusalReasons"));
        on("GET /app/task/getAllData", r -> arr("exceptionReasons"));
        on("POST /app/task", r -> {
            JsonObject b = r.body;
            JsonObject o = b.has("orderId") ? find("orders", "orderId", b.get("orderId").getAsString()) : null;
            if (o == null || !b.has("aberrantTypeId") || find("exceptionReasons", "aberrantId", b.get("aberrantTypeId").getAsString()) == null) {
                throw new Fail("订单或异常类型不存在");
            }
            b.addProperty("created", System.currentTimeMillis());
            arr("exceptionReports").add(b);
            return null;
        });
        on("POST /app/order/modifyAddr", r -> {
            JsonObject goods = null;
            for (JsonElement e : arr("orders")) {
                for (JsonElement g : e.getAsJsonObject().getAsJsonArray("goodsList")) {
                    if (g.getAsJsonObject().get("goodsId").equals(r.body.get("goodsId"))) goods = g.getAsJsonObject();
                }
            }
            if (goods == null) throw new Fail("货物不存在");
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull() && !(v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == 0)) goods.add(e.getKey(), v);
            }
            return null;
        });
        on("GET /app/workbench", this::statistics);

        on("GET /app/reimburse/list", r -> new Page(sortDesc(mine("reimbursements", r.myId()), "created"), r.i("page", 1), r.i("size", 10)));
        on("GET /app/reimburse/detail", this::myReimburse);
        on("POST /app/reimburse/reimburse", r -> {
            JsonObject b = myReimburse(r);
            if (num(b, "status") != 0) throw new Fail("只有审核中的报销可以撤销");
            b.addProperty("status", 3);
            return null;
        });
        on("POST /app/reimburse/add", r -> {
            JsonObject in = r.body, b = new JsonObject();
            if (!in.has("amount") || in.get("amount").getAsDouble() <= 0 || !in.has("cause") || in.get("cause").getAsString().trim().isEmpty()) {
                throw new Fail("请填写报销金额和事由");
            }
            List<String> urls = new ArrayList<>();
            if (in.has("urls")) for (JsonElement u : in.getAsJsonArray("urls")) urls.add(u.getAsString());
            b.addProperty("reimburseId", nextId("reimbursements", "reimburseId"));
            b.addProperty("driverId", r.myId());
            b.add("amount", in.get("amount"));
            b.add("cause", in.get("cause"));
            b.addProperty("status", 0);
            b.addProperty("created", System.currentTimeMillis());
            b.add("urls", images(urls));
            arr("reimbursements").add(b);
            return null;
        });

        on("GET /app/notify/driver", r -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : arr("notices")) if (e.getAsJsonObject().get("phone").getAsString().equals(r.need("phone"))) l.add(e);
            return new Page(sortDesc(l, "updated"), r.i("page", 1), r.i("size", 10));
        });
        on("POST /app/notify/upNoticeSendFlag", r -> {
            JsonObject n = find("notices", "id", r.need("id"));
            if (n == null || !n.get("phone").equals(r.me().get("phone"))) throw new Fail("通知不存在");
            n.addProperty("flag", 1);
            return null;
        });

        on("GET /app/personalCenter", r -> r.me().get("amount"));
        on("GET /app/personalCenter/withdrawRestrict", r -> {
            JsonObject t = db.getAsJsonObject("withdrawRule").deepCopy();
            t.addProperty("driverId", r.myId());
            return t;
        });
        on("POST /app/personalCenter", r -> {
            JsonObject d = r.me(), rule = db.getAsJsonObject("withdrawRule"), rec = new JsonObject();
            double a = r.d("amount"), fee = rule.get("basicFee").getAsDouble(), balance = d.get("amount").getAsDouble();
            if (a < rule.get("fromFee").getAsDouble() || a > rule.get("toFee").getAsDouble()) {
                throw new Fail("单笔提现金额须在" + rule.get("fromFee") + "到" + rule.get("toFee") + "元之间");
            }
            if (a + fee > balance) throw new Fail("余额不足");
            for (String k : new String[]{"bank", "bankNo", "bankUsername"}) rec.addProperty(k, r.need(k));
            d.addProperty("amount", balance - a - fee);
            rec.addProperty("id", "R" + (arr("records").size() + 1));
            rec.add("driverId", d.get("id"));
            rec.addProperty("amount", a);
            rec.addProperty("type", 1);
            rec.addProperty("typeName", "提现");
            rec.addProperty("status", 0);
            rec.addProperty("created", System.currentTimeMillis());
            arr("records").add(rec);
            return null;
        });
        on("POST /app/personalCenter/record", r -> {
            JsonArray l = new JsonArray();
            int type = r.i("type", 2);
            for (JsonElement e : mine("records", r.myId())) if (type != 1 || num(e.getAsJsonObject(), "type") == 1) l.add(e);
            return new Page(sortDesc(l, "created"), r.i("page", 1), r.i("size", 10));
        });
        on("GET /app/personalCenter/invite", r -> String.format(db.get("inviteText").getAsString(), r.me().get("phone").getAsString()));
        on("GET /app/personalCenter/inviteRecord", r -> mine("invites", r.myId()));
        on("GET /app/personalCenter/bounty", r -> {
            double sum = 0;
            for (JsonElement e : mine("invites", r.myId())) sum += e.getAsJsonObject().get("bounty").getAsDouble();
            return sum;
        });
        on("GET /usercenter/qiniuyun", r -> upload.issueToken());

        on("GET /admin/assign", r -> assign(Long.parseLong(r.need("driverId")), r.s("orderId")));
        on("GET /admin/period", r -> {
            setPeriod(Integer.parseInt(r.need("seconds")));
            return null;
        });
        on("GET /admin/state", r -> state());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject res = new JsonObject();
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        H h = routes.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        synchronized (this) {
            try {
                if (h == null) throw new Fail("没有此接口");
                Object data = h.run(new Req(ex));
                res.addProperty("code", 0);
                res.addProperty("message", "成功");
                if (data instanceof byte[]) {
                    out = (byte[]) data;
                    type = "image/png";
                } else if (data instanceof Page) {
                    res.add("data", ((Page) data).list);
                    res.addProperty("count", ((Page) data).count);
                } else if (data != null) {
                    JsonElement e = gson.toJsonTree(data);
                    res.add("data", e);
                    res.addProperty("count", e.isJsonArray() ? e.getAsJsonArray().size() : 0);
                }
            } catch (Exception e) {
                res.addProperty("code", 1);
                res.addProperty("message", e instanceof Fail ? e.getMessage() : "服务器错误: " + e);
            }
            if (out == null) out = gson.toJson(res).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(h == null ? 404 : 200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** Gives the order to the driver as a new one (status 2) and pushes C00002; orderId null takes the first unassigned. */
    synchronized boolean assign(long driverId, String orderId) {
        if (find("drivers", "id", String.valueOf(driverId)) == null) throw new Fail("没有此司机");
        JsonObject o = null;
        for (JsonElement e : arr("orders")) {
            JsonObject x = e.getAsJsonObject();
            if (orderId == null ? num(x, "flag") == 1 && num(x, "driverId") == 0 : orderId.equals(x.get("orderId").getAsString())) {
                o = x;
                break;
            }
        }
        if (o == null || num(o, "flag") > 2) throw new Fail("没有可指派的订单");
        o.addProperty("driverId", driverId);
        setFlag(o, 2);
        JsonObject m = Push.msg("C00002"), data = new JsonObject();
        data.add("orderId", o.get("orderId"));
        m.add("data", data);
        return push.send(String.valueOf(driverId), m);
    }

    synchronized void setPeriod(int seconds) {
        db.addProperty("period", seconds);
        JsonObject m = Push.msg("C00001");
        m.addProperty("frequency", seconds);
        push.sendAll(m);
    }

    synchronized JsonObject state() {
        JsonObject s = db.deepCopy();
        s.add("acks", push.acks());
        s.add("reports", push.reports());
        return s;
    }

    Object statistics(Req r) {
        long me = r.myId();
        long thisWeek = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<Long, JsonObject> now = new LinkedHashMap<>(), last = new LinkedHashMap<>();
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            long t = num(o, "finishTime");
            Map<Long, JsonObject> week = num(o, "flag") < 9 ? null : t >= thisWeek ? now : t >= thisWeek - 7 * DAY ? last : null;
            if (week == null) continue;
            JsonObject s = stat(week, num(o, "driverId"));
            s.addProperty("amount", s.get("amount").getAsDouble() + o.get("driverFixedAmount").getAsDouble());
            s.addProperty("count", s.get("count").getAsInt() + 1);
        }
        JsonObject res = new JsonObject();
        List<JsonElement> rank = new ArrayList<>(now.values());
        rank.sort((a, b) -> Double.compare(b.getAsJsonObject().get("amount").getAsDouble(), a.getAsJsonObject().get("amount").getAsDouble()));
        res.add("amountRankList", gson.toJsonTree(rank));
        res.add("thisWeekAmount", stat(now, me));
        res.add("lastWeekAmount", stat(last, me));
        return res;
    }

    JsonObject stat(Map<Long, JsonObject> week, long driverId) {
        return week.computeIfAbsent(driverId, id -> {
            JsonObject d = find("drivers", "id", String.valueOf(id)), s = new JsonObject();
            s.addProperty("driverId", id);
            s.add("driverName", d.get("username"));
            s.add("photo", d.get("photo"));
            s.addProperty("amount", 0.0);
            s.addProperty("count", 0);
            return s;
        });
    }

    JsonObject myReimburse(Req r) {
        JsonObject b = find("reimbursements", "reimburseId", r.need("reimburseId"));
        if (b == null || num(b, "driverId") != r.myId()) throw new Fail("报销不存在");
        return b;
    }

    JsonArray images(List<String> hashes) {
        JsonArray l = new JsonArray();
        for (String h : hashes) {
            if (!upload.has(h)) throw new Fail("图片未上传: " + h);
            JsonObject i = new JsonObject();
            i.addProperty("urlAddr", h);
            l.add(i);
        }
        return l;
    }

    void setFlag(JsonObject o, int flag) {
        o.addProperty("flag", flag);
        o.addProperty("flagName", FLAG_NAMES[Math.min(flag, 10)]);
        if (flag >= 9 && !o.has("finishTime")) o.addProperty("finishTime", System.currentTimeMillis());
    }

    JsonObject driver(String enterpriseId, String phone) {
        for (JsonElement e : arr("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("phone").getAsString().equals(phone) && d.get("enterpriseId").getAsString().equals(String.valueOf(enterpriseId))) return d;
        }
        return null;
    }

    /** The driver's record as the app sees it (Employ's JSON fields), without the password. */
    static JsonObject pub(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("password");
        return o;
    }

    String key(Req r) {
        return r.s("enterpriseId") + "/" + r.need("phone");
    }

    String code(String chars, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(rnd.nextInt(chars.length())));
        return b.toString();
    }

    byte[] png(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xffffff)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(36), rnd.nextInt(100), rnd.nextInt(36));
        }
        g.setColor(Color.BLUE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(text, 12, 27);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        return db.getAsJsonObject(name);
    }

    JsonObject find(String list, String field, String value) {
        for (JsonElement e : arr(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonArray mine(String list, long driverId) {
        JsonArray l = new JsonArray();
        for (JsonElement e : arr(list)) if (num(e.getAsJsonObject(), "driverId") == driverId) l.add(e);
        return l;
    }

    long nextId(String list, String field) {
        long max = 0;
        for (JsonElement e : arr(list)) max = Math.max(max, num(e.getAsJsonObject(), field));
        return max + 1;
    }

    static long num(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    static JsonArray sortDesc(JsonArray l, String field) {
        List<JsonElement> s = new ArrayList<>();
        l.forEach(s::add);
        s.sort((a, b) -> Long.compare(num(b.getAsJsonObject(), field), num(a.getAsJsonObject(), field)));
        JsonArray out = new JsonArray();
        s.forEach(out::add);
        return out;
    }
}
