package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ingxin.emoticions.xlh.XlhResolverFactory;
import cn.ingxin.emoticons.def.DefResolverFactory;
import cn.ingxin.emoticons.emoticons.XEmoticon;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.holder.LiveCommentHolder;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelnelix.ventures.plugins.imagepicker.compresshelper.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentHolder> {
    private List<LiveCommentRes.Comment> mList;
    private Activity activity;
    /**
     * Built once in the constructor and reused on every bind, with the Xlh resolver added before
     * the default one.
     */
    private final XEmoticon xEmoticon;


    public LiveCommentAdapter(List<LiveCommentRes.Comment> list, Activity activity) {
        mList = list;
        this.activity = activity;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    @Override
    public LiveCommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.live_comment_item_layout, viewGroup, false);
        return new LiveCommentHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LiveCommentHolder holder, int position) {
        LiveCommentRes.Comment bean = mList.get(position);
        xEmoticon.displayEmoticon(holder.mCommentTv, bean.content);
        // An empty username falls back to "用户:" with an ASCII colon; otherwise double quotes are
        // stripped and a full-width colon is added, so "\"abc\"" becomes "abc：".
        holder.mUserNameTv.setText(StringUtil.isEmpty(bean.username) ? "用户:" : bean.username.replace("\"", "") + "：");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static String unicodeToString(String str) {
        // Group 1 is the whole escape, a backslash, u and 2 to 4 hex digits, and group 2 is just
        // the digits, which are matched greedily up to four.
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

}
