/*
 * Gson writes and reads this member to and from the stored settings by field name, so each field
 * name must match its key in the server's JSON. Setters exist only for the fields the app changes
 * locally. For example, saveTMToken calls setToken and then stores the whole member again.
 */
package com.pelnelix.ventures.bean;

/**
 * The signed-in member as the server sends it; token is the key for logged-in calls.
 */
public class TMUser {
    /**
     * Sent as the member id with the video like and star calls.
     */
    private int member_id;
    private String member_code;
    private String member_name;
    private String member_nickname;
    private String member_real_name;
    private String mobile;
    private String head_pic;
    private String sex;
    private String birthday;
    private String wx;
    private String wb;
    private String qq;
    private String site_code;
    /**
     * Read through getTMToken, which gives "" when this is null.
     */
    private String token;
    private long create_time;

    public int getMember_id() {
        return member_id;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_real_name() {
        return member_real_name;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWx() {
        return wx;
    }

    public String getWb() {
        return wb;
    }

    public String getQq() {
        return qq;
    }

    public String getSite_code() {
        return site_code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
