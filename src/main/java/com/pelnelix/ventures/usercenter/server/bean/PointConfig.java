/*
 * Holds the points given for first login, for each filled-in profile attribute and for sign-in,
 * plus three on/off switches; MemberInfo.parsingMessage fills it with Gson from a reply's
 * point_config object, matching JSON keys to these field names as written.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * des:积分数据
 */

public class PointConfig {
    /**
     * Amounts default to 0 and switches to true; Gson keeps these defaults for any key the JSON
     * omits, since it builds the object through the implicit no-argument constructor.
     */
    private int firstLogin = 0;
    //完善属性积分
    private int sex = 0;
    private int birthday = 0;
    private int mobile = 0;
    private int wb = 0;
    private int wx = 0;
    private int qq = 0;

    //连续签到积分数值
    private int sign = 0;
    //积分开关
    private boolean firstLoginSwitch = true;
    /**
     * perfectInformationSwitch sits beside the sex, birthday, mobile, wb, wx and qq amounts, and
     * signSwitch beside sign, but nothing in this class links a switch to its amounts.
     */
    private boolean perfectInformationSwitch = true;
    private boolean signSwitch = true;
    public int getBirthday() {
        return birthday;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public int getMobile() {
        return mobile;
    }

    public int getQq() {
        return qq;
    }

    public int getSex() {
        return sex;
    }

    public int getSign() {
        return sign;
    }

    public int getWb() {
        return wb;
    }

    public int getWx() {
        return wx;
    }

    public boolean isPerfectInformationSwitch() {
        return perfectInformationSwitch;
    }

    public boolean isSignSwitch() {
        return signSwitch;
    }

    public boolean isFirstLoginSwitch() {
        return firstLoginSwitch;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setFirstLoginSwitch(boolean firstLoginSwitch) {
        this.firstLoginSwitch = firstLoginSwitch;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public void setPerfectInformationSwitch(boolean perfectInformationSwitch) {
        this.perfectInformationSwitch = perfectInformationSwitch;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setSignSwitch(boolean signSwitch) {
        this.signSwitch = signSwitch;
    }

    public void setWb(int wb) {
        this.wb = wb;
    }

    public void setWx(int wx) {
        this.wx = wx;
    }
}
