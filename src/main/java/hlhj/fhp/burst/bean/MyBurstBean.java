package hlhj.fhp.burst.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The signed-in member's own tips, one page. */
public class MyBurstBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** A tip as in the feed; iconName is the writer's avatar. */
    public static class DataBean implements Serializable {
        public int id;
        public String iconName;
        public String member_nickname;
        public String member_name;
        public String content;
        public int laud_num;
        public int is_laud;
        public String create_at;
        public int source_type;
        public List<String> source = new ArrayList<>();
        public String video_thumb;
        public List<CommentBean> comment = new ArrayList<>();

        /** The feed's comment, under this list's name. */
        public static class CommentBean extends BurstListBean.DataBean.ListBean.CommentBean {
        }
    }
}
