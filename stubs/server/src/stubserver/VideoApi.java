/*
 * Serves the live, video and TV/radio endpoints from JSON lists held by the shared StubServer;
 * register seeds those lists from video.json and maps each route to a handler. Handlers look items
 * up by id and throw Call.Fail for an unknown item or member. Replies go out either through
 * StubServer.ok or as bare JSON objects. Likes and stars toggle, so a second call by the same
 * member on the same item removes the entry the first call added. The view methods copy a stored
 * item and add counts worked out from the comment and like lists, plus the caller's like and star
 * ids.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The video and live module (live_xm.network.ApiService, base ILiveService and ISubjectService) and the TV
 * and radio pages. Seeded from video.json; likes, stars (into the members' star list), comments, counts,
 * viewers and created lives are kept in the state. Replies keep the shapes the module reads: several are
 * bare objects, not {code,msg,data}.
 */
final class VideoApi {
    private static final int PAGE_ROWS = 10;
    private static final String LIVE = "application/live/api/";
    private static final String VIDEO = "application/video/api/";
    private final StubServer s;

    private VideoApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) throws IOException {
        s.seed("video.json");
        VideoApi api = new VideoApi(s);
        s.route(LIVE + "liveList", api::liveList);
        s.route(LIVE + "liveDetails", api::liveDetails);
        s.route(LIVE + "quitLive", api::quitLive);
        s.route(LIVE + "commentList", api::liveComments);
        s.route(LIVE + "addComment", api::addLiveComment);
        s.route(LIVE + "like", c -> api.like(c, "live_likes", "live_id", api.live(c)));
        s.route(LIVE + "star", c -> api.star(c, api.live(c).get("title").getAsString(),
                api.live(c).getAsJsonArray("attchments").get(0).getAsJsonObject().get("url")));
        s.route(LIVE + "permission", c -> bare(ret(api.mayCreate(c.num("user_id", 0)))));
        s.route(LIVE + "createLive", api::createLive);
        s.route(LIVE + "openOffLive", api::openOffLive);
        s.route(LIVE + "historyList", api::historyList);
        s.route(VIDEO + "plateList", c -> StubServer.ok("成功", s.list("video_plates")));
        s.route(VIDEO + "videoList", api::videoList);
        s.route(VIDEO + "videoDetail", api::videoDetail);
        s.route(VIDEO + "incNum", api::incNum);
        s.route(VIDEO + "commentList", c -> api.videoComments(c, 0));
        s.route(VIDEO + "replyList", c -> api.videoComments(c, c.num("comment_id", -1)));
        s.route(VIDEO + "addComment", api::addVideoComment);
        s.route(VIDEO + "like", c -> api.like(c, "video_likes", "video_id", api.video(c.num("video_id", 0))));
        s.route(VIDEO + "star", c -> api.star(c, api.video(c.num("video_id", 0)).get("video_title").getAsString(),
                api.video(c.num("video_id", 0)).get("video_img")));
        s.route(VIDEO + "ad", api::ads);
        s.route("application/tvradio/h5/tvList", c -> api.tvRadioList("tv"));
        s.route("application/tvradio/h5/gbList", c -> api.tvRadioList("gb"));
        s.route("application/tvradio/h5/detail", api::tvRadioPage);
    }

    private static Call.Reply bare(JsonElement body) {
        return StubServer.raw("application/json; charset=utf-8", StubServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ret(boolean ret) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        return o;
    }

    private JsonObject member(int memberId) {
        JsonObject user = s.findUser("member_id", String.valueOf(memberId));
        if (user == null) throw new Call.Fail(501, "请先登录");
        return user;
    }

    private boolean mayCreate(int memberId) {
        for (JsonElement e : s.list("live_permissions")) if (e.getAsInt() == memberId) return true;
        return false;
    }

    private static JsonObject find(JsonArray items, String key, int id) {
        for (JsonElement e : items) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static int count(JsonArray items, String key, int id) {
        int n = 0;
        for (JsonElement e : items) if (e.getAsJsonObject().get(key).getAsInt() == id) n++;
        return n;
    }

    private static JsonArray cut(List<? extends JsonElement> items, int page, int rows) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < Math.min(items.size(), page * rows); i++) out.add(items.get(i));
        return out;
    }

    // ---------------------------------------------------------------- lives

    private JsonObject live(Call c) {
        JsonObject live = find(s.list("lives"), "id", c.num("live_id", 0));
        if (live == null) throw new Call.Fail(404, "直播不存在");
        return live;
    }

    /** A live as the app reads it: counts now, the member's like and star, and where to share it. */
    private JsonObject liveView(JsonObject live, int memberId) {
        JsonObject o = live.deepCopy();
        int id = live.get("id").getAsInt();
        JsonArray viewers = live.has("viewers") ? live.getAsJsonArray("viewers") : new JsonArray();
        o.remove("viewers");
        o.addProperty("online_count", live.get("online_count").getAsInt() + viewers.size());
        o.addProperty("commentable_count", count(s.list("live_comments"), "live_id", id));
        o.addProperty("like_count", live.get("like_count").getAsInt() + count(s.list("live_likes"), "live_id", id));
        o.addProperty("shareUrl", s.baseUrl() + "/application/live/h5/share?id=" + id);
        JsonObject like = mine(s.list("live_likes"), "live_id", id, memberId);
        o.addProperty("likeId", like == null ? 0 : like.get("id").getAsInt());
        JsonObject star = memberId <= 0 ? null : findStar(member(memberId), LIVE_SRC, "{\"liveId\":" + id + ",\"videoId\":0}");
        o.addProperty("startId", star == null ? 0 : star.get("id").getAsInt());
        return o;
    }

    private static final String LIVE_SRC = "com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity";

    /** channel_id, page[, user_id]: the channel's lives that are on or over, 10 a page. */
    private Call.Reply liveList(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject live : StubServer.objects(s.list("lives"))) {
            if (live.get("channel_id").getAsString().equals(c.str("channel_id"))
                    && live.getAsJsonObject("live").get("status").getAsInt() > 0) {
                items.add(liveView(live, c.num("user_id", 0)));
            }
        }
        return StubServer.ok("成功", cut(items, c.num("page", 1), PAGE_ROWS));
    }

    /** live_id[, member_id], unique_code: the live; the device counts as watching until it quits. */
    private Call.Reply liveDetails(Call c) {
        JsonObject live = live(c);
        if (!live.has("viewers")) live.add("viewers", new JsonArray());
        JsonArray viewers = live.getAsJsonArray("viewers");
        if (!c.str("unique_code").isEmpty() && !viewers.contains(c.params.get("unique_code"))) viewers.add(c.str("unique_code"));
        return bare(liveView(live, c.num("member_id", 0)));
    }

    private Call.Reply quitLive(Call c) {
        JsonObject live = live(c);
        if (live.has("viewers")) live.getAsJsonArray("viewers").remove(c.params.get("device_id"));
        return StubServer.ok("成功", null);
    }

    /** live_id, page, page_size: {total, commentList [{content, username}]}, newest first. */
    private Call.Reply liveComments(Call c) {
        int id = live(c).get("id").getAsInt();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : StubServer.objects(s.list("live_comments"))) {
            if (o.get("live_id").getAsInt() == id) {
                JsonObject comment = new JsonObject();
                comment.add("content", o.get("content"));
                comment.add("username", o.get("username"));
                items.add(0, comment);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", items.size());
        out.add("commentList", cut(items, c.num("page", 1), c.num("page_size", 100)));
        return bare(out);
    }

    /** live_id, member_id, content, member_name, head_pic: {ret} or {ret false, msg: "{\"message\":..}"}. */
    private Call.Reply addLiveComment(Call c) {
        JsonObject live = live(c);
        member(c.num("member_id", 0));
        JsonObject out = ret(!c.str("content").isEmpty());
        if (c.str("content").isEmpty()) {
            out.addProperty("msg", "{\"message\":\"评论内容不能为空\"}");
            return bare(out);
        }
        JsonArray comments = s.list("live_comments");
        JsonObject o = new JsonObject();
        o.addProperty("id", StubServer.nextId(comments, "id"));
        o.add("live_id", live.get("id"));
        o.addProperty("member_id", c.num("member_id", 0));
        o.addProperty("username", c.str("member_name"));
        o.addProperty("content", c.str("content"));
        o.addProperty("create_time", StubServer.now());
        comments.add(o);
        out.addProperty("msg", "");
        return bare(out);
    }

    /** user_id, title: a live not yet started, owned by a member who may create lives. */
    private Call.Reply createLive(Call c) {
        int memberId = c.num("user_id", 0);
        JsonObject user = member(memberId);
        if (!mayCreate(memberId)) throw new Call.Fail(403, "没有创建直播的权限");
        if (c.str("title").isEmpty()) throw new Call.Fail(400, "请输入直播标题");
        JsonArray lives = s.list("lives");
        int id = StubServer.nextId(lives, "id");
        JsonObject live = JsonParser.parseString("{\"commentable_count\":0,\"like_count\":0,\"online_count\":0,"
                + "\"live_tuwen_url\":\"\",\"content\":\"\",\"attchments\":[{\"url\":\"" + s.baseUrl() + "/img/video_live1.png\"}]}").getAsJsonObject();
        live.addProperty("id", id);
        live.addProperty("owner_member_id", memberId);
        live.addProperty("channel_id", s.state.get("site_code").getAsString());
        live.addProperty("title", c.str("title"));
        String now = StubServer.dateTime(StubServer.now());
        live.addProperty("human_hour", now.substring(0, 16));
        live.addProperty("start_time", now);
        live.addProperty("end_time", now);
        JsonObject station = new JsonObject();
        station.add("title", user.get("member_nickname"));
        station.addProperty("logo", s.baseUrl() + user.get("head_pic").getAsString());
        live.add("station", station);
        JsonObject stream = new JsonObject();
        stream.addProperty("status", 0);
        stream.addProperty("live_url", "rtmp://127.0.0.1/live/" + id);
        stream.addProperty("playback_url", "");
        live.add("live", stream);
        live.addProperty("push_url", "rtmp://127.0.0.1/push/" + id);
        lives.add(live);
        return StubServer.ok("创建成功", null);
    }

    /** user_id, live_id, status 1 (on) or 2 (over, with a replay): only the live's owner. */
    private Call.Reply openOffLive(Call c) {
        JsonObject live = live(c);
        if (live.get("owner_member_id").getAsInt() != c.num("user_id", 0)) throw new Call.Fail(403, "无权操作该直播");
        int status = c.num("status", 0);
        if (status != 1 && status != 2) throw new Call.Fail(400, "状态不正确");
        JsonObject stream = live.getAsJsonObject("live");
        stream.addProperty("status", status);
        String now = StubServer.dateTime(StubServer.now());
        live.addProperty(status == 1 ? "start_time" : "end_time", now);
        if (status == 2) {
            stream.addProperty("playback_url", s.baseUrl() + "/media/live" + live.get("id").getAsInt() + ".m3u8");
        }
        return StubServer.ok(status == 1 ? "直播已开始" : "直播已结束", null);
    }

    /** user_id, page: the member's lives, newest first: {data: {page, data: [History]}}. */
    private Call.Reply historyList(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject live : StubServer.objects(s.list("lives"))) {
            if (live.get("owner_member_id").getAsInt() == c.num("user_id", -1)) {
                JsonObject h = new JsonObject();
                for (String key : new String[]{"id", "title", "start_time", "end_time", "push_url"}) h.add(key, live.get(key));
                h.add("status", live.getAsJsonObject("live").get("status"));
                h.add("attachment", live.getAsJsonArray("attchments").get(0));
                items.add(0, h);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("page", c.num("page", 1));
        page.add("data", cut(items, c.num("page", 1), PAGE_ROWS));
        return StubServer.ok("成功", page);
    }

    // ---------------------------------------------------------------- videos

    private JsonObject video(int id) {
        JsonObject video = find(s.list("video_items"), "video_id", id);
        if (video == null) throw new Call.Fail(404, "视频不存在");
        return video;
    }

    /** A video as the app reads it: its counts now, and the member's like and star. */
    private JsonObject videoView(JsonObject video, int memberId) {
        JsonObject o = video.deepCopy();
        int id = video.get("video_id").getAsInt();
        o.addProperty("id", id);
        int comments = count(s.list("video_comments"), "video_id", id);
        o.addProperty("comment_num", comments);
        o.addProperty("comment_count", comments);
        o.addProperty("thumbs_up_num", video.get("thumbs_up_num").getAsInt() + count(s.list("video_likes"), "video_id", id));
        JsonObject like = mine(s.list("video_likes"), "video_id", id, memberId);
        o.addProperty("like_id", like == null ? 0 : like.get("id").getAsInt());
        JsonObject star = memberId <= 0 ? null : findStar(member(memberId), VIDEO_SRC, "{\"liveId\":0,\"videoId\":" + id + "}");
        o.addProperty("star_id", star == null ? 0 : star.get("id").getAsInt());
        return o;
    }

    private static final String VIDEO_SRC = "com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity";

    /** plate_id, page[, login_member_id]: [{is_show, video_list}] with the plate's videos, 10 a page. */
    private Call.Reply videoList(Call c) {
        JsonObject plate = find(s.list("video_plates"), "plate_id", c.num("plate_id", 0));
        if (plate == null) throw new Call.Fail(404, "板块不存在");
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : StubServer.objects(s.list("video_items"))) {
            if (v.get("plate_id").equals(plate.get("plate_id"))) videos.add(videoView(v, c.num("login_member_id", 0)));
        }
        JsonObject out = new JsonObject();
        out.add("is_show", plate.get("is_show"));
        out.add("video_list", cut(videos, c.num("page", 1), PAGE_ROWS));
        JsonArray data = new JsonArray();
        data.add(out);
        return StubServer.ok("成功", data);
    }

    private Call.Reply videoDetail(Call c) {
        return StubServer.ok("成功", videoView(video(c.num("video_id", 0)), c.num("login_member_id", 0)));
    }

    /** id, type scan_num or forward_num. */
    private Call.Reply incNum(Call c) {
        JsonObject video = video(c.num("id", 0));
        String type = c.str("type");
        if (!"scan_num".equals(type) && !"forward_num".equals(type)) throw new Call.Fail(400, "类型不正确");
        video.addProperty(type, (video.has(type) ? video.get(type).getAsInt() : 0) + 1);
        return StubServer.ok("成功", null);
    }

    /** video_id, index, page_size: the comments under parent (0: top level), newest first, with reply counts. */
    private Call.Reply videoComments(Call c, int parent) {
        int id = video(c.num("video_id", 0)).get("video_id").getAsInt();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : StubServer.objects(s.list("video_comments"))) {
            if (o.get("video_id").getAsInt() != id || o.get("parent_id").getAsInt() != parent) continue;
            JsonObject item = o.deepCopy();
            JsonObject user = s.findUser("member_id", o.get("member_id").getAsString());
            String nickname = user == null ? "" : user.get("member_nickname").getAsString();
            item.addProperty("member_name", nickname.isEmpty() && user != null ? user.get("member_name").getAsString() : nickname);
            item.addProperty("head_pic", user == null ? "" : user.get("head_pic").getAsString());
            item.addProperty("create_time", StubServer.dateTime(o.get("create_time").getAsLong()));
            item.addProperty("reply_count", count(s.list("video_comments"), "parent_id", o.get("comment_id").getAsInt()));
            items.add(0, item);
        }
        JsonObject data = new JsonObject();
        data.add("list", cut(items, c.num("index", 1), c.num("page_size", 10)));
        return StubServer.ok("成功", data);
    }

    /** video_id, member_id[, parent_id], content. */
    private Call.Reply addVideoComment(Call c) {
        int id = video(c.num("video_id", 0)).get("video_id").getAsInt();
        member(c.num("member_id", 0));
        if (c.str("content").isEmpty()) throw new Call.Fail(400, "评论内容不能为空");
        JsonArray comments = s.list("video_comments");
        int parent = c.num("parent_id", 0);
        if (parent != 0 && find(comments, "comment_id", parent) == null) throw new Call.Fail(404, "评论不存在");
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", StubServer.nextId(comments, "comment_id"));
        o.addProperty("video_id", id);
        o.addProperty("member_id", c.num("member_id", 0));
        o.addProperty("parent_id", parent);
        o.addProperty("comment_content", c.str("content"));
        o.addProperty("create_time", StubServer.now());
        comments.add(o);
        return StubServer.ok("评论成功", null);
    }

    private Call.Reply ads(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : StubServer.objects(s.list("video_ads"))) {
            if (ad.get("position").getAsString().equals(c.str("position"))) out.add(ad);
        }
        return StubServer.ok("成功", out);
    }

    // ---------------------------------------------------------------- likes and stars of both

    private static JsonObject mine(JsonArray items, String key, int id, int memberId) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsInt() == id && o.get("member_id").getAsInt() == memberId) return o;
        }
        return null;
    }

    /** member_id and the item's id: likes it, or takes the like back; {like: {likeId (0 when off), count}}. */
    private Call.Reply like(Call c, String listKey, String key, JsonObject item) {
        int memberId = c.num("member_id", 0);
        member(memberId);
        JsonArray likes = s.list(listKey);
        int id = item.get(key.equals("live_id") ? "id" : key).getAsInt();
        JsonObject like = mine(likes, key, id, memberId);
        if (like != null) {
            likes.remove(like);
        } else {
            like = new JsonObject();
            like.addProperty("id", StubServer.nextId(likes, "id"));
            like.addProperty(key, id);
            like.addProperty("member_id", memberId);
            likes.add(like);
        }
        String base = key.equals("live_id") ? "like_count" : "thumbs_up_num";
        JsonObject out = new JsonObject();
        out.addProperty("likeId", likes.contains(like) ? like.get("id").getAsInt() : 0);
        out.addProperty("count", item.get(base).getAsInt() + count(likes, key, id));
        JsonObject body = new JsonObject();
        body.add("like", out);
        return bare(body);
    }

    private JsonObject findStar(JsonObject user, String src, String paramStr) {
        for (JsonObject o : StubServer.objects(s.list("stars"))) {
            if (!o.get("member_code").equals(user.get("member_code")) || !o.has("extend") || !o.get("extend").isJsonObject()) continue;
            JsonObject info = o.getAsJsonObject("extend").getAsJsonObject("androidInfo");
            if (src.equals(info.get("src").getAsString()) && paramStr.equals(info.get("paramStr").getAsString())) return o;
        }
        return null;
    }

    /**
     * member_id, native, src, paramStr: stars it into the member's star list, whose entry opens src with paramStr,
     * or takes the star back; {star: {starId (0 when off)}}.
     */
    private Call.Reply star(Call c, String title, JsonElement pic) {
        JsonObject user = member(c.num("member_id", 0));
        JsonObject star = findStar(user, c.str("src"), c.str("paramStr"));
        JsonArray stars = s.list("stars");
        int starId = 0;
        if (star != null) {
            stars.remove(star);
        } else {
            starId = StubServer.nextId(stars, "id");
            stars.add(StubServer.starOf(user, 2, c.num("live_id", c.num("video_id", 0)), title, pic,
                    c.num("native", 0) == 1, c.str("src"), c.str("paramStr"), starId));
        }
        JsonObject out = new JsonObject();
        out.addProperty("starId", starId);
        JsonObject body = new JsonObject();
        body.add("star", out);
        return bare(body);
    }

    // ---------------------------------------------------------------- TV and radio pages

    private Call.Reply html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return StubServer.raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The stations of a kind (tv, gb), each a link to its page. */
    private Call.Reply tvRadioList(String type) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject o : StubServer.objects(s.list("tvradio"))) {
            if (!o.get("type").getAsString().equals(type)) continue;
            body.append("<li><a href=\"").append(s.baseUrl()).append("/application/tvradio/h5/detail.html?id=")
                    .append(o.get("id").getAsInt()).append("\">").append(o.get("title").getAsString()).append("</a></li>");
        }
        return html("tv".equals(type) ? "电视" : "广播", body.append("</ul>").toString());
    }

    /** A station's page: plays it through the app's bridge (tmObj), and asks for login. */
    private Call.Reply tvRadioPage(Call c) {
        JsonObject o = find(s.list("tvradio"), "id", c.num("id", 0));
        if (o == null) return new Call.Reply(404, "text/html; charset=utf-8", "<html><body>节目不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        String title = o.get("title").getAsString();
        String src = o.get("src").getAsString();
        String play = "tv".equals(o.get("type").getAsString()) ? "tmObj.nativePlayVideo('" + src + "','" + title + "')"
                : "tmObj.nativePlayAudio('" + src + "','" + title + "')";
        return html(title, "<h3>" + title + "</h3><button id=\"play\" onclick=\"" + play + "\">播放</button>"
                + "<button id=\"login\" onclick=\"tmObj.goToLogin()\">登录</button>"
                + "<script>function closeAudio(){tmObj.nativeStopAudio();}</script>");
    }
}
