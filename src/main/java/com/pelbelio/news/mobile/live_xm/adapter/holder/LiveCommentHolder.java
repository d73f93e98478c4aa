/*
 * Holds the user name and comment text views of one live comment row, looked up once when the row
 * is created.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

public class LiveCommentHolder extends RecyclerView.ViewHolder {

    public TextView mUserNameTv,mCommentTv;

    public LiveCommentHolder(View itemView) {
        super(itemView);
        mUserNameTv = itemView.findViewById(R.id.user_name_tv);
        mCommentTv = itemView.findViewById(R.id.commit_tv);
    }
}
