package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The news tips (hlhj.fhp.burst Contents): the feed with its banners, likes, comments, the detail, the member's
 * own tips, uploads, the video upload (Qiniu-style: a token, then a form upload answering the file's key) and
 * posting. Replies are {code, msg, data} with code 1 for success and 500 for a missing or wrong token.
 * Seeded from burst.json: burst_banners, bursts (with the member codes that like each), burst_comments.
 */
final class BurstApi {
    private static final int ROWS = 10;
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final StubServer s;

    private BurstApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) throws IOException {
        s.seed("burst.json");
        BurstApi api = new BurstApi(s);
        s.route("/burst/burst/burstList", api::list);
        s.route("/burst/burst/laud", api::laud);
        s.route("/burst/burst/myBurst", api::mine);
        s.route("/burst/burst/comment", api::comment);
        s.route("/burst/burst/burstDetail", api::detail);
        s.route("/burst/burst/videoToken", api::videoToken);
        s.route("/burst/burst/addBurst", api::add);
        s.route("/burst/burst/upload", api::upload);
        s.route("/burst/burst/share", api::share);
        s.route("/burst/qiniu/upload", api::qiniuUpload);
    }

    private static Call.Reply reply(int code, String msg, JsonElement data) {
        return StubServer.envelope(code, msg, data);
    }

    /** The member the token parameter names; null when there is no token; code 500 when it is unknown. */
    private JsonObject member(Call c, boolean required) {
        String token = c.str("token");
        if (token.isEmpty() && !required) return null;
        JsonElement code = s.state.getAsJsonObject("tokens").get(token);
        JsonObject user = token.isEmpty() || code == null ? null : s.findUser("member_code", code.getAsString());
        if (user == null) throw new Call.Fail(500, "请先登录");
        return user;
    }

    private JsonObject author(JsonObject item) {
        return s.findUser("member_code", item.get("member_code").getAsString());
    }

    private static String nickname(JsonObject user) {
        String nick = user.get("member_nickname").getAsString();
        return nick.isEmpty() ? user.get("member_name").getAsString() : nick;
    }

    private JsonObject burst(Call c) {
        JsonObject b = s.findById("bursts", c.num("burst_id", 0));
        if (b == null) throw new Call.Fail(0, "爆料不存在");
        return b;
    }

    private List<JsonObject> comments(int burstId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : StubServer.objects(s.list("burst_comments"))) {
            if (o.get("burst_id").getAsInt() == burstId) out.add(o);
        }
        return out;
    }

    /** A tip as the lists show it; the comments oldest first, a reply naming the comment it answers. */
    private JsonObject row(JsonObject b, JsonObject viewer, boolean mine) {
        JsonObject author = author(b);
        JsonObject o = new JsonObject();
        o.addProperty("id", b.get("id").getAsInt());
        o.addProperty(mine ? "iconName" : "head_pic", author.get("head_pic").getAsString());
        o.addProperty("member_nickname", author.get("member_nickname").getAsString());
        o.addProperty("member_name", author.get("member_name").getAsString());
        JsonArray lauds = b.getAsJsonArray("lauds");
        o.addProperty("laud_num", lauds.size());
        o.addProperty("is_laud", viewer != null && lauds.contains(viewer.get("member_code")) ? 1 : 0);
        o.addProperty("create_at", b.get("create_at").getAsLong());
        o.addProperty("content", b.get("content").getAsString());
        o.addProperty("source_type", b.get("source_type").getAsInt());
        o.add("source", b.get("source"));
        o.addProperty("video_thumb", b.get("video_thumb").getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject c : comments(b.get("id").getAsInt())) {
            JsonObject writer = author(c);
            JsonObject parent = s.findById("burst_comments", c.get("pid").getAsInt());
            JsonObject one = parent == null ? writer : author(parent);
            JsonObject p = new JsonObject();
            p.addProperty("id", c.get("id").getAsInt());
            p.addProperty("member_nickname", parent == null ? "" : writer.get("member_nickname").getAsString());
            p.addProperty("member_name", parent == null ? "" : writer.get("member_name").getAsString());
            p.addProperty("one_member_nickname", one.get("member_nickname").getAsString());
            p.addProperty("one_member_name", one.get("member_name").getAsString());
            p.addProperty("content", c.get("content").getAsString());
            p.addProperty("one_content", c.get("content").getAsString());
            list.add(p);
        }
        o.add("comment", list);
        return o;
    }

    /** Newest first, page {@code page} (from 1) of ROWS. */
    private static JsonArray page(List<JsonObject> items, Call c) {
        items.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int page = Math.max(1, c.num("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * ROWS; i < Math.min(items.size(), page * ROWS); i++) out.add(items.get(i));
        return out;
    }

    private Call.Reply list(Call c) {

        JsonObject viewer = member(c, false);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : StubServer.objects(s.list("bursts"))) rows.add(row(b, viewer, false));
        JsonObject data = new JsonObject();
        data.add("list", page(rows, c));
        data.add("banner", s.list("burst_banners"));
        return reply(1, "成功", data);
    }

    private Call.Reply mine(Call c) {
        JsonObject user = member(c, true);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : StubServer.objects(s.list("bursts"))) {
            if (b.get("member_code").equals(user.get("member_code"))) rows.add(row(b, user, true));
        }
        return reply(1, "成功", page(rows, c));
    }

    private Call.Reply laud(Call c) {
        JsonObject user = member(c, true);
        JsonArray lauds = burst(c).getAsJsonArray("lauds");
        if (lauds.remove(user.get("member_code"))) return reply(1, "已取消点赞", null);
        lauds.add(user.get("member_code"));
        return reply(1, "点赞成功", null);
    }

    private Call.Reply comment(Call c) {
        JsonObject user = member(c, true);
        int burstId = burst(c).get("id").getAsInt();
        String content = c.str("content");
        if (content.isEmpty()) throw new Call.Fail(0, "请输入评论内容");
        int pid = c.num("comment_id", 0);
        JsonObject parent = s.findById("burst_comments", pid);
        if (pid != 0 && (parent == null || parent.get("burst_id").getAsInt() != burstId)) throw new Call.Fail(0, "评论不存在");
        JsonArray all = s.list("burst_comments");
        JsonObject o = new JsonObject();
        o.addProperty("id", StubServer.nextId(all, "id"));
        o.addProperty("burst_id", burstId);
        o.add("member_code", user.get("member_code"));
        o.addProperty("pid", pid);
        o.addProperty("content", content);
        o.addProperty("create_at", StubServer.now());
        all.add(o);
        JsonObject data = new JsonObject();
        data.add("id", o.get("id"));
        return reply(1, "评论成功", data);
    }

    /** The tip's comments, newest first, each reply with the comment it answers. */
    private Call.Reply detail(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cm : comments(burst(c).get("id").getAsInt())) {
            JsonObject writer = author(cm);
            JsonObject o = new JsonObject();
            o.add("id", cm.get("id"));
            o.add("head_pic", writer.get("head_pic"));
            o.add("member_nickname", writer.get("member_nickname"));
            o.add("member_name", writer.get("member_name"));
            o.add("content", cm.get("content"));
            o.addProperty("create_at", cm.get("create_at").getAsString());
            JsonObject parent = s.findById("burst_comments", cm.get("pid").getAsInt());
            if (parent != null) {
                JsonObject p = new JsonObject();
                p.addProperty("user_nickname", nickname(author(parent)));
                p.add("content", parent.get("content"));
                o.add("p_comment", p);
            }
            rows.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("comment", page(rows, c));
        return reply(1, "成功", data);
    }

    private Call.Reply videoToken(Call c) {
        member(c, true);
        String token = UUID.randomUUID().toString();
        s.list("burst_video_tokens").add(token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("url", s.baseUrl() + "/burst/qiniu/upload");
        data.addProperty("cdn", s.baseUrl() + "/uploads");
        return reply(1, "成功", data);
    }

    /** Posts a tip: 0 text, 1 pictures (source: their saved paths, by commas), 2 a video (source: its url). */
    private Call.Reply add(Call c) {
        JsonObject user = member(c, true);
        int type = c.num("source_type", 0);
        String content = c.str("content");
        JsonArray source = new JsonArray();
        for (String p : c.str("source").split(",")) if (!p.trim().isEmpty()) source.add(p.trim());
        if (type < 0 || type > 2) throw new Call.Fail(0, "类型错误");
        if (type == 0 && content.isEmpty()) throw new Call.Fail(0, "请输入内容");
        if (type != 0 && source.size() == 0) throw new Call.Fail(0, "请上传图片或视频");
        if (type == 2 && (source.size() != 1 || c.str("video_thumb").isEmpty())) throw new Call.Fail(0, "视频信息不全");
        JsonArray all = s.list("bursts");
        JsonObject b = new JsonObject();
        b.addProperty("id", StubServer.nextId(all, "id"));
        b.add("member_code", user.get("member_code"));
        b.addProperty("content", content);
        b.addProperty("source_type", type);
        b.add("source", source);
        b.addProperty("video_thumb", type == 2 ? c.str("video_thumb") : "");
        b.addProperty("create_at", StubServer.now());
        b.add("lauds", new JsonArray());
        all.add(b);
        return reply(1, "发布成功", null);
    }

    /** Stores each file of the multipart form and answers their saved paths, in order. */
    private Call.Reply upload(Call c) throws IOException {
        JsonArray data = new JsonArray();
        for (Part p : parts(c)) {
            if (p.filename == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("save_path", "/uploads/" + store(p, "burst_"));
            data.add(o);
        }
        if (data.size() == 0) throw new Call.Fail(0, "请选择文件");
        return reply(1, "上传成功", data);
    }

    /** The video upload: token and file; answers {key, hash} (the file is then served under cdn/key). */
    private Call.Reply qiniuUpload(Call c) throws IOException {
        List<Part> parts = parts(c);
        String token = null;
        Part file = null;
        for (Part p : parts) {
            // Only the token and file parts are read, so any key part the client sends is ignored.
            // Qiniu's form upload stores the file under a sent key, or under its hash when no key
            // is sent.
            if ("token".equals(p.name)) token = new String(p.body, StandardCharsets.UTF_8);
            if ("file".equals(p.name) && p.filename != null) file = p;
        }
        // The token is accepted only if videoToken handed it out earlier, and it is never removed,
        // so it can be reused. Qiniu instead checks an upload token by its signature and policy.
        if (token == null || !s.list("burst_video_tokens").contains(new com.google.gson.JsonPrimitive(token))) {
            return new Call.Reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        }
        if (file == null) {
            return new Call.Reply(400, "application/json", "{\"error\":\"file is empty\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject o = new JsonObject();
        // The key is a fresh random name with the file's extension, not the sent key or the file's
        // hash as Qiniu would answer.
        o.addProperty("key", store(file, "burst_video_"));
        // This hash is the lowercase hex SHA-1 of the file, unlike Qiniu, whose hash is a URL-safe
        // Base64 value built from SHA-1 digests.
        o.addProperty("hash", sha1(file.body));
        return StubServer.raw("application/json", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Call.Reply share(Call c) {
        JsonObject b = burst(c);
        String html = "<html><head><meta charset=\"utf-8\"><title>爆料</title></head><body><h3>" + nickname(author(b))
                + "</h3><p>" + b.get("content").getAsString() + "</p></body></html>";
        return StubServer.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- multipart

    private static final class Part {
        String name;
        String filename;
        byte[] body;
    }

    private String store(Part p, String prefix) throws IOException {
        int dot = p.filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : p.filename.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^.a-z0-9]", "");
        String name = prefix + UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(new File(s.uploadDir, name).toPath(), p.body);
        return name;
    }

    /** The parts of a multipart/form-data body. */
    private static List<Part> parts(Call c) {
        List<Part> out = new ArrayList<>();
        int at = c.type.indexOf("boundary=");
        if (!c.type.startsWith("multipart/") || at < 0) return out;
        byte[] delimiter = ("--" + c.type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = c.raw;
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(raw, delimiter, headStart);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher m = DISPOSITION.matcher(head);
            if (m.find()) {
                Part p = new Part();
                p.name = m.group(1);
                p.filename = m.group(2);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(raw, headEnd + 4, next - 2 - (headEnd + 4));
                p.body = body.toByteArray();
                out.add(p);
            }
            start = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) out.append(String.format("%02x", b));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
