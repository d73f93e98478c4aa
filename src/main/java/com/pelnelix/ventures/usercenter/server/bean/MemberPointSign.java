package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonObject;

/**
 * Process-wide holder of the member's sign-in state, filled from the data of
 * /member/Member/getMemberPointSign: {"today_is_sign": bool, "sign_num": int}.
 */
public class MemberPointSign {

    private static MemberPointSign instance;
    /**
     * True when the member has already signed in today.
     */
    private boolean todayIsSign = false;
    /**
     * Days signed in a row.
     */
    private int signNum = 0;

    public static MemberPointSign getMemberPointSign() {
        if (instance == null) {
            instance = new MemberPointSign();
        }
        return instance;
    }

    private MemberPointSign() {
    }

    public boolean isTodayIsSign() {
        return todayIsSign;
    }

    public int getSignNum() {
        return signNum;
    }

    /**
     * A null data changes nothing; a missing or null key keeps the earlier value.
     */
    public void setMessage(JsonObject data) {
        if (data != null) {
            if (data.has("today_is_sign") && !data.get("today_is_sign").isJsonNull()) {
                todayIsSign = data.get("today_is_sign").getAsBoolean();
            }
            if (data.has("sign_num") && !data.get("sign_num").isJsonNull()) {
                signNum = data.get("sign_num").getAsInt();
            }
        }
    }
}
