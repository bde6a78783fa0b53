// Stand-in for the real DigiSIS gateway server, for runs and tests on this machine only.
// Binds 127.0.0.1; data comes from stubs/gateway-seed.json and lives in memory; files go to storeDir.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayServer {

    static final String BASE = "/DigiSIS-Gateway";
    // Primary keys of the tables the app uploads.
    static final Map<String, String> PK = new HashMap<>();
    // Key columns that may hold a device's local (negative) id, and the table that id belongs to.
    static final Map<String, String> FK = new HashMap<>();
    static {
        String[] pk = {"student_basic_info", "std_id", "student_info", "enroll_id", "image_vault", "img_id",
                "student_year_change_hist", "std_year_change_hist_id", "student_year_change_remarks", "std_year_change_remarks_id",
                "student_attendance", "att_id", "teacher_attendance", "att_id", "user_schedule", "sched_id",
                "user_schedule_outcome", "sched_out_id", "exam_marks_info", "exam_marks_info_id", "exam_result_info", "exam_result_id",
                "student_monthly_fee_info", "monthly_fees_id", "extra_curricular", "csch_id", "school_visit_info", "visit_id",
                "school_visit_class_info", "visit_class_id", "meeting_info", "meeting_id"};
        for (int i = 0; i < pk.length; i += 2) PK.put(pk[i], pk[i + 1]);
        FK.put("std_id", "student_basic_info");
        FK.put("enroll_id", "student_info");
        FK.put("sched_id", "user_schedule");
        FK.put("visit_id", "school_visit_info");
        FK.put("std_year_change_hist_id", "student_year_change_hist");
    }

    private final File storeDir;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    // agentId -> table -> local key -> server key
    private final Map<String, Map<String, Map<Long, Long>>> keyMaps = new HashMap<>();
    private JSONArray appConfig = new JSONArray();
    private JSONObject module = new JSONObject();
    private long version = 1;
    private int myDataBatch;
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /** storeDir receives uploaded files (null: a new temp directory). */
    public GatewayServer(File seedFile, File storeDir) throws IOException {
        this.storeDir = storeDir != null ? storeDir : Files.createTempDirectory("gateway-store").toFile();
        this.storeDir.mkdirs();
        try {
            load(seedFile);
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedFile, e);
        }
    }

    private void load(File seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        if (seed.optJSONArray("APP_CONFIGURATIONS") != null) appConfig = seed.getJSONArray("APP_CONFIGURATIONS");
        if (seed.optJSONObject("module") != null) module = seed.getJSONObject("module");
        long seedTime = seed.optLong("seed_time", 0);
        JSONObject t = seed.getJSONObject("tables");
        for (String name : keys(t)) {
            List<JSONObject> rows = table(name);
            JSONArray arr = t.getJSONArray(name);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = new JSONObject();
                JSONObject src = arr.getJSONObject(i);
                for (String k : keys(src)) row.put(k.toLowerCase(), expand(src.get(k)));
                if (row.has("agent_id") && !name.equals("agent")) {
                    if (!row.has("gen_time")) row.put("gen_time", seedTime);
                    if (!row.has("update_time")) row.put("update_time", seedTime);
                }
                row.put("__v", 1);
                rows.add(row);
            }
        }
        JSONObject cal = seed.optJSONObject("calendar");
        if (cal != null) makeCalendar(cal);
        JSONObject files = seed.optJSONObject("files");
        if (files != null)
            for (String f : keys(files)) {
                Path p = inStore("files", String.valueOf(expand(f)));
                Files.createDirectories(p.getParent());
                Files.write(p, Base64.getMimeDecoder().decode(files.getString(f)));
            }
    }

    /** MY_DATA replies stop adding tables once they hold this many rows (0: no limit); the rest follows with isFull false. */
    public void setMyDataBatch(int rows) {
        myDataBatch = rows;
    }

    /** Where uploaded and seeded files are kept: files/ (images), uploads/ (FILE_UPLOAD). */
    public File storeDir() {
        return storeDir;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(BASE, this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** Current rows of a table (copies, column keys lower case). */
    public synchronized JSONArray rows(String table) {
        JSONArray out = new JSONArray();
        try {
            for (JSONObject r : table(table)) out.put(strip(r));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/gateway-seed.json");
        File store = args.length > 2 ? new File(args[2]) : null;
        GatewayServer gw = new GatewayServer(seed, store);
        int p = gw.start(port);
        System.out.println("Gateway stand-in on http://127.0.0.1:" + p + BASE + " (files in " + gw.storeDir + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(BASE + "/api") && method.equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=UTF-8", api(body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(BASE) || path.equals(BASE + "/")) {
                send(ex, 200, "text/plain", "DigiSIS gateway stand-in running".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(BASE + "/files/") && method.equals("GET")) {
                byte[] apk = apk(path.substring(BASE.length() + 7));
                if (apk == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/vnd.android.package-archive", apk);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    synchronized JSONObject api(String body) throws JSONException {
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (JSONException e) {
            return error("", "0001", "Request is not a JSON object");
        }
        String name = req.optString("requestName", "");
        try {
            switch (name.trim()) {
                case "LOGIN": return login(req, name);
                case "AGENT_VERIFICATION": return agentVerification(req, name);
                case "MY_DATA": return myData(req, name);
                case "SAVE_MY_DATA": return saveMyData(req, name);
                case "SAVE_IMAGE": return saveImage(req, name);
                case "GET_FILE": return getFile(req, name);
                case "FILE_UPLOAD": return fileUpload(req, name);
                case "APP_VERSION_HISTORY": return appVersion(req, name);
                default: return error(name, "0002", "Unknown request " + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return error(name, "0001", "Bad request: " + e.getMessage());
        }
    }

    // ---- requests ----

    private JSONObject login(JSONObject req, String name) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : table("user_info"))
            if (u.optString("user_login_id").equalsIgnoreCase(req.optString("userCode").trim()) && u.optInt("state") == 1
                    && u.optString("user_pass").equalsIgnoreCase(md5(req.optString("pw")))) user = u;
        if (user == null) return error(name, "0003", "Invalid user code or password");
        List<Long> schools = new ArrayList<>();
        for (JSONObject st : table("school_teacher"))
            if (st.optLong("user_id") == user.optLong("user_id") && (st.isNull("end_date") || st.optString("end_date").length() < 2))
                schools.add(st.optLong("sch_id"));
        if (schools.isEmpty()) return error(name, "0004", "User is not a teacher of any school");
        long schId = schools.get(0);
        String imei = req.optString("imei", "");
        JSONObject agent;
        if (req.optInt("isNewUser", 0) == 1) {
            if (imei.isEmpty()) return error(name, "0007", "Device id missing");
            agent = null;
            for (JSONObject a : table("agent")) if (a.optLong("sch_id") == schId && a.optInt("state") == 1 && agent == null) agent = a;
            if (agent == null) return error(name, "0005", "No agent for the user's school");
            for (JSONObject a : table("agent"))
                if (imei.equals(a.optString("device_identity_number"))) { a.put("device_identity_number", ""); a.put("__v", ++version); }
            agent.put("device_identity_number", imei);
            agent.put("__v", ++version);
        } else {
            agent = agentOf(req);
            if (agent == null) return error(name, "0006", "Device is not registered");
            if (!schools.contains(agent.optLong("sch_id"))) return error(name, "0004", "User is not a teacher of this device's school");
        }
        JSONObject data = agentData(agent);
        data.put("USER_DATA", new JSONObject().put("USER_ID", user.optLong("user_id")).put("USER_NAME", user.optString("user_name")));
        data.put("USER_ID", user.optLong("user_id"));
        data.put("USER_NAME", user.optString("user_name"));
        return ok(name, data, new JSONObject());
    }

    private JSONObject agentVerification(JSONObject req, String name) throws JSONException {
        JSONObject agent = agentOf(req);
        if (agent == null) return error(name, "0006", "Device is not registered");
        return ok(name, agentData(agent), new JSONObject());
    }

    private JSONObject agentData(JSONObject agent) throws JSONException {
        long schId = agent.optLong("sch_id");
        JSONObject data = new JSONObject();
        data.put("module_id", module.optString("module_id"));
        data.put("module_name", module.optString("module_name"));
        data.put("agentId", agent.optLong("agent_id"));
        data.put("agentCode", agent.optString("agent_code"));
        data.put("schId", schId);
        data.put("agent", new JSONArray().put(strip(agent)));
        JSONArray school = new JSONArray();
        for (JSONObject s : table("school"))
            if (s.optLong("sch_id") == schId) {
                JSONObject up = new JSONObject();
                for (String k : keys(s)) if (!k.equals("__v")) up.put(k.toUpperCase(), s.get(k));
                school.put(up);
            }
        data.put("school", school);
        data.put("APP_CONFIGURATIONS", appConfig);
        return data;
    }

    private JSONObject myData(JSONObject req, String name) throws JSONException {
        JSONObject agent = agentOf(req);
        if (agent == null) return error(name, "0006", "Device is not registered");
        long schId = agent.optLong("sch_id");
        JSONObject asked = req.optJSONObject("param");
        if (asked == null) asked = new JSONObject();
        if (!asked.has("image_vault")) asked.put("image_vault", "[]");
        JSONObject data = new JSONObject(), param = new JSONObject();
        int rows = 0;
        boolean full = true;
        for (String tbl : keys(asked)) {
            String ver = String.valueOf(asked.get(tbl)).trim(), newParam;
            JSONArray out = new JSONArray();
            if (ver.startsWith("[")) {
                // Locally written table: per-agent last update times.
                Map<String, Long> seen = new HashMap<>();
                JSONArray kv = new JSONArray(ver);
                for (int i = 0; i < kv.length(); i++)
                    seen.put(norm(kv.getJSONObject(i).opt("k")), num(kv.getJSONObject(i).opt("v")));
                JSONArray newVer = new JSONArray();
                Map<String, Long> max = new LinkedHashMap<>();
                for (JSONObject r : scoped(tbl, schId)) {
                    String a = norm(r.opt("agent_id"));
                    long ut = num(r.opt("update_time"));
                    if (!seen.containsKey(a) || ut > seen.get(a)) out.put(strip(r));
                    max.merge(a, ut, Math::max);
                }
                for (Map.Entry<String, Long> e : max.entrySet())
                    newVer.put(new JSONObject().put("k", e.getKey()).put("v", String.valueOf(e.getValue())));
                newParam = newVer.toString();
            } else {
                long have = num(ver), top = have;
                for (JSONObject r : scoped(tbl, schId)) {
                    long v = r.optLong("__v");
                    if (v > have) out.put(strip(r));
                    top = Math.max(top, v);
                }
                newParam = String.valueOf(top);
            }
            if (myDataBatch > 0 && rows > 0 && rows + out.length() > myDataBatch) {
                // Left for the next request: the app keeps this table's version and asks again.
                full = false;
                if (tbl.equals("image_vault")) data.put(tbl, new JSONArray());
                continue;
            }
            rows += out.length();
            param.put(tbl, newParam);
            data.put(tbl, out);
        }
        data.put("APP_CONFIGURATIONS", appConfig);
        JSONObject res = ok(name, data, param);
        res.put("isFull", full);
        return res;
    }

    private JSONObject saveMyData(JSONObject req, String name) throws JSONException {
        JSONObject agent = agentOf(req);
        if (agent == null) return error(name, "0006", "Device is not registered");
        JSONObject data = req.optJSONObject("data");
        if (data == null) data = new JSONObject();
        for (String tbl : keys(data)) if (!PK.containsKey(tbl)) return error(name, "0009", "Unknown table " + tbl);
        JSONObject param = new JSONObject();
        for (String tbl : keys(data)) {
            JSONArray rows = data.getJSONArray(tbl);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String ref = row.optString("sync_up_ref_no");
                param.put(ref, String.valueOf(store(agent, tbl, row)));
            }
        }
        return ok(name, new JSONObject(), param);
    }

    private JSONObject saveImage(JSONObject req, String name) throws IOException, JSONException {
        JSONObject agent = agentOf(req);
        if (agent == null) return error(name, "0006", "Device is not registered");
        JSONArray rows = req.optJSONObject("data") == null ? null : req.getJSONObject("data").optJSONArray("image_vault");
        String file = req.optString("FILE_DATA", null);
        if (rows == null || rows.length() == 0 || file == null) return error(name, "0007", "image_vault row or file missing");
        JSONObject row = rows.getJSONObject(0);
        Path target = inStore("files", row.optString("image_path"));
        if (target == null) return error(name, "0007", "Bad image_path");
        Files.createDirectories(target.getParent());
        Files.write(target, Base64.getMimeDecoder().decode(file));
        JSONObject param = new JSONObject();
        param.put(row.optString("sync_up_ref_no"), String.valueOf(store(agent, "image_vault", row)));
        return ok(name, new JSONObject(), param);
    }

    private JSONObject getFile(JSONObject req, String name) throws IOException, JSONException {
        if (agentOf(req) == null) return error(name, "0006", "Device is not registered");
        JSONObject d = req.optJSONObject("data");
        String ref = d == null ? "" : d.optString("FILE_DATA");
        Path p = ref.startsWith("image://") ? inStore("files", ref.substring(8)) : null;
        if (p == null || !Files.isRegularFile(p)) return error(name, "0008", "File not found: " + ref);
        return ok(name, new JSONObject().put("FILE_DATA", Base64.getEncoder().encodeToString(Files.readAllBytes(p))), new JSONObject());
    }

    private JSONObject fileUpload(JSONObject req, String name) throws IOException, JSONException {
        if (agentOf(req) == null) return error(name, "0006", "Device is not registered");
        String file = req.optString("FILE_DATA", null);
        if (file == null) return error(name, "0007", "File missing");
        JSONObject d = req.optJSONObject("data");
        String sch = d == null ? "" : d.optString("sch_code").replaceAll("[^A-Za-z0-9_-]", "");
        String fname = new File(req.optString("name", "upload.bin")).getName();
        Path p = inStore("uploads", (sch.isEmpty() ? "unknown" : sch) + "/" + System.currentTimeMillis() + "-" + fname);
        Files.createDirectories(p.getParent());
        Files.write(p, Base64.getMimeDecoder().decode(file));
        return ok(name, new JSONObject(), new JSONObject());
    }

    private JSONObject appVersion(JSONObject req, String name) throws JSONException {
        JSONObject param = req.optJSONObject("param");
        String no = param == null ? "" : String.valueOf(param.opt("VERSION_NO"));
        long have = num(no);
        JSONObject newest = null;
        for (JSONObject v : table("app_version_history"))
            if (newest == null || v.optLong("version_number") > newest.optLong("version_number")) newest = v;
        JSONObject data = new JSONObject();
        if (newest != null && newest.optLong("version_number") > have) {
            data = strip(newest);
            data.put("app_path", "http://127.0.0.1:" + port + newest.optString("app_path"));
        }
        return ok(name, data, new JSONObject());
    }

    // ---- storage ----

    /** Upserts one uploaded row, mapping local negative keys to server keys; returns its key. */
    private long store(JSONObject agent, String tbl, JSONObject in) throws JSONException {
        String pk = PK.get(tbl);
        String agentId = norm(agent.opt("agent_id"));
        Map<String, Map<Long, Long>> maps = keyMaps.computeIfAbsent(agentId, k -> new HashMap<>());
        boolean insert = "I".equalsIgnoreCase(in.optString("sync_up_action_flag"));
        JSONObject row = new JSONObject();
        for (String k : keys(in)) if (!k.startsWith("sync_up_")) row.put(k.toLowerCase(), in.get(k));
        for (String col : keys(row)) {
            String ref = col.equals(pk) ? tbl : FK.get(col);
            long v = num(row.opt(col));
            if (ref == null || v >= 0) continue;
            Long mapped = maps.computeIfAbsent(ref, k -> new HashMap<>()).get(v);
            if (mapped != null) row.put(col, String.valueOf(mapped));
        }
        List<JSONObject> rows = table(tbl);
        long key = num(row.opt(pk));
        int at = indexOf(rows, pk, key);
        // New key for a local id, or for an insert whose positive id another agent already uses.
        if (key <= 0 || (insert && at >= 0 && !norm(rows.get(at).opt("agent_id")).equals(norm(row.opt("agent_id"))))) {
            long next = 1;
            for (JSONObject r : rows) next = Math.max(next, num(r.opt(pk)) + 1);
            if (key < 0) maps.computeIfAbsent(tbl, k -> new HashMap<>()).put(key, next);
            key = next;
            at = -1;
            row.put(pk, String.valueOf(key));
        }
        row.put("update_time", String.valueOf(System.currentTimeMillis()));
        row.put("__v", ++version);
        if (at >= 0) rows.set(at, row); else rows.add(row);
        return key;
    }

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows of a table that belong to the school (rows without sch_id belong to all). */
    private List<JSONObject> scoped(String tbl, long schId) {
        List<JSONObject> out = new ArrayList<>();
        List<Long> teachers = new ArrayList<>();
        if (tbl.equals("user_info"))
            for (JSONObject st : table("school_teacher")) if (st.optLong("sch_id") == schId) teachers.add(st.optLong("user_id"));
        for (JSONObject r : table(tbl)) {
            if (r.has("sch_id") && num(r.opt("sch_id")) != schId) continue;
            if (tbl.equals("user_info") && !teachers.contains(r.optLong("user_id"))) continue;
            out.add(r);
        }
        return out;
    }

    private JSONObject agentOf(JSONObject req) {
        String imei = req.optString("imei", "");
        if (imei.isEmpty()) return null;
        for (JSONObject a : table("agent"))
            if (imei.equals(a.optString("device_identity_number")) && a.optInt("state") == 1) return a;
        return null;
    }

    private static int indexOf(List<JSONObject> rows, String pk, long key) {
        for (int i = 0; i < rows.size(); i++) if (num(rows.get(i).opt(pk)) == key) return i;
        return -1;
    }

    private Path inStore(String area, String rel) {
        Path base = storeDir.toPath().resolve(area).toAbsolutePath().normalize();
        Path p = base.resolve(rel.replaceFirst("^/+", "")).normalize();
        return p.startsWith(base) && !p.equals(base) ? p : null;
    }

    private byte[] apk(String fileName) {
        for (JSONObject v : table("app_version_history"))
            if (v.optString("app_path").endsWith("/" + fileName))
                return ("DigiSIS stand-in package " + v.optString("version_name") + " (" + v.optLong("version_number") + ")\n")
                        .getBytes(StandardCharsets.UTF_8);
        return null;
    }

    // ---- seed helpers ----

    private static final Pattern TOKEN = Pattern.compile("\\{(Y|M|TODAY|MS:TODAY)([+-]\\d+)?\\}");

    /** Replaces date tokens relative to today: {Y±n} year, {M} month number, {TODAY±n} yyyy-MM-dd, {MS:TODAY±n} epoch ms. */
    static Object expand(Object v) {
        if (!(v instanceof String)) return v;
        String s = (String) v;
        Matcher m = TOKEN.matcher(s);
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        Object whole = null;
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            Object val;
            switch (m.group(1)) {
                case "Y": val = String.valueOf(today.getYear() + n); break;
                case "M": val = (long) today.getMonthValue(); break;
                case "TODAY": val = today.plusDays(n).toString(); break;
                default: val = today.plusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            if (m.start() == 0 && m.end() == s.length() && val instanceof Long) whole = val;
            m.appendReplacement(sb, String.valueOf(val));
        }
        m.appendTail(sb);
        return whole != null ? whole : sb.toString();
    }

    /** digi_calendar rows from the first day of a past month to the end of this month; today is always a working day. */
    private void makeCalendar(JSONObject cal) throws JSONException {
        LocalDate today = LocalDate.now();
        LocalDate d = today.withDayOfMonth(1).minusMonths(cal.optInt("months_back", 1));
        LocalDate end = today.withDayOfMonth(today.lengthOfMonth());
        DayOfWeek off = DayOfWeek.valueOf(cal.optString("dayoff_weekday", "FRIDAY"));
        for (; !d.isAfter(end); d = d.plusDays(1)) {
            long id = d.getYear() * 10000L + d.getMonthValue() * 100 + d.getDayOfMonth();
            boolean dayOff = d.getDayOfWeek() == off && !d.equals(today);
            table("digi_calendar").add(new JSONObject().put("cal_id", id).put("sch_id", cal.optLong("sch_id"))
                    .put("cal_date", d.toString()).put("dayoff", dayOff ? 1 : 0).put("__v", 1));
            if (dayOff) table("digi_calendar_detail").add(new JSONObject().put("cal_id", id)
                    .put("event_desc", cal.optString("event_desc")).put("state", 1).put("__v", 1));
        }
    }

    // ---- small helpers ----

    private static JSONObject strip(JSONObject r) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : keys(r)) if (!k.equals("__v")) c.put(k, r.get(k));
        return c;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return (long) Double.parseDouble(String.valueOf(o).trim()); } catch (Exception e) { return 0; }
    }

    private static String norm(Object o) {
        return o == null || o == JSONObject.NULL ? "" : String.valueOf(num(o));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String name, JSONObject data, JSONObject param) throws JSONException {
        return new JSONObject().put("responseName", name).put("responseCode", "01").put("errorCode", "").put("errorDesc", "")
                .put("responseTime", System.currentTimeMillis()).put("data", data).put("param", param);
    }

    private static JSONObject error(String name, String code, String desc) throws JSONException {
        return new JSONObject().put("responseName", name).put("responseCode", "00").put("errorCode", code).put("errorDesc", desc)
                .put("responseTime", System.currentTimeMillis()).put("data", new JSONObject()).put("param", new JSONObject());
    }
}
