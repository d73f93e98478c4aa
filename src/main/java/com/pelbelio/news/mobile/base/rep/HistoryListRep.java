package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.History;

import java.util.List;

/**
 * A page of the member's lives: {code, msg, data: {page, data: [History]}}.
 */
public class HistoryListRep extends BaseRep<HistoryListRep.Page> {

    public static class Page {
        private int page;
        private List<History> data;

        public List<History> getData() {
            return data;
        }
    }
}
