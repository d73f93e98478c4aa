package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * The app shell's paths (kanhujian.server): the start config, shown in turn, and the update check.
 */
final class CoreApi {

    private CoreApi() {
    }

    static void register(StubServer s) throws IOException {
        s.seed("core.json");
        s.route("/member/Login/getStartConfig", c -> startConfig(s, c));
        s.route("/api/Appversion/checkUpdateClient", c -> checkUpdate(s, c));
    }

    /** The start config after the one last shown (start_id), by id, the first again after the last. */
    private static Call.Reply startConfig(StubServer s, Call c) {
        List<JsonObject> configs = StubServer.objects(s.list("core_start_configs"));
        if (configs.isEmpty()) return StubServer.envelope(404, "暂无启动页", null);
        configs.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        int last = c.num("start_id", 0);
        for (JsonObject config : configs) {
            if (config.get("id").getAsInt() > last) return StubServer.ok("成功", config);
        }
        return StubServer.ok("成功", configs.get(0));
    }

    /** The platform's latest release; the app compares its version with the one sent. */
    private static Call.Reply checkUpdate(StubServer s, Call c) {
        if (c.num("version", -1) < 0) return StubServer.envelope(400, "请指定版本号", null);
        JsonObject latest = null;
        for (JsonObject release : StubServer.objects(s.list("core_releases"))) {
            if (release.get("platform").getAsString().equalsIgnoreCase(c.str("platform"))
                    && (latest == null || release.get("version").getAsInt() > latest.get("version").getAsInt())) {
                latest = release;
            }
        }
        if (latest == null) return StubServer.envelope(404, "暂无版本", null);
        JsonObject data = latest.deepCopy();
        data.remove("platform");
        return StubServer.ok("成功", data);
    }
}
