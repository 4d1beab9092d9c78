package org.brirevan.sportpk.stubs;

import com.brirevan.domain.Domain;
import com.brirevan.domain.DomainManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the Sport PK server and its route service: a plain HTTP server on the loopback
 * address (127.0.0.1, a free port) that answers the four calls of SportPKService and the route
 * call of HttpConfigApi. The route answer points the H5 and Sport PK domains back at this server.
 * Answers are worked out from what is sent: PK counts per watch and type (enable false from 5
 * rabbit / 10 face-to-face PKs or at a score of 1 or less), step records per pkId, a rabbit whose
 * steps come from a seeded Random unless set, the winner (null on equal steps) winning and the
 * loser losing {@link #STAKE} points. {@link #start()} points the app at it through the system
 * property DomainManager.ROUTE_URL_PROPERTY.
 */
public class SportPKServer {

    public static final String CODE_OK = "000001";
    public static final int RABBIT = 0;
    public static final int FACE_TO_FACE = 1;
    /** accountId of the smart rabbit in a rabbit PK. */
    public static final String RABBIT_ID = "smart_rabbit";
    /** Points a PK moves from the loser to the winner. */
    public static final int STAKE = 1;
    /** Time of the rabbit in seconds: a whole PK. */
    public static final int RABBIT_CAST = 60;

    private static final String ROUTE_PATH = "/route-service/route/getRouteInfo";
    private static final String PK_PATH = "/sportweather/z3/pk/";
    private static final int[] LIMITS = {5, 10};
    /** Answer of code OK and no data: a register the watch may not make, or as asked. */
    private static final Object REFUSED = new Object();

    private final Gson gson = new Gson();
    private final Random random;
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, int[]> counts = new HashMap<>();
    private final Map<String, Pk> pks = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int initialScore = 10;
    private Integer rabbitSteps;
    private boolean failNext;
    private boolean noDataNext;
    private HttpServer server;

    /** Steps, time and score change of each account in one PK, in the order they came. */
    private static class Pk {
        final Map<String, int[]> accounts = new LinkedHashMap<>();
        String winner;
        boolean decided;
    }

    public SportPKServer(long seed) {
        random = new Random(seed);
    }

    public SportPKServer() {
        this(20240601L);
    }

    /** Starts the server and points the app's route service address at it. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        ShadowSystemProperties.override(DomainManager.ROUTE_URL_PROPERTY, baseUrl());
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:port" of the running server. */
    public synchronized String baseUrl() {
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getAddress().getHostAddress(), address.getPort(),
                    null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Score a watch starts with when first seen (default 10). */
    public synchronized void setInitialScore(int score) {
        initialScore = score;
    }

    public synchronized void setScore(String watchId, int score) {
        scores.put(watchId, score);
    }

    public synchronized int getScore(String watchId) {
        return score(watchId);
    }

    public synchronized void setPkCount(String watchId, int type, int count) {
        counts(watchId)[type] = count;
    }

    public synchronized int getPkCount(String watchId, int type) {
        return counts(watchId)[type];
    }

    /** Fixed steps for the rabbit; null goes back to the seeded Random (60..180 steps). */
    public synchronized void setRabbitSteps(Integer steps) {
        rabbitSteps = steps;
    }

    /** The next Sport PK call (not the route call) gets HTTP 500. */
    public synchronized void failNextRequest() {
        failNext = true;
    }

    /** The next Sport PK call is answered with code OK and no data. */
    public synchronized void answerNextWithoutData() {
        noDataNext = true;
    }

    /** "METHOD path" of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Records a step report as POST pk/step does, e.g. the peer watch's in face-to-face PK. */
    public synchronized Map<String, Object> recordStep(String pkId, String accountId, int step,
                                                       int cast, int type) {
        Pk pk = pks.computeIfAbsent(pkId, k -> new Pk());
        pk.accounts.put(accountId, new int[]{step, cast, 0});
        counts(accountId)[type]++;
        if (type == RABBIT) {
            int steps = rabbitSteps != null ? rabbitSteps : 60 + random.nextInt(121);
            pk.accounts.put(RABBIT_ID, new int[]{steps, RABBIT_CAST, 0});
        }
        if (pk.accounts.size() == 2 && !pk.decided) {
            decide(pk);
        }
        return pkData(pk);
    }

    /** "data" of the answer for a pkId: what is recorded so far. */
    public synchronized Map<String, Object> result(String pkId) {
        Pk pk = pks.get(pkId);
        return pk == null ? pkData(new Pk()) : pkData(pk);
    }

    private void decide(Pk pk) {
        List<String> ids = new ArrayList<>(pk.accounts.keySet());
        int[] a = pk.accounts.get(ids.get(0));
        int[] b = pk.accounts.get(ids.get(1));
        pk.decided = true;
        if (a[0] == b[0]) {
            return;
        }
        boolean aWins = a[0] > b[0];
        pk.winner = ids.get(aWins ? 0 : 1);
        a[2] = aWins ? STAKE : -STAKE;
        b[2] = -a[2];
        scores.put(ids.get(0), score(ids.get(0)) + a[2]);
        scores.put(ids.get(1), score(ids.get(1)) + b[2]);
    }

    private Map<String, Object> pkData(Pk pk) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        for (Map.Entry<String, int[]> e : pk.accounts.entrySet()) {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("accountId", e.getKey());
            account.put("step", e.getValue()[0]);
            account.put("cast", e.getValue()[1]);
            account.put("score", e.getValue()[2]);
            accounts.add(account);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("winner", pk.winner);
        data.put("accounts", accounts);
        return data;
    }

    private int score(String watchId) {
        return scores.getOrDefault(watchId, initialScore);
    }

    private int[] counts(String watchId) {
        return counts.computeIfAbsent(watchId, k -> new int[2]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        Object data;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
            if (path.equals(ROUTE_PATH)) {
                data = route();
            } else if (!path.startsWith(PK_PATH)) {
                status = 404;
                data = null;
            } else if (failNext) {
                failNext = false;
                status = 500;
                data = null;
            } else if (noDataNext) {
                noDataNext = false;
                data = REFUSED;
            } else {
                data = pk(path.substring(PK_PATH.length()).split("/"), body);
                status = data == null ? 404 : 200;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", status == 200 ? CODE_OK : String.valueOf(status));
        answer.put("desc", data == REFUSED ? "pk not enabled" : status == 200 ? "success" : "error");
        answer.put("data", data == REFUSED ? null : data);
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route() {
        Map<String, String> domains = new HashMap<>();
        domains.put(Domain.H5, baseUrl());
        domains.put(Domain.SPORT_PK, baseUrl());
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("envId", 1);
        env.put("envName", "stand-in");
        env.put("domains", domains);
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("dateCenterCode", "stand-in");
        route.put("envs", Collections.singletonList(env));
        return route;
    }

    /** Answers enable/{type}/{watchId}, step, register and result/{pkId}; null if unknown. */
    private Object pk(String[] p, String body) {
        JsonObject json = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        switch (p[0]) {
            case "enable": {
                int type = Integer.parseInt(p[1]);
                int[] count = counts(p[2]);
                int score = score(p[2]);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("enable", count[type] < LIMITS[type] && score > 1);
                data.put("tuPkCount", count[RABBIT]);
                data.put("bluetoothPkCount", count[FACE_TO_FACE]);
                data.put("score", score);
                return data;
            }
            case "step":
                return recordStep(json.get("pkId").getAsString(), json.get("accountId").getAsString(),
                        json.get("step").getAsInt(), json.get("cast").getAsInt(), json.get("type").getAsInt());
            case "register": {
                // A watch past its face-to-face count or without score may not register.
                String accountId = json.get("accountId").getAsString();
                if (counts(accountId)[FACE_TO_FACE] >= LIMITS[FACE_TO_FACE] || score(accountId) <= 1) {
                    return REFUSED;
                }
                String pkId = json.get("pkId").getAsString();
                pks.computeIfAbsent(pkId, k -> new Pk());
                return pkId;
            }
            case "result":
                return result(p[1]);
            default:
                return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
