package com.pelbelio.news.mobile.base.rep;

/**
 * {ret}: whether the member may create lives.
 */
public class PermissonRep {
    private boolean ret;

    public boolean isRet() {
        return ret;
    }
}
