package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start config, the app config files, login and the user centre: the paths of
 * kanhujian.server, model.TMModelManager (inf.impl) and usercenter.server.
 */
final class UserApi {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern DATA_URI = Pattern.compile("data:image/([a-zA-Z]+);base64,(.+)", Pattern.DOTALL);
    /** Third-party login types: 1 QQ, 2 WeChat, 3 Weibo, and the user field each fills. */
    private static final String[] PLATFORM = {null, "qq", "wx", "wb"};
    /** Keys of a stored user that no reply shows. */
    private static final String[] PRIVATE = {"password", "sign_dates", "read_messages", "deleted_messages"};

    private final StubServer s;

    private UserApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        UserApi api = new UserApi(s);
        // start and config
        s.route("/api/Appconf/getConfig", api::getConfig);
        s.route("/h5/detail", api::detailPage);
        // login
        s.route("member/member/sendMsg", api::sendMsg);
        s.route("member/login/memberLogin", api::memberLogin);
        s.route("/Member/login/anotherLogin", api::anotherLogin);
        // member
        s.route("/api/member/getMemberInfo/", c -> StubServer.ok("成功", api.memberInfo(c.user())));
        s.route("/member/Member/getMemberInfo", c -> StubServer.ok("成功", api.memberInfo(c.user())));
        s.route("member/member/updateMember", api::updateMember);
        s.route("member/member/changeHeadPic", api::changeHeadPic);
        s.route("/Member/member/changeMobile", api::changeMobile);
        s.route("member/member/checkPass", api::checkPass);
        s.route("member/member/checkCode", api::checkCode);
        s.route("member/member/updatePass", api::updatePass);
        s.route("/Member/login/bindOtherLoginInfo", api::bindOther);
        s.route("/Member/Login/cancelBindInfo", api::cancelBind);
        // points
        s.route("/member/Member/getMemberPointSign", c -> StubServer.ok("成功", api.signInfo(c.user())));
        s.route("/member/Member/memberPointSign", api::memberPointSign);
        // site content
        s.route("/Member/Article/getReliefArticle.html", c -> api.page("relief"));
        s.route("/Member/Article/getPrivacyArticle.html", c -> api.page("privacy"));
        s.route("/Member/Article/getAboutUsArticle.html", c -> api.page("about"));
        s.route("/system/system/getBackGroupPic.html", api::backgroundPic);
        s.route("/member/adv/getAdvList.html", api::advList);
        s.route("/Member/Memberopinion/addOpinionInfo.html", api::addOpinion);
        // stars, footprints (reading history), messages, comments
        s.route("/member/memberstar/countStarAndFootprint.html", api::countStarAndFootprint);
        s.route("/Member/Memberstar/getStarList.html", api::starList);
        s.route("/member/Memberstar/addStar/", api::addStar);
        s.route("/member/Memberstar/deleteStar/", api::deleteStar);
        s.route("/Member/Memberfootprint/getFootprintList.html", api::footprintList);
        s.route("/member/Memberhistory/getHistoryList/", api::footprintList);
        s.route("/member/Memberhistory/addHistory/", api::addHistory);
        s.route("/member/Memberhistory/deleteHistory/", api::deleteHistory);
        s.route("member/membermessagepush/messageList", api::messageList);
        s.route("/api/Jpush/getPushList/", api::messageList);
        s.route("/api/Jpush/readPush/", api::readPush);
        s.route("/api/Jpush/deletePush/", api::deletePush);
        s.route("/member/Membercomment/addComment/", api::addComment);
        s.route("/member/Membercomment/deleteComment/", api::deleteComment);
        s.route("/member/Membercomment/getCommentList/", api::commentList);
    }

    private static Call.Fail fail(String msg) {
        return new Call.Fail(400, msg);
    }

    // ---------------------------------------------------------------- config and pages

    /** The raw text of a file kept beside the data (no envelope). */
    private Call.Reply getConfig(Call c) throws IOException {
        String name = c.str("file_name");
        if (name.isEmpty()) throw fail("请指定配置文件");
        File f = new File(s.dataDir, name);
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || "data.json".equals(name) || !f.isFile()) {
            return new Call.Reply(404, "application/json; charset=utf-8",
                    StubServer.json(404, "配置文件不存在", null).getBytes(StandardCharsets.UTF_8));
        }
        String type = name.endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        return StubServer.raw(type, Files.readAllBytes(f.toPath()));
    }

    /** GET /h5/detail?type=1|2&id=N: the article or video as a small web page (links in the seeded data). */
    private Call.Reply detailPage(Call c) {
        JsonObject item = source(c.num("type", 1), c.num("id", 0));
        if (item == null) {
            return new Call.Reply(404, "text/html; charset=utf-8", "<html><body>内容不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + item.get("title").getAsString() + "</title></head><body><h3>"
                + item.get("title").getAsString() + "</h3>" + item.get("content").getAsString() + "</body></html>";
        return StubServer.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Call.Reply page(String key) {
        JsonObject page = s.state.getAsJsonObject("pages").getAsJsonObject(key);
        if (page == null) throw fail("文章不存在");
        return StubServer.ok("成功", page);
    }

    private Call.Reply backgroundPic(Call c) {
        JsonObject data = new JsonObject();
        data.add("BackGroupPic", s.state.get("background_pic"));
        return StubServer.ok("成功", data);
    }

    /** The ads that are on (status 1), by sort. */
    private Call.Reply advList(Call c) {
        List<JsonObject> ads = StubServer.objects(s.list("ads"));
        ads.removeIf(a -> a.get("status").getAsInt() != 1);
        ads.sort(Comparator.comparingInt(a -> a.get("sort").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject a : ads) data.add(a);
        return StubServer.ok("成功", data);
    }

    private Call.Reply addOpinion(Call c) {
        JsonObject user = c.user();
        String message = c.str("message");
        if (message.isEmpty()) throw fail("请输入反馈内容");
        JsonArray opinions = s.list("opinions");
        JsonObject o = new JsonObject();
        o.addProperty("id", StubServer.nextId(opinions, "id"));
        o.add("member_code", user.get("member_code"));
        o.addProperty("message", message);
        o.addProperty("create_time", StubServer.now());
        opinions.add(o);
        return StubServer.ok("提交成功", null);
    }

    // ---------------------------------------------------------------- login

    private String mobile(Call c) {
        String mobile = c.str("mobile");
        if (mobile.isEmpty()) throw fail("请输入手机号");
        if (!MOBILE.matcher(mobile).matches()) throw fail("手机号格式不正确");
        return mobile;
    }

    /** {mobile, state}: state 1 login, 2 bind, 3 password. The code is printed, since no SMS can be sent. */
    private Call.Reply sendMsg(Call c) {
        String mobile = mobile(c);
        int type = c.num("state", 1);
        if (type < 1 || type > 3) throw fail("验证码类型不正确");
        if (type == 3 && s.findUser("mobile", mobile) == null) throw fail("该手机号未注册");
        String code = s.newCode(mobile);
        System.out.println("[stub server] SMS code for " + mobile + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return StubServer.ok("验证码已发送", data);
    }

    /** {mobile, code, site_code} (a new mobile makes a new user) or {mobile, password, site_code}. */
    private Call.Reply memberLogin(Call c) {
        String mobile = mobile(c);
        JsonObject user = s.findUser("mobile", mobile);
        String password = c.str("password");
        boolean created = false;
        if (!password.isEmpty()) {
            if (user == null) throw fail("该手机号未注册");
            if (!password.equals(user.get("password").getAsString())) throw fail("手机号或密码错误");
        } else {
            String code = c.str("code");
            if (code.isEmpty()) throw fail("请输入验证码");
            if (!s.takeCode(mobile, code)) throw fail("验证码错误");
            if (user == null) {
                user = newUser(c, mobile, "");
                user.addProperty("mobile", mobile);
                user.addProperty("mobile_edit_time", StubServer.now());
                created = true;
            }
        }
        user.addProperty("login_type", "mobile");
        user.addProperty("is_first_login", created);
        JsonObject data = memberInfo(user);
        data.addProperty("token", s.issueToken(user.get("member_code").getAsString()));
        return StubServer.ok("登录成功", data);
    }

    /** {uid, type 1 QQ/2 WeChat/3 Weibo, member_nickname or member_name, head_pic, sex, site_code}: {member_info, token}. */
    private Call.Reply anotherLogin(Call c) {
        String field = platform(c);
        String uid = c.str("uid");
        JsonObject user = s.findUser(field, uid);
        boolean created = user == null;
        if (created) {
            String nickname = c.str("member_nickname").isEmpty() ? c.str("member_name") : c.str("member_nickname");
            user = newUser(c, "", nickname);
            user.addProperty("head_pic", c.str("head_pic"));
            String sex = c.str("sex");
            user.addProperty("sex", "1".equals(sex) || "2".equals(sex) ? sex : "");
            user.addProperty(field, uid);
            user.addProperty(field + "_edit_time", StubServer.now());
        }
        user.addProperty("login_type", field);
        user.addProperty("is_first_login", created);
        JsonObject data = new JsonObject();
        data.add("member_info", memberInfo(user));
        data.addProperty("token", s.issueToken(user.get("member_code").getAsString()));
        return StubServer.ok("登录成功", data);
    }

    /** The user field of the request's platform type (qq, wx or wb); needs a uid. */
    private static String platform(Call c) {
        int type = c.num("type", 0);
        if (type < 1 || type > 3) throw fail("登录类型不正确");
        if (c.str("uid").isEmpty()) throw fail("授权信息不完整");
        return PLATFORM[type];
    }

    private JsonObject newUser(Call c, String name, String nickname) {
        JsonArray users = s.list("users");
        int id = Math.max(1001, StubServer.nextId(users, "member_id"));
        JsonObject config = s.state.getAsJsonObject("point_config");
        JsonObject u = new JsonObject();
        u.addProperty("member_id", id);
        u.addProperty("member_code", "M" + id);
        u.addProperty("member_name", name.isEmpty() ? "用户" + id : name);
        u.addProperty("member_nickname", nickname);
        u.addProperty("member_real_name", "");
        u.addProperty("mobile", "");
        u.addProperty("password", "");
        u.addProperty("head_pic", "");
        u.addProperty("sex", "");
        u.addProperty("birthday", "");
        for (String f : PLATFORM) if (f != null) u.addProperty(f, "");
        u.addProperty("site_code", c.str("site_code").isEmpty() ? s.state.get("site_code").getAsString() : c.str("site_code"));
        u.addProperty("create_time", StubServer.now());
        u.addProperty("point", config.get("firstLoginSwitch").getAsBoolean() ? config.get("firstLogin").getAsInt() : 0);
        for (String f : new String[]{"sex", "birthday", "mobile", "wb", "wx", "qq"}) u.addProperty(f + "_edit_time", 0);
        u.add("sign_dates", new JsonArray());
        users.add(u);
        return u;
    }

    /** The user as the app reads it: TMUser fields plus the edit times, point, login_type and point_config. */
    private JsonObject memberInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        for (String key : PRIVATE) info.remove(key);
        info.add("point_config", s.state.get("point_config"));
        return info;
    }

    // ---------------------------------------------------------------- member data

    /**
     * Sets a profile field; the first time it is filled (edit time 0) the perfect-information points are
     * added when the switch is on.
     */
    private void setField(JsonObject user, String field, String value) {
        user.addProperty(field, value);
        JsonObject config = s.state.getAsJsonObject("point_config");
        if (user.get(field + "_edit_time").getAsLong() == 0 && config.get("perfectInformationSwitch").getAsBoolean()
                && config.has(field)) {
            user.addProperty("point", user.get("point").getAsInt() + config.get(field).getAsInt());
        }
        user.addProperty(field + "_edit_time", StubServer.now());
    }

    /** {member_code, site_code, and sex "1"/"2" | birthday "yyyy-MM-dd" | member_nickname}. */
    private Call.Reply updateMember(Call c) {
        JsonObject user = c.user();
        boolean any = false;
        if (c.params.has("member_nickname")) {
            if (c.str("member_nickname").isEmpty()) throw fail("昵称不能为空");
            user.addProperty("member_nickname", c.str("member_nickname"));
            any = true;
        }
        if (c.params.has("sex")) {
            String sex = c.str("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) throw fail("性别不正确");
            setField(user, "sex", sex);
            any = true;
        }
        if (c.params.has("birthday")) {
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(c.str("birthday"));
            } catch (DateTimeParseException e) {
                throw fail("生日格式不正确");
            }
            if (birthday.isAfter(LocalDate.now())) throw fail("生日不能晚于今天");
            setField(user, "birthday", birthday.toString());
            any = true;
        }
        if (!any) throw fail("没有要修改的资料");
        return StubServer.ok("修改成功", memberInfo(user));
    }

    /** {member_code, site_code, head_pic: "data:image/EXT;base64,..."}: stores the picture, data = [path]. */
    private Call.Reply changeHeadPic(Call c) throws IOException {
        JsonObject user = c.user();
        Matcher m = DATA_URI.matcher(c.str("head_pic"));
        if (!m.matches()) throw fail("请上传图片");
        String ext = m.group(1).toLowerCase(Locale.ROOT);
        if ("jpeg".equals(ext)) ext = "jpg";
        if (!ext.matches("png|jpg|gif|webp|bmp")) throw fail("图片格式不支持");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(m.group(2));
        } catch (IllegalArgumentException e) {
            throw fail("图片数据不正确");
        }
        if (bytes.length == 0) throw fail("图片数据不正确");
        String[] stored = s.uploadDir.list();
        String name = "avatar_" + user.get("member_code").getAsString().toLowerCase(Locale.ROOT) + "_"
                + (stored == null ? 1 : stored.length + 1) + "." + ext;
        Files.write(new File(s.uploadDir, name).toPath(), bytes);
        String path = "/uploads/" + name;
        user.addProperty("head_pic", path);
        JsonArray data = new JsonArray();
        data.add(path);
        return StubServer.ok("头像修改成功", data);
    }

    /** {mobile, site_code, code, member_code}: the code must be the last one sent to that mobile. */
    private Call.Reply changeMobile(Call c) {
        JsonObject user = c.user();
        String mobile = mobile(c);
        String code = c.str("code");
        if (code.isEmpty()) throw fail("请输入验证码");
        if (!s.codeMatches(mobile, code)) throw fail("验证码错误");
        JsonObject owner = s.findUser("mobile", mobile);
        if (owner != null && owner != user) throw fail("该手机号已被其他账号绑定");
        s.takeCode(mobile, code);
        setField(user, "mobile", mobile);
        return StubServer.ok("绑定成功", memberInfo(user));
    }

    private Call.Reply checkPass(Call c) {
        JsonObject user = c.user();
        String password = c.str("password");
        if (password.isEmpty()) throw fail("请输入密码");
        if (!password.equals(user.get("password").getAsString())) throw fail("密码错误");
        return StubServer.ok("密码正确", null);
    }

    /** {mobile, code}: checks the code without using it up. */
    private Call.Reply checkCode(Call c) {
        String mobile = mobile(c);
        String code = c.str("code");
        if (code.isEmpty()) throw fail("请输入验证码");
        if (!s.codeMatches(mobile, code)) throw fail("验证码错误");
        return StubServer.ok("验证成功", null);
    }

    /** {password, old_password} or {password, code} (the code sent to the user's mobile). */
    private Call.Reply updatePass(Call c) {
        JsonObject user = c.user();
        String password = c.str("password");
        if (password.isEmpty()) throw fail("请输入新密码");
        String old = c.str("old_password");
        String code = c.str("code");
        if (!old.isEmpty()) {
            if (!old.equals(user.get("password").getAsString())) throw fail("原密码错误");
        } else if (!code.isEmpty()) {
            if (!s.takeCode(user.get("mobile").getAsString(), code)) throw fail("验证码错误");
        } else {
            throw fail("请输入原密码或验证码");
        }
        user.addProperty("password", password);
        return StubServer.ok("密码修改成功", null);
    }

    /** {uid, type, member_nickname, head_pic, sex, member_code, site_code}. */
    private Call.Reply bindOther(Call c) {
        JsonObject user = c.user();
        String field = platform(c);
        String uid = c.str("uid");
        JsonObject owner = s.findUser(field, uid);
        if (owner != null && owner != user) throw fail("该账号已绑定其他用户");
        setField(user, field, uid);
        return StubServer.ok("绑定成功", memberInfo(user));
    }

    /** {type, member_code, site_code}. */
    private Call.Reply cancelBind(Call c) {
        JsonObject user = c.user();
        int type = c.num("type", 0);
        if (type < 1 || type > 3) throw fail("登录类型不正确");
        if (user.get(PLATFORM[type]).getAsString().isEmpty()) throw fail("未绑定该账号");
        user.addProperty(PLATFORM[type], "");
        return StubServer.ok("解绑成功", memberInfo(user));
    }

    // ---------------------------------------------------------------- sign-in points

    private static Set<String> signDates(JsonObject user) {
        Set<String> dates = new HashSet<>();
        if (user.has("sign_dates")) for (JsonElement e : user.getAsJsonArray("sign_dates")) dates.add(e.getAsString());
        return dates;
    }

    /** Days signed in a row, ending today, or yesterday when today is not signed yet. */
    private static int signNum(Set<String> dates) {
        LocalDate d = LocalDate.now();
        if (!dates.contains(d.toString())) d = d.minusDays(1);
        int n = 0;
        for (; dates.contains(d.toString()); d = d.minusDays(1)) n++;
        return n;
    }

    /** {today_is_sign, sign_num, sign_point, point, sign_switch, sign_dates}. */
    private JsonObject signInfo(JsonObject user) {
        Set<String> dates = signDates(user);
        JsonObject config = s.state.getAsJsonObject("point_config");
        JsonObject data = new JsonObject();
        data.addProperty("today_is_sign", dates.contains(LocalDate.now().toString()));
        data.addProperty("sign_num", signNum(dates));
        data.add("sign_point", config.get("sign"));
        data.add("point", user.get("point"));
        data.add("sign_switch", config.get("signSwitch"));
        data.add("sign_dates", user.has("sign_dates") ? user.get("sign_dates") : new JsonArray());
        return data;
    }

    /** Signs in for today: adds the sign points, counts the days in a row. */
    private Call.Reply memberPointSign(Call c) {
        JsonObject user = c.user();
        JsonObject config = s.state.getAsJsonObject("point_config");
        if (!config.get("signSwitch").getAsBoolean()) throw fail("签到功能未开启");
        String today = LocalDate.now().toString();
        if (signDates(user).contains(today)) throw fail("今天已经签到过了");
        if (!user.has("sign_dates")) user.add("sign_dates", new JsonArray());
        user.getAsJsonArray("sign_dates").add(today);
        int points = config.get("sign").getAsInt();
        user.addProperty("point", user.get("point").getAsInt() + points);
        return StubServer.ok("签到成功，获得" + points + "积分", signInfo(user));
    }

    // ---------------------------------------------------------------- stars, footprints

    /** An article (type 1) or video (type 2) of the seeded data, or null. */
    private JsonObject source(int type, int id) {
        if (type != 1 && type != 2) return null;
        for (JsonElement e : s.list(type == 1 ? "articles" : "videos")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A star or footprint as the lists show it: {id,type,source_id,title,intro,pic,extend (a JSON string),create_time}. */
    private JsonObject item(JsonObject stored) {
        JsonObject item = stored.deepCopy();
        item.remove("member_code");
        JsonObject src = source(stored.get("type").getAsInt(), stored.get("source_id").getAsInt());
        for (String key : new String[]{"title", "intro", "pic", "extend"}) {
            if (!item.has(key)) item.add(key, src != null && src.has(key) ? src.get(key) : new JsonPrimitive(""));
        }
        if (!item.get("extend").isJsonPrimitive()) item.addProperty("extend", StubServer.GSON.toJson(item.get("extend")));
        return item;
    }

    private List<JsonObject> mine(String listKey, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : StubServer.objects(s.list(listKey))) {
            if (o.get("member_code").getAsString().equals(user.get("member_code").getAsString())) out.add(o);
        }
        out.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return out;
    }

    private Call.Reply countStarAndFootprint(Call c) {
        JsonObject user = c.user();
        JsonObject data = new JsonObject();
        data.addProperty("starNum", mine("stars", user).size());
        data.addProperty("footprintNum", mine("footprints", user).size());
        return StubServer.ok("成功", data);
    }

    /** GET page, member_code, pagerows, type (1 article, 2 video; absent = both): {totla_page, list}. */
    private Call.Reply starList(Call c) {
        JsonObject user = c.user();
        int type = c.num("type", 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : mine("stars", user)) {
            if (type == 0 || o.get("type").getAsInt() == type) items.add(item(o));
        }
        return StubServer.ok("成功", StubServer.page(items, c, "totla_page"));
    }

    /**
     * The item a star or footprint names: {type 1|2, source_id} of a seeded article or video, or any
     * source_id with its own intro (and pic, extend).
     */
    private JsonObject newItem(Call c, JsonObject user, JsonArray into) {
        int type = c.num("type", 0);
        int id = c.num("source_id", 0);
        if (type != 1 && type != 2) throw fail("类型不正确");
        if (id <= 0) throw fail("缺少内容编号");
        if (source(type, id) == null && c.str("intro").isEmpty()) throw fail("内容不存在");
        JsonObject o = new JsonObject();
        o.addProperty("id", StubServer.nextId(into, "id"));
        o.add("member_code", user.get("member_code"));
        o.addProperty("type", type);
        o.addProperty("source_id", id);
        for (String key : new String[]{"title", "intro", "pic", "extend"}) {
            if (!c.str(key).isEmpty()) o.addProperty(key, c.str(key));
        }
        o.addProperty("create_time", StubServer.now());
        return o;
    }

    private JsonObject findMine(String listKey, JsonObject user, int type, int sourceId) {
        for (JsonObject o : mine(listKey, user)) {
            if (o.get("type").getAsInt() == type && o.get("source_id").getAsInt() == sourceId) return o;
        }
        return null;
    }

    /** {type, source_id[, intro, pic, extend, title]}. */
    private Call.Reply addStar(Call c) {
        JsonObject user = c.user();
        JsonArray stars = s.list("stars");
        JsonObject star = newItem(c, user, stars);
        if (findMine("stars", user, star.get("type").getAsInt(), star.get("source_id").getAsInt()) != null) {
            throw fail("已经收藏过了");
        }
        stars.add(star);
        return StubServer.ok("收藏成功", item(star));
    }

    /** {id} or {type, source_id}. */
    private Call.Reply deleteStar(Call c) {
        JsonObject user = c.user();
        JsonObject star = c.num("id", 0) > 0 ? s.findById("stars", c.num("id", 0))
                : findMine("stars", user, c.num("type", 0), c.num("source_id", 0));
        if (star == null || !star.get("member_code").equals(user.get("member_code"))) throw fail("收藏不存在");
        s.list("stars").remove(star);
        return StubServer.ok("取消收藏成功", null);
    }

    /**
     * GET page, member_code, pagerows, limit, type: the reading history, newest first, both kinds (the
     * screen marks each row by its type). {totla_page, list, time_list[{days, num}]}: the days of the
     * page's rows, each with the number of footprints that day.
     */
    private Call.Reply footprintList(Call c) {
        JsonObject user = c.user();
        List<JsonObject> all = mine("footprints", user);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : all) items.add(item(o));
        JsonObject data = StubServer.page(items, c, "totla_page");
        JsonArray timeList = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("list")) {
            String days = StubServer.day(e.getAsJsonObject().get("create_time").getAsLong());
            if (!seen.add(days)) continue;
            int num = 0;
            for (JsonObject o : all) if (days.equals(StubServer.day(o.get("create_time").getAsLong()))) num++;
            JsonObject day = new JsonObject();
            day.addProperty("days", days);
            day.addProperty("num", num);
            timeList.add(day);
        }
        data.add("time_list", timeList);
        return StubServer.ok("成功", data);
    }

    /** {type, source_id[, intro, pic, extend, title]}: reading an item again moves it to the top. */
    private Call.Reply addHistory(Call c) {
        JsonObject user = c.user();
        JsonArray footprints = s.list("footprints");
        JsonObject footprint = newItem(c, user, footprints);
        JsonObject old = findMine("footprints", user, footprint.get("type").getAsInt(), footprint.get("source_id").getAsInt());
        if (old != null) {
            old.add("create_time", footprint.get("create_time"));
            return StubServer.ok("成功", item(old));
        }
        footprints.add(footprint);
        return StubServer.ok("成功", item(footprint));
    }

    /** {id}: one footprint, or "all". */
    private Call.Reply deleteHistory(Call c) {
        JsonObject user = c.user();
        if ("all".equals(c.str("id"))) {
            for (JsonObject o : mine("footprints", user)) s.list("footprints").remove(o);
            return StubServer.ok("删除成功", null);
        }
        JsonObject footprint = s.findById("footprints", c.num("id", 0));
        if (footprint == null || !footprint.get("member_code").equals(user.get("member_code"))) throw fail("记录不存在");
        s.list("footprints").remove(footprint);
        return StubServer.ok("删除成功", null);
    }

    // ---------------------------------------------------------------- messages

    private static Set<Integer> ids(JsonObject user, String key) {
        Set<Integer> ids = new HashSet<>();
        if (user.has(key)) for (JsonElement e : user.getAsJsonArray(key)) ids.add(e.getAsInt());
        return ids;
    }

    /** The messages to everyone ("" member_code) and to this user, not deleted by the user. */
    private JsonObject myMessage(JsonObject user, int id) {
        JsonObject m = s.findById("messages", id);
        if (m == null || ids(user, "deleted_messages").contains(id)) return null;
        String to = m.get("member_code").getAsString();
        return to.isEmpty() || to.equals(user.get("member_code").getAsString()) ? m : null;
    }

    /** GET page, pagerows: {total_page, list[{id,title,content,url,push_time,is_read}]}, newest first. */
    private Call.Reply messageList(Call c) {
        JsonObject user = c.user();
        Set<Integer> read = ids(user, "read_messages");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : StubServer.objects(s.list("messages"))) {
            if (myMessage(user, m.get("id").getAsInt()) == null) continue;
            JsonObject item = m.deepCopy();
            item.remove("member_code");
            item.addProperty("is_read", read.contains(m.get("id").getAsInt()));
            items.add(item);
        }
        items.sort((a, b) -> b.get("push_time").getAsString().compareTo(a.get("push_time").getAsString()));
        return StubServer.ok("成功", StubServer.page(items, c, "total_page"));
    }

    private Call.Reply markMessage(Call c, String key, String done) {
        JsonObject user = c.user();
        int id = c.num("id", 0);
        if (myMessage(user, id) == null) throw fail("消息不存在");
        if (!user.has(key)) user.add(key, new JsonArray());
        if (!ids(user, key).contains(id)) user.getAsJsonArray(key).add(id);
        return StubServer.ok(done, null);
    }

    /** {id}. */
    private Call.Reply readPush(Call c) {
        return markMessage(c, "read_messages", "已读");
    }

    /** {id}. */
    private Call.Reply deletePush(Call c) {
        return markMessage(c, "deleted_messages", "删除成功");
    }

    // ---------------------------------------------------------------- comments

    private JsonObject commentView(JsonObject stored) {
        JsonObject v = stored.deepCopy();
        JsonObject author = s.findUser("member_code", stored.get("member_code").getAsString());
        String nickname = author == null ? "" : author.get("member_nickname").getAsString();
        v.addProperty("member_nickname", nickname.isEmpty() && author != null ? author.get("member_name").getAsString() : nickname);
        v.addProperty("head_pic", author == null ? "" : author.get("head_pic").getAsString());
        return v;
    }

    /** {type, source_id, content[, pid]}. */
    private Call.Reply addComment(Call c) {
        JsonObject user = c.user();
        int type = c.num("type", 0);
        int id = c.num("source_id", 0);
        if (type != 1 && type != 2) throw fail("类型不正确");
        if (id <= 0) throw fail("缺少内容编号");
        String content = c.str("content");
        if (content.isEmpty()) throw fail("评论内容不能为空");
        int pid = c.num("pid", 0);
        if (pid > 0 && s.findById("comments", pid) == null) throw fail("回复的评论不存在");
        JsonArray comments = s.list("comments");
        JsonObject o = new JsonObject();
        o.addProperty("id", StubServer.nextId(comments, "id"));
        o.add("member_code", user.get("member_code"));
        o.addProperty("type", type);
        o.addProperty("source_id", id);
        o.addProperty("content", content);
        o.addProperty("pid", pid);
        o.addProperty("create_time", StubServer.now());
        comments.add(o);
        return StubServer.ok("评论成功", commentView(o));
    }

    /** {id}: only one's own. */
    private Call.Reply deleteComment(Call c) {
        JsonObject user = c.user();
        JsonObject comment = s.findById("comments", c.num("id", 0));
        if (comment == null) throw fail("评论不存在");
        if (!comment.get("member_code").equals(user.get("member_code"))) throw fail("不能删除他人的评论");
        s.list("comments").remove(comment);
        return StubServer.ok("删除成功", null);
    }

    /** GET type, source_id, page, pagerows: an item's comments; with no source_id, the user's own. {total_page, list}. */
    private Call.Reply commentList(Call c) {
        int type = c.num("type", 0);
        int id = c.num("source_id", 0);
        String member = id > 0 ? null : c.user().get("member_code").getAsString();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : StubServer.objects(s.list("comments"))) {
            boolean match = member != null ? member.equals(o.get("member_code").getAsString())
                    : o.get("source_id").getAsInt() == id && (type == 0 || o.get("type").getAsInt() == type);
            if (match) items.add(commentView(o));
        }
        items.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return StubServer.ok("成功", StubServer.page(items, c, "total_page"));
    }
}
