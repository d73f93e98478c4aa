package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.APIResult;

/**
 * A reply {code, msg, data}.
 */
public class BaseRep<T> extends APIResult<T> {
}
