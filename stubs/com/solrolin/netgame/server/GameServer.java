// Stand-in for the game's servers, which can't be had here: the LT platform (login, order, demo charge
// notify, product list, purchase callback, account binding), the stats server (init-step log), the ads
// server and the game-update server. One small HTTP server on localhost that computes each answer from
// what the request carries. The app's settings name it directly; hosts fixed in code reach it through
// the JVM's http.proxyHost / http.proxyPort.
package com.solrolin.netgame.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class GameServer implements HttpHandler {
    public static final int PORT = 18765;
    private static GameServer instance;

    /** Each request received: its path under "path", its raw body under "body", then its parameters. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Ads server: what ads_open_url answers, and the network order ads_name_url answers. */
    public volatile String adsStatus = "1";
    public volatile String adsOrder = "vungle,unityads,adcolony";
    /** Update server: a tip set here refuses the device (memLimit 1). */
    public volatile String memLimitTip = null;

    private volatile int libVersion = -1;
    private volatile byte[] libZip = null;
    private final Map<String, String> users = new HashMap<String, String>();
    private final Set<String> orders = new HashSet<String>();
    private int nextOrder = 1;

    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            GameServer server = new GameServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            http.createContext("/", server);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            instance = server;
        }
        return instance;
    }

    /** The game library the update server holds: a zip of the given version (an empty one is not found). */
    public void setGameLibrary(int version, byte[] zip) {
        libVersion = version;
        libZip = zip;
    }

    /** The requests received at a path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        synchronized (received) {
            for (Map<String, String> r : received) {
                if (path.equals(r.get("path"))) list.add(r);
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            Map<String, String> p = new LinkedHashMap<String, String>();
            p.put("path", path);
            p.put("body", body);
            parse(exchange.getRequestURI().getRawQuery(), p);
            parse(body, p);
            received.add(p);
            if (path.startsWith("/update/dll/")) {
                byte[] zip = libZip;
                boolean held = zip != null && zip.length > 0;
                send(exchange, held ? 200 : 404, held ? zip : new byte[0]);
                return;
            }
            send(exchange, 200, answer(path, p).getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized String answer(String path, Map<String, String> p) throws JSONException {
        JSONObject out = new JSONObject();
        if (path.equals("/user/platlogin")) {
            JSONObject plat = new JSONObject(value(p, "plat_data", "{}"));
            String name = plat.optString("user_name", "");
            if (!name.matches("admin[0-9]")) {
                name = plat.optString("token", "").length() > 0 ? plat.optString("user_id", "") : "";
            }
            if (name.length() == 0) {
                return out.put("status", 0).put("msg", "unknown user").toString();
            }
            String key = value(p, "plat_type", "") + ":" + name;
            if (!users.containsKey(key)) users.put(key, String.valueOf(100001 + users.size()));
            out.put("status", 1);
            out.put("content", new JSONObject().put("uid", users.get(key)).put("token", "t" + key.hashCode()));
            out.put("platform_data", new JSONObject().put("platform_uid", name));
            return out.toString();
        }
        if (path.equals("/order/allplat")) {
            String orderId = "";
            if (value(p, "userid", "").length() > 0) {
                orderId = "LT" + System.currentTimeMillis() + "-" + nextOrder++;
                orders.add(orderId);
            }
            return out.put("orderId", orderId).toString();
        }
        if (path.equals("/charge_demo/notify")) {
            int money;
            try {
                money = Integer.parseInt(value(p, "money", "0"));
            } catch (NumberFormatException e) {
                money = 0;
            }
            return orders.contains(value(p, "lt_orderid", "")) && money > 0 ? "success" : "fail";
        }
        if (path.equals("/google/productlist")) {
            String pkg = value(p, "package", "");
            if (pkg.length() == 0) return out.put("status", 0).toString();
            JSONObject list = new JSONObject();
            for (int i = 1; i <= 3; i++) list.put("id_" + i, pkg + ".item" + i);
            return out.put("status", 1).put("product_list", list).toString();
        }
        if (path.equals("/google/callback")) {
            boolean ok = value(p, "purchase", "").length() > 0 && value(p, "signature", "").length() > 0;
            return ok ? out.put("status", 1).toString() : "";
        }
        if (path.equals("/user/binding")) {
            boolean ok = value(p, "lt_userid", "").length() > 0 && value(p, "plat_uid", "").length() > 0;
            return out.put("msg", ok ? "Bound " + value(p, "plat_type", "") + " account " + value(p, "plat_uid", "") : "Binding failed").toString();
        }
        if (path.equals("/game/addInitLog")) {
            return out.put("status", 1).put("type", value(p, "type", "")).toString();
        }
        if (path.equals("/ads/open")) {
            return out.put("status", adsStatus).toString();
        }
        if (path.equals("/ads/name")) {
            return out.put("name", adsOrder).toString();
        }
        if (path.equals("/update/check")) {
            if (memLimitTip != null) {
                return out.put("memLimit", 1).put("memLimitTip", memLimitTip).toString();
            }
            int current;
            try {
                current = Integer.parseInt(value(p, "dllVersion", "-1"));
            } catch (NumberFormatException e) {
                current = -1;
            }
            byte[] zip = libZip;
            if (zip != null && libVersion > current) {
                String name = "gamelib_" + libVersion + ".zip";
                out.put("updateFlag", 3).put("dllVer", String.valueOf(libVersion)).put("dllName", name);
                out.put("dllUrl", "http://localhost:" + PORT + "/update/dll/" + name).put("dllSize", String.valueOf(zip.length));
                return out.toString();
            }
            return out.put("updateFlag", 0).put("dllVersion", current).toString();
        }
        return out.put("status", 0).put("msg", "unknown path " + path).toString();
    }

    private static String value(Map<String, String> p, String key, String def) {
        String v = p.get(key);
        return v == null ? def : v;
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }
}
