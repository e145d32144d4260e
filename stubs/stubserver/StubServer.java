/*
 * Stand-in for the app's backend server, which can't be had here. It listens on a loopback port
 * with a folder of its own and does the backend's work for the paths HttpPhManager uses:
 *   GET  <path>                          serves folder/<path> (downloads, APKs, page packages, configs)
 *   POST upload (or any multipart POST)  stores each file under folder/upload, answers one entry a file
 *   POST nbs/login/userlogin/upDateMsg   compares curVersion with the newest folder/apk/<code>_<name>[_forced].apk
 *   POST mobile/pageVersion              compares the page versions sent with folder/pages/pages.json
 * Start by hand: java -cp <classpath> stubserver.StubServer <port> <folder>
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {
    private final HttpServer server;
    private final File folder;

    public StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "server-data"));
        server.start();
        System.out.println("StubServer listening on " + server.baseUrl() + " serving " + server.folder.getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public File folder() {
        return folder;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else if (type.startsWith("multipart/form-data")) {
                send(exchange, 200, upload(body, type.substring(type.indexOf("boundary=") + 9)).toJSONString());
            } else if (path.equals("nbs/login/userlogin/upDateMsg")) {
                send(exchange, 200, appVersion(form(new String(body, StandardCharsets.UTF_8), "curVersion")).toJSONString());
            } else if (path.equals("mobile/pageVersion")) {
                send(exchange, 200, pageVersion(JSON.parseArray(new String(body, StandardCharsets.UTF_8))).toJSONString());
            } else {
                send(exchange, 404, "{\"message\":\"没有此接口\"}");
            }
        } catch (Exception e) {
            send(exchange, 500, new JSONObject().fluentPut("message", String.valueOf(e.getMessage())).toJSONString());
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "{\"message\":\"文件不存在\"}");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private JSONObject upload(byte[] body, String boundary) throws IOException {
        File dir = new File(folder, "upload");
        dir.mkdirs();
        JSONArray stored = new JSONArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("filename=\"");
            if (nameAt >= 0) {
                String name = new File(headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10))).getName();
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                Files.write(new File(dir, name).toPath(), content);
                stored.add(new JSONObject().fluentPut("fileName", name).fluentPut("url", baseUrl() + "upload/" + name)
                        .fluentPut("size", content.length));
            }
            start = next;
        }
        if (stored.isEmpty()) {
            throw new IOException("没有上传的文件");
        }
        return result(stored);
    }

    private JSONObject appVersion(String curVersion) {
        File[] apks = new File(folder, "apk").listFiles((d, n) -> n.endsWith(".apk"));
        String newest = null;
        long newestCode = Long.MIN_VALUE;
        for (File apk : apks == null ? new File[0] : apks) {
            long code = Long.parseLong(apk.getName().split("_")[0]);
            if (code > newestCode) {
                newestCode = code;
                newest = apk.getName().substring(0, apk.getName().length() - 4);
            }
        }
        JSONObject data = new JSONObject().fluentPut("isUpdate", "0");
        if (newest != null && newestCode > Long.parseLong(curVersion.trim())) {
            String[] parts = newest.split("_");
            data.fluentPut("isUpdate", "1").fluentPut("appVersionId", newest)
                    .fluentPut("versionName", parts.length > 1 ? parts[1] : String.valueOf(newestCode))
                    .fluentPut("isForced", parts.length > 2 && "forced".equals(parts[2]) ? "1" : "0");
        }
        return result(data);
    }

    private JSONObject pageVersion(JSONArray sent) throws IOException {
        File file = new File(folder, "pages/pages.json");
        JSONArray pages = file.isFile() ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        JSONArray res = new JSONArray(), updateRes = new JSONArray(), sql = new JSONArray(), updateSql = new JSONArray();
        JSONArray columns = new JSONArray(), tables = new JSONArray();
        for (int i = 0; i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            JSONObject local = null;
            for (int j = 0; sent != null && j < sent.size(); j++) {
                if (page.getString("dsfaMobilePageId").equals(sent.getJSONObject(j).getString("dsfaMobilePageId"))) {
                    local = sent.getJSONObject(j);
                }
            }
            JSONObject version = new JSONObject().fluentPut("dsfaMobilePageId", page.getString("dsfaMobilePageId"))
                    .fluentPut("pageVersion", page.getString("pageVersion")).fluentPut("dbVersion", page.getString("dbVersion"));
            res.add(version);
            if (newer(page.getString("pageVersion"), local == null ? null : local.getString("pageVersion"))) {
                updateRes.add(version);
            }
            JSONArray scripts = page.getJSONArray("sql") == null ? new JSONArray() : page.getJSONArray("sql");
            sql.addAll(scripts);
            if (newer(page.getString("dbVersion"), local == null ? null : local.getString("dbVersion"))) {
                updateSql.addAll(scripts);
            }
            columns.addAll(page.getJSONArray("columns") == null ? new JSONArray() : page.getJSONArray("columns"));
            tables.addAll(page.getJSONArray("tables") == null ? new JSONArray() : page.getJSONArray("tables"));
        }
        return result(new JSONObject().fluentPut("mobileResInfoList", res).fluentPut("mobileUpdateResInfoList", updateRes)
                .fluentPut("mobileSqlList", sql).fluentPut("mobileUpdateSqlList", updateSql)
                .fluentPut("mobileColumnList", columns).fluentPut("mobileTableList", tables));
    }

    private static boolean newer(String held, String sent) {
        if (sent == null) {
            return true;
        }
        try {
            return Double.parseDouble(held) > Double.parseDouble(sent);
        } catch (NumberFormatException | NullPointerException e) {
            return !String.valueOf(held).equals(sent);
        }
    }

    private static JSONObject result(Object data) {
        return new JSONObject().fluentPut("state", 20000).fluentPut("success", true).fluentPut("message", "成功").fluentPut("data", data);
    }

    private static String form(String body, String key) throws IOException {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], "UTF-8").equals(key)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        }
        throw new IOException("缺少参数" + key);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
