package cn.ingxin.chatkeyboard.lib.callback;

import cn.ingxin.emoticons.emoticons.Emoticon;

// Stand-in for the cn.ingxin chat keyboard's listener: an emoticon tapped, or an operation such as
// "DELETE_OPERATION".
public interface OnEmoticonClickListener {
    void onEmoticonClick(Emoticon emoticon, int page, int position);

    void onOperation(String type);
}
