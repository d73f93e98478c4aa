package com.pelnelix.ventures.usercenter.server.bean;

/**
 * One row of the star (collection) list.
 */
public class UcCollectionListData {

    /**
     * JSON text holding "androidInfo" {native, src, paramStr, wwwFolder}: what a tap opens.
     */
    private String extend;
    private String intro;
    private String pic;

    public String getExtend() {
        return extend;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic() {
        return pic;
    }
}
