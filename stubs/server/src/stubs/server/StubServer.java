// Stand-in for the app's servers, not the real services: starts the REST stand-in, the Qiniu-style
// upload and image stand-in and the push stand-in on 127.0.0.1, seeded from stubs/server/seed.json,
// with admin methods (the dispatcher's side) and state readers for runs and tests.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public static final String SEED = "stubs/server/seed.json";
    /** Seconds between C00000 heartbeats. */
    private static final int HEARTBEAT_SECONDS = 30;

    private final Upload upload = new Upload();
    private final Push push;
    private final Rest rest;
    private final HttpServer restHttp, uploadHttp;

    private StubServer(String seed, int restPort, int uploadPort, int pushPort) throws Exception {
        System.setProperty("java.awt.headless", "true");
        push = new Push(pushPort, HEARTBEAT_SECONDS);
        rest = new Rest(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seed)), UTF_8)).getAsJsonObject(), upload, push);
        for (JsonElement d : rest.arr("drivers")) {
            String photo = d.getAsJsonObject().get("photo").getAsString();
            if (!photo.isEmpty()) upload.put(rest.png(d.getAsJsonObject().get("id").getAsString()), photo);
        }
        restHttp = http(restPort);
        restHttp.createContext("/", rest);
        uploadHttp = http(uploadPort);
        uploadHttp.createContext("/", upload);
        restHttp.start();
        uploadHttp.start();
    }

    /** Starts all three on free ports with the seed at stubs/server/seed.json (relative to the project). */
    public static StubServer start() throws Exception {
        return start(SEED, 0, 0, 0);
    }

    /** Port 0 takes a free port. */
    public static StubServer start(String seed, int restPort, int uploadPort, int pushPort) throws Exception {
        return new StubServer(seed, restPort, uploadPort, pushPort);
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    private static HttpServer http(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        return s;
    }

    /** Config.HOST: "http://127.0.0.1:PORT/". */
    public String restBase() {
        return "http://127.0.0.1:" + restHttp.getAddress().getPort() + "/";
    }

    /** Config.QINIU_TOKEN_URL. */
    public String tokenUrl() {
        return restBase() + "usercenter/qiniuyun";
    }

    /** Config.UPLOAD_HOST: the form upload posts here. */
    public String uploadBase() {
        return "http://127.0.0.1:" + uploadHttp.getAddress().getPort() + "/";
    }

    /** Config.IMG_SERVER: stored files are served at imgBase() + key (the hash). */
    public String imgBase() {
        return uploadBase();
    }

    /** Config.MQTT_PORT (Config.MQTT_HOST is 127.0.0.1). */
    public int pushPort() {
        return push.server.getLocalPort();
    }

    /** Points the app's Config at these stand-ins (after XApp.onCreate has run MainConfig). */
    public void pointAppConfig() {
        com.evterel.component.Config.HOST = restBase();
        com.evterel.component.Config.QINIU_TOKEN_URL = tokenUrl();
        com.evterel.component.Config.UPLOAD_HOST = uploadBase();
        com.evterel.component.Config.IMG_SERVER = imgBase();
        com.evterel.component.Config.MQTT_HOST = "127.0.0.1";
        com.evterel.component.Config.MQTT_PORT = pushPort();
    }

    public void stop() throws IOException {
        restHttp.stop(0);
        uploadHttp.stop(0);
        push.stop();
    }

    // Admin: what the dispatcher side does outside the app.

    /** Gives the order (null: the first unassigned) to the driver as new (status 2); true when C00002 reached a connection. */
    public boolean assign(long driverId, String orderId) {
        return rest.assign(driverId, orderId);
    }

    /** Sets the report period and sends C00001 with it to every connected driver. */
    public void setPeriod(int seconds) {
        rest.setPeriod(seconds);
    }

    // State readers: copies, safe to read while the servers run.

    /** Everything: drivers (with password), orders, notices, records, reimbursements, exceptionReports,
     * captchas and smsCodes ("enterpriseId/phone" -> text), verified, period, acks and reports (push). */
    public JsonObject state() {
        return rest.state();
    }

    public JsonObject order(String orderId) {
        return find("orders", "orderId", orderId);
    }

    public JsonObject driver(long id) {
        return find("drivers", "id", String.valueOf(id));
    }

    public JsonObject reimbursement(long reimburseId) {
        return find("reimbursements", "reimburseId", String.valueOf(reimburseId));
    }

    public JsonObject notice(long id) {
        return find("notices", "id", String.valueOf(id));
    }

    public String smsCode(String enterpriseId, String phone) {
        return text("smsCodes", enterpriseId + "/" + phone);
    }

    public String captcha(String enterpriseId, String phone) {
        return text("captchas", enterpriseId + "/" + phone);
    }

    /** S00000 hellos received, whole messages (head, type). */
    public List<JsonObject> hellos() {
        return push.hellos;
    }

    /** S00001 acks received, whole messages (head, type). */
    public List<JsonObject> acks() {
        return push.acks;
    }

    /** S00002 reports received, whole messages (head, type, data = PushLoc). */
    public List<JsonObject> reports() {
        return push.reports;
    }

    /** The PushLoc data of the driver's last S00002, or null. */
    public JsonObject lastLoc(long driverId) {
        return push.lastLoc(String.valueOf(driverId));
    }

    /** Whether a connection said hello (S00000) for the driver and is still open. */
    public boolean connected(long driverId) {
        return push.drivers.containsKey(String.valueOf(driverId));
    }

    /** A stored upload, by key (the hash when the upload had no key), or null. */
    public byte[] file(String key) {
        return upload.files.get(key);
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private String text(String map, String key) {
        JsonElement v = state().getAsJsonObject(map).get(key);
        return v == null ? null : v.getAsString();
    }

    /** Args: [restPort uploadPort pushPort] (default free ports); -Dstubs.seed=path for another seed. */
    public static void main(String[] args) throws Exception {
        int[] p = new int[3];
        for (int i = 0; i < args.length && i < 3; i++) p[i] = Integer.parseInt(args[i]);
        StubServer s = start(System.getProperty("stubs.seed", SEED), p[0], p[1], p[2]);
        JsonObject d = s.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
        System.out.println("REST (Config.HOST)        " + s.restBase());
        System.out.println("upload token URL          " + s.tokenUrl());
        System.out.println("upload/images             " + s.uploadBase());
        System.out.println("push (Config.MQTT_PORT)   127.0.0.1:" + s.pushPort());
        System.out.println("admin                     " + s.restBase() + "admin/assign?driverId=&orderId=  admin/period?seconds=  admin/state");
        System.out.println("login: enterprise " + d.get("enterpriseId").getAsString() + ", phone " + d.get("phone").getAsString()
                + ", password " + d.get("password").getAsString());
        Thread.currentThread().join();
    }
}
