package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The news module's paths (tm_qing_news.network.ApiService and the fcfind service info), seeded from
 * news.json: channels, their plates and items, theme items, services, comments with their replies and
 * likes, stars, and the article pages the items link to. Members are named by member_id, as the app
 * sends them. A theme twin of each path works on the theme items, comments and stars.
 */
final class NewsApi {
    /** Keys of a stored item that lists do not show. */
    private static final String[] INTERNAL = {"plate_id", "likes", "img_arr", "is_reprint", "scan_num", "forward_num",
            "reporter", "editor"};
    private final StubServer s;

    private NewsApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) throws IOException {
        s.seed("news.json");
        NewsApi api = new NewsApi(s);
        s.route("fcinformation/Plate/plateList", c -> StubServer.ok("成功", s.list("news_channels")));
        s.route("fcinformation/AppConfig/getConf", api::appConfig);
        s.route("fcinformation/Api/getIndexList", api::indexList);
        s.route("fcinformation/Information/informationList", api::informationList);
        s.route("fcfind/Service/serviceInfo", api::serviceInfo);
        s.route("fcfind/Service/page", api::servicePage);
        for (boolean theme : new boolean[]{false, true}) {
            String item = theme ? "fcinformation/Themeinformation/" : "fcinformation/Information/";
            String comment = theme ? "fcinformation/Themecomment/" : "fcinformation/Comment/";
            String like = theme ? "fcinformation/Themeinformationlike/" : "fcinformation/Informationlike/";
            String star = theme ? "fcinformation/Themeinformationstar/" : "fcinformation/Informationstar/";
            s.route(item + "informationInfo", c -> api.details(c, theme));
            s.route(item + "incNum", c -> api.incNum(c, theme));
            s.route(item + "h5", c -> api.page(c, theme));
            s.route(comment + "commentList", c -> api.comments(c, theme, "information_id", 0));
            s.route(comment + "commentDetail", c -> api.comments(c, theme, "comment_id", c.num("comment_id", 0)));
            s.route(comment + "addComment", c -> api.addComment(c, theme));
            s.route(comment + "addLike", c -> api.likeComment(c, theme, true));
            s.route(comment + "deleteLike", c -> api.likeComment(c, theme, false));
            s.route(like + "addLike", c -> api.likeItem(c, theme, true));
            s.route(like + "deleteLike", c -> api.likeItem(c, theme, false));
            s.route(star + "addStar", c -> api.addStar(c, theme));
            s.route(star + "deleteStar", c -> api.deleteStar(c, theme));
        }
    }

    private static Call.Fail fail(String msg) {
        return new Call.Fail(400, msg);
    }

    /** The member the parameter names (a member_id); 0 or an unknown id is refused. */
    private JsonObject member(Call c, String key) {
        JsonObject user = s.findUser("member_id", String.valueOf(c.num(key, 0)));
        if (user == null) throw fail("请先登录");
        return user;
    }

    private static int id(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private JsonArray items(boolean theme) {
        return s.list(theme ? "news_themes" : "news_items");
    }

    private JsonObject item(boolean theme, int id) {
        for (JsonElement e : items(theme)) {
            if (id(e.getAsJsonObject(), "information_id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject itemOrFail(Call c, boolean theme) {
        JsonObject item = item(theme, c.num("information_id", 0));
        if (item == null) throw fail("内容不存在");
        return item;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** An item as lists show it. */
    private static JsonObject shown(JsonObject item) {
        JsonObject out = item.deepCopy();
        for (String key : INTERNAL) out.remove(key);
        return out;
    }

    /** Rows page (from 1) of page_size rows: {list, total_page}. */
    private static JsonObject page(List<JsonObject> rows, Call c) {
        int size = c.num("page_size", 10);
        if (size <= 0) size = 10;
        int index = Math.max(1, c.num("index", 1));
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total_page", (rows.size() + size - 1) / size);
        return data;
    }

    private List<JsonObject> plateItems(int plateId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : items(false)) {
            if (id(e.getAsJsonObject(), "plate_id") == plateId) rows.add(shown(e.getAsJsonObject()));
        }
        return rows;
    }

    private Call.Reply appConfig(Call c) {
        JsonObject config = s.state.getAsJsonObject("news_app_config");
        if (c.num("config_id", 0) != id(config, "config_id")) throw fail("配置不存在");
        return StubServer.ok("成功", config);
    }

    /** A channel's plates, each with its first "limit" items. */
    private Call.Reply indexList(Call c) {
        int channel = c.num("plate_id", 0);
        JsonArray plates = new JsonArray();
        for (JsonElement e : s.list("news_plates")) {
            JsonObject plate = e.getAsJsonObject();
            if (id(plate, "channel_id") != channel) continue;
            JsonObject out = plate.deepCopy();
            out.remove("channel_id");
            int limit = Integer.parseInt(plate.getAsJsonObject("template_conf").get("limit").getAsString());
            List<JsonObject> rows = plateItems(id(plate, "plate_id"));
            JsonArray list = new JsonArray();
            for (JsonObject row : rows.subList(0, Math.min(limit, rows.size()))) list.add(row);
            out.add("information_list", list);
            plates.add(out);
        }
        return StubServer.ok("成功", plates);
    }

    /** A plate's items, or all items when no plate is named; with a key, those whose title holds it. */
    private Call.Reply informationList(Call c) {
        int plate = c.num("plate_id", 0);
        String key = c.str("key");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : items(false)) {
            JsonObject item = e.getAsJsonObject();
            if (plate > 0 && id(item, "plate_id") != plate) continue;
            if (!key.isEmpty() && !item.get("information_title").getAsString().contains(key)) continue;
            rows.add(shown(item));
        }
        return StubServer.ok("成功", page(rows, c));
    }

    /** The news stars in the members' star list, which the user centre shows: of one item, or of one member too. */
    private List<JsonObject> stars(boolean theme, int informationId, int memberId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject star : StubServer.objects(s.list("stars"))) {
            if (star.has("information_id") && star.get("theme").getAsBoolean() == theme
                    && id(star, "information_id") == informationId && (memberId == 0 || id(star, "member_id") == memberId)) {
                rows.add(star);
            }
        }
        return rows;
    }

    private JsonObject star(boolean theme, int informationId, int memberId) {
        List<JsonObject> mine = stars(theme, informationId, memberId);
        return memberId == 0 || mine.isEmpty() ? null : mine.get(0);
    }

    private List<JsonObject> commentsOf(boolean theme, String key, int id, int pid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("news_comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (comment.get("theme").getAsBoolean() == theme && id(comment, key) == id && id(comment, "pid") == pid) {
                rows.add(comment);
            }
        }
        return rows;
    }

    /** The photo set or article details, with the member's like and star when one is named. */
    private Call.Reply details(Call c, boolean theme) {
        JsonObject item = itemOrFail(c, theme);
        int id = id(item, "information_id");
        int memberId = c.num("member_id", 0);
        JsonObject out = new JsonObject();
        for (String key : new String[]{"information_id", "information_title", "img_arr", "reporter", "editor", "time",
                "is_reprint", "scan_num"}) {
            if (item.has(key)) out.add(key, item.get(key));
        }
        out.addProperty("create_time", item.has("time") ? item.get("time").getAsString() : "");
        JsonArray likes = array(item, "likes");
        out.addProperty("thumbs_up_num", likes.size());
        out.addProperty("like_id", memberId > 0 && likes.contains(new JsonPrimitive(memberId)) ? memberId : 0);
        JsonObject star = star(theme, id, memberId);
        out.addProperty("star_id", star == null ? 0 : id(star, "id"));
        out.addProperty("star_count", stars(theme, id, 0).size());
        out.addProperty("comment_count", commentsOf(theme, "information_id", id, 0).size());
        return StubServer.ok("成功", out);
    }

    private Call.Reply incNum(Call c, boolean theme) {
        JsonObject item = itemOrFail(c, theme);
        String words = c.str("words");
        if (!"scan_num".equals(words) && !"forward_num".equals(words)) throw fail("计数类型不正确");
        item.addProperty(words, id(item, words) + 1);
        return StubServer.ok("成功", null);
    }

    /**
     * GET information_id, member_id (the app appends "/" and the member id, or "/undefined"): the article page,
     * which reports the item and the member's star to the app's tmObj.
     */
    private Call.Reply page(Call c, boolean theme) {
        JsonObject item = item(theme, c.num("information_id", 0));
        if (item == null) {
            return new Call.Reply(404, "text/html; charset=utf-8", "<html><body>内容不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String member = c.str("member_id").replace("/", "");
        JsonObject star = member.matches("\\d+") ? star(theme, id(item, "information_id"), Integer.parseInt(member)) : null;
        JsonObject info = new JsonObject();
        info.add("information_id", item.get("information_id"));
        info.addProperty("star_id", star == null ? 0 : id(star, "id"));
        info.addProperty("is_reprint", id(item, "is_reprint"));
        info.addProperty("type", theme ? 2 : 1);
        String title = item.get("information_title").getAsString();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + (item.has("content") ? item.get("content").getAsString() : "")
                + "<script>if (window.tmObj) tmObj.informationCallback('" + info + "');</script></body></html>";
        return StubServer.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Top-level comments of an item (parent 0), or the replies to a comment: newest last. */
    private Call.Reply comments(Call c, boolean theme, String key, int pid) {
        int loginMember = c.num("login_member_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject comment : commentsOf(theme, pid == 0 ? key : "pid", pid == 0 ? c.num(key, 0) : pid, pid)) {
            JsonObject out = new JsonObject();
            out.add("comment_id", comment.get("comment_id"));
            out.add("comment_content", comment.get("comment_content"));
            out.addProperty("create_time", StubServer.dateTime(comment.get("create_time").getAsLong()));
            JsonObject user = s.findUser("member_id", comment.get("member_id").getAsString());
            if (user != null) {
                String nickname = user.get("member_nickname").getAsString();
                out.add("member_nickname", nickname.isEmpty() ? user.get("member_name") : user.get("member_nickname"));
                out.addProperty("head_pic", s.baseUrl() + user.get("head_pic").getAsString());
            }
            JsonArray likes = array(comment, "likes");
            out.addProperty("like_count", likes.size());
            out.addProperty("like_id", loginMember > 0 && likes.contains(new JsonPrimitive(loginMember)) ? loginMember : 0);
            out.addProperty("reply_count", commentsOf(theme, "pid", id(comment, "comment_id"), id(comment, "comment_id")).size());
            rows.add(out);
        }
        return StubServer.ok("成功", page(rows, c));
    }

    /** information_id, member_id, comment_content, pid (a reply names the comment it answers). */
    private Call.Reply addComment(Call c, boolean theme) {
        JsonObject user = member(c, "member_id");
        JsonObject item = itemOrFail(c, theme);
        String content = c.str("comment_content");
        if (content.isEmpty()) throw fail("评论内容不能为空");
        int pid = c.num("pid", 0);
        JsonArray all = s.list("news_comments");
        if (pid > 0 && commentById(theme, pid) == null) throw fail("评论不存在");
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", StubServer.nextId(all, "comment_id"));
        comment.addProperty("theme", theme);
        comment.add("information_id", item.get("information_id"));
        comment.addProperty("pid", pid);
        comment.add("member_id", user.get("member_id"));
        comment.addProperty("comment_content", content);
        comment.addProperty("create_time", StubServer.now());
        comment.add("likes", new JsonArray());
        all.add(comment);
        return StubServer.ok("评论成功", null);
    }

    private JsonObject commentById(boolean theme, int id) {
        for (JsonElement e : s.list("news_comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (comment.get("theme").getAsBoolean() == theme && id(comment, "comment_id") == id) return comment;
        }
        return null;
    }

    /** Adds or takes back the member's like in the likes of a stored comment or item. */
    private static Call.Reply like(JsonObject target, JsonObject user, boolean add) {
        JsonArray likes = array(target, "likes");
        boolean liked = likes.contains(user.get("member_id"));
        if (add && liked) throw fail("已经点过赞了");
        if (!add && !liked) throw fail("还没有点赞");
        if (add) likes.add(user.get("member_id"));
        else likes.remove(user.get("member_id"));
        return StubServer.ok(add ? "点赞成功" : "取消点赞成功", null);
    }

    private Call.Reply likeComment(Call c, boolean theme, boolean add) {
        JsonObject user = member(c, "member_id");
        JsonObject comment = commentById(theme, c.num("comment_id", 0));
        if (comment == null) throw fail("评论不存在");
        return like(comment, user, add);
    }

    private Call.Reply likeItem(Call c, boolean theme, boolean add) {
        JsonObject user = member(c, "member_id");
        return like(itemOrFail(c, theme), user, add);
    }

    /**
     * information_id, member_id, native, src (the screen that reopens it), paramStr, type: an article (type 1) in
     * the member's star list, whose entry opens src with paramStr.
     */
    private Call.Reply addStar(Call c, boolean theme) {
        JsonObject user = member(c, "member_id");
        JsonObject item = itemOrFail(c, theme);
        int memberId = id(user, "member_id");
        if (star(theme, id(item, "information_id"), memberId) != null) throw fail("已经收藏过了");
        JsonArray stars = s.list("stars");
        JsonObject star = StubServer.starOf(user, 1, id(item, "information_id"), item.get("information_title").getAsString(),
                item.has("information_img") ? item.get("information_img") : new JsonPrimitive(""),
                Boolean.parseBoolean(c.str("native")), c.str("src"), c.str("paramStr"), StubServer.nextId(stars, "id"));
        star.addProperty("theme", theme);
        star.add("information_id", item.get("information_id"));
        star.addProperty("member_id", memberId);
        stars.add(star);
        return StubServer.ok("收藏成功", null);
    }

    private Call.Reply deleteStar(Call c, boolean theme) {
        JsonObject user = member(c, "member_id");
        JsonObject star = star(theme, c.num("information_id", 0), id(user, "member_id"));
        if (star == null) throw fail("收藏不存在");
        s.list("stars").remove(star);
        return StubServer.ok("取消收藏成功", null);
    }

    private Call.Reply serviceInfo(Call c) {
        for (JsonElement e : s.list("news_services")) {
            if (id(e.getAsJsonObject(), "service_id") == c.num("service_id", 0)) return StubServer.ok("成功", e);
        }
        throw fail("服务不存在");
    }

    /** A web service's page: its name, and the member id the app gave it. */
    private Call.Reply servicePage(Call c) {
        String name = "服务";
        for (JsonElement e : s.list("news_services")) {
            if (id(e.getAsJsonObject(), "service_id") == c.num("service_id", 0)) {
                name = e.getAsJsonObject().get("service_name").getAsString();
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                + "</h3><p>user_id: " + c.str("user_id") + "</p></body></html>";
        return StubServer.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
