// Stand-in for the push server (UTF-8 text lines over TCP, one JSON message a line, as
// HandPush.MinaClient speaks); not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;

class Push {
    final ServerSocket server;
    final Map<String, Conn> drivers = new ConcurrentHashMap<>();
    final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    final List<JsonObject> hellos = new CopyOnWriteArrayList<>(), acks = new CopyOnWriteArrayList<>(), reports = new CopyOnWriteArrayList<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);

    class Conn {
        final Socket socket;
        final Writer out;
        volatile String driverId, udid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
        }

        synchronized boolean send(JsonObject m) {
            try {
                out.write(m + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    try {
                        if (!line.trim().isEmpty()) take(this, new JsonParser().parse(line).getAsJsonObject());
                    } catch (RuntimeException e) {
                        System.out.println("[stub push] bad message " + line + ": " + e);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            conns.remove(this);
            if (driverId != null) drivers.remove(driverId, this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    Push(int port, int heartbeatSeconds) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        StubServer.daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    StubServer.daemon(c::read).start();
                } catch (IOException ignored) {
                }
            }
        }).start();
        timer.scheduleAtFixedRate(() -> sendAll(msg("C00000")), heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
    }

    /**
     * S00000 binds the connection to head.driverId and head.udid; it replaces the driver's older
     * connection, which gets C00003 only when its udid differs. S00000, S00001 and S00002 are kept.
     */
    void take(Conn c, JsonObject m) {
        String type = m.get("type").getAsString();
        if (type.equals("S00000")) {
            hellos.add(m);
            JsonObject head = m.getAsJsonObject("head");
            c.driverId = head.get("driverId").getAsString();
            c.udid = head.has("udid") ? head.get("udid").getAsString() : null;
            Conn old = drivers.put(c.driverId, c);
            if (old != null && old != c && !Objects.equals(old.udid, c.udid)) old.send(msg("C00003"));
        } else if (type.equals("S00001")) {
            acks.add(m);
        } else if (type.equals("S00002")) {
            reports.add(m);
        }
    }

    static JsonObject msg(String type) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        return m;
    }

    boolean send(String driverId, JsonObject m) {
        Conn c = drivers.get(driverId);
        return c != null && c.send(m);
    }

    /** Sends to every connection that said hello; returns how many got it. */
    int sendAll(JsonObject m) {
        int n = 0;
        for (Conn c : drivers.values()) if (c.send(m)) n++;
        return n;
    }

    JsonArray acks() {
        JsonArray a = new JsonArray();
        acks.forEach(a::add);
        return a;
    }

    JsonArray reports() {
        JsonArray a = new JsonArray();
        reports.forEach(a::add);
        return a;
    }

    /** The data (PushLoc) of the driver's last S00002, or null. */
    JsonObject lastLoc(String driverId) {
        for (int i = reports.size() - 1; i >= 0; i--) {
            JsonObject m = reports.get(i);
            if (m.getAsJsonObject("head").get("driverId").getAsString().equals(driverId)) return m.getAsJsonObject("data");
        }
        return null;
    }

    void stop() throws IOException {
        timer.shutdownNow();
        server.close();
        for (Conn c : conns) c.close();
    }
}
