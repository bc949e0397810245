package com.obnonia.stubs;

import fi.iki.elonen.NanoWSD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the monitor server, a game's server that is not rebuilt here. One port serves the
 * app's HTTP reports and the WebSocket over which it sends commands, and it keeps each serial's
 * (the "key" header's) games, score and pet level in memory.
 *
 * Run on its own: MonitorServer [port]; then type "SERIAL COMMAND" (for example "SN1 value,40" or
 * "SN1 onoff") to send a command to that serial's WebSocket.
 */
public class MonitorServer extends NanoWSD {

    /** One request the app made. */
    public static class Report {
        public final String path;
        public final String key;
        public final JSONObject body;

        Report(String path, String key, JSONObject body) {
            this.path = path;
            this.key = key;
            this.body = body;
        }
    }

    private static class Player {
        int score;
        int gamesSinceExchange;
        int exchanges;
    }

    public final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private final Map<String, Player> mPlayers = new ConcurrentHashMap<String, Player>();
    private final Map<String, WebSocket> mSockets = new ConcurrentHashMap<String, WebSocket>();

    public MonitorServer(int port) {
        super("127.0.0.1", port);
    }

    public static MonitorServer begin(int port) throws IOException {
        MonitorServer server = new MonitorServer(port);
        server.start(0, true);
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The reports made to a path, oldest first. */
    public List<Report> reportsTo(String path) {
        List<Report> found = new ArrayList<Report>();
        synchronized (reports) {
            for (Report report : reports) {
                if (report.path.endsWith(path)) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    public boolean isConnected(String serial) {
        return mSockets.containsKey(serial);
    }

    /** Sends a command to the app that opened the WebSocket for this serial. */
    public void send(String serial, String command) throws IOException {
        WebSocket socket = mSockets.get(serial);
        if (socket == null) {
            throw new IOException("No WebSocket open for " + serial);
        }
        socket.send(command);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String key = session.getHeaders().get("key");
        try {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            String data = files.get("postData");
            return answer(session.getUri(), key, data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
        }
    }

    private Response answer(String path, String key, JSONObject body) throws Exception {
        reports.add(new Report(path, key, body));
        Player player = player(key);
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        if (path.endsWith("/game/end")) {
            JSONArray pets = body.optJSONArray("petNumbers");
            for (int i = 0; pets != null && i < pets.length(); i++) {
                player.score += pets.getInt(i);
            }
            player.gamesSinceExchange++;
        } else if (path.endsWith("/game/info")) {
            answer.put("score", player.score);
            answer.put("rank", rank(player));
            answer.put("petLevel", Math.min(5, player.gamesSinceExchange));
        } else if (path.endsWith("/game/petmsg")) {
            answer.put("msg", "Keep breathing slowly: every bomb feeds your pet.");
        } else if (path.endsWith("/jifen/prize")) {
            player.exchanges++;
            answer.put("code", String.format("%08X-%d", (key + player.score).hashCode(), player.exchanges));
            player.score = 0;
            player.gamesSinceExchange = 0;
        } else if (!path.endsWith("/register") && !path.endsWith("/state") && !path.endsWith("/game/start")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"status\":1}");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    private Player player(String key) {
        Player player = mPlayers.get(String.valueOf(key));
        if (player == null) {
            player = new Player();
            mPlayers.put(String.valueOf(key), player);
        }
        return player;
    }

    private int rank(Player player) {
        int rank = 1;
        for (Player other : mPlayers.values()) {
            if (other.score > player.score) {
                rank++;
            }
        }
        return rank;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        final String serial = handshake.getUri().substring(handshake.getUri().lastIndexOf('/') + 1);
        return new WebSocket(handshake) {
            @Override
            protected void onOpen() {
                mSockets.put(serial, this);
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
                mSockets.remove(serial, this);
            }

            @Override
            protected void onMessage(WebSocketFrame message) {
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
                mSockets.remove(serial, this);
            }
        };
    }

    public static void main(String[] args) throws IOException {
        MonitorServer server = begin(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Monitor server on " + server.url() + "; type: SERIAL COMMAND");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                try {
                    server.send(parts[0], parts[1]);
                    System.out.println("sent " + parts[1] + " to " + parts[0]);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        server.stop();
    }
}
