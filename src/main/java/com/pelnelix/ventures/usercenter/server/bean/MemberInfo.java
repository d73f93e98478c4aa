/*
 * Holds the member's profile edit times, point balance, login type, point rules and first-login
 * flag in one process-wide object, which parsingMessage fills from a server JSON reply.
 * getInstance creates the object on its first call and returns that same object afterwards, so
 * every caller reads and changes the same fields. parsingMessage overwrites only fields whose keys
 * carry a value, so values from an earlier reply stay for keys a later reply omits.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MemberInfo {

    /**
     * Set by getInstance on its first call; the private constructor means no other code outside
     * this class can create a second object.
     */
    private static MemberInfo instance;
    /**
     * Each edit time stays 0 until parsingMessage reads a non-null value for its key.
     */
    private long birthdayEditTime;
    private long mobileEditTime;
    private long qqEditTime;
    private long sexEditTime = 0;
    private long wbEditTime;
    private long wxEditTime;
    private int point = 0;
    private String loginType = "";
    /**
     * Stays null until a reply containing point_config is parsed, so callers of getPointConfig
     * must allow for null.
     */
    private PointConfig pointConfig = null;
    private boolean isFirstLogin = false;


    public static MemberInfo getInstance() {
        if (instance == null) {
            instance = new MemberInfo();
        }
        return instance;
    }
    private MemberInfo() {

    }

    public long getBirthdayEditTime() {
        return birthdayEditTime;
    }

    public long getMobileEditTime() {
        return mobileEditTime;
    }

    public long getQqEditTime() {
        return qqEditTime;
    }

    public long getSexEditTime() {
        return sexEditTime;
    }

    public long getWbEditTime() {
        return wbEditTime;
    }


    public long getWxEditTime() {
        return wxEditTime;
    }

    public int getPoint() {
        return point;
    }

    public String getLoginType() {
        return loginType;
    }

    public PointConfig getPointConfig() {
        return pointConfig;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setBirthdayEditTime(long birthdayEditTime) {
        this.birthdayEditTime = birthdayEditTime;
    }

    public void setMobileEditTime(long mobileEditTime) {
        this.mobileEditTime = mobileEditTime;
    }

    public void setQqEditTime(long qqEditTime) {
        this.qqEditTime = qqEditTime;
    }

    public void setWbEditTime(long wbEditTime) {
        this.wbEditTime = wbEditTime;
    }

    public void setWxEditTime(long wxEditTime) {
        this.wxEditTime = wxEditTime;
    }

    public void setSexEditTime(long sexEditTime) {
        this.sexEditTime = sexEditTime;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointConfig(PointConfig pointConfig) {
        this.pointConfig = pointConfig;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    /**
     * A null result changes nothing. The six *_edit_time keys are read with get(...).isJsonNull()
     * and no has() check, so each must be present, possibly as JSON null; an absent key makes get
     * return null and the call throws NullPointerException.
     */
    public void parsingMessage(JsonObject result) {
        if (result != null) {
            //最后编辑时间
            if (!result.get("sex_edit_time").isJsonNull()) {
                setSexEditTime(result.get("sex_edit_time").getAsLong());
            }
            if (!result.get("birthday_edit_time").isJsonNull()) {
                setBirthdayEditTime(result.get("birthday_edit_time").getAsLong());
            }
            if (!result.get("mobile_edit_time").isJsonNull()) {
                setMobileEditTime(result.get("mobile_edit_time").getAsLong());
            }
            if (!result.get("wb_edit_time").isJsonNull()) {
                setWbEditTime(result.get("wb_edit_time").getAsLong());
            }
            if (!result.get("wx_edit_time").isJsonNull()) {
                setWxEditTime(result.get("wx_edit_time").getAsLong());
            }
            if (!result.get("qq_edit_time").isJsonNull()) {
                setQqEditTime(result.get("qq_edit_time").getAsLong());
            }
            // has() is true even for a key whose value is JSON null, so a present point,
            // login_type or is_first_login key must hold a value of the expected type.
            if (result.has("point")) {
                setPoint(result.get("point").getAsInt());
            }
            if (result.has("login_type")) {
                setLoginType(result.get("login_type").getAsString());
            }
            if (result.has("point_config")) {
                // The nested object is turned back into text and parsed by Gson into a new
                // PointConfig that replaces any earlier one; {"sign":5}, for example, sets sign to
                // 5 and leaves the other amounts at 0 and every switch at true.
                setPointConfig( new Gson().fromJson(
                        result.get("point_config").getAsJsonObject().toString()
                        ,PointConfig.class)
                );
            }
            if (result.has("is_first_login")) {
                setFirstLogin(result.get("is_first_login").getAsBoolean());
            }

        }
    }


}
