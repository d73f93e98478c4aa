package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

// Stand-in for ShareSDK's entry point: keeps one Platform per name. A platform whose dev info was
// set through setPlatformDevInfo counts as set up (installed); any other name gives a platform
// that is not.
public class ShareSDK {
    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<>();

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        getPlatform(name).setDevInfo(new HashMap<>(devInfo));
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The set-up platforms in the order they were set up (OnekeyShare offers these). */
    public static synchronized List<Platform> getPlatformList() {
        List<Platform> list = new ArrayList<>();
        for (Platform platform : platforms.values()) {
            if (platform.isClientValid()) {
                list.add(platform);
            }
        }
        return list;
    }
}
