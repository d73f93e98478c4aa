package hlhj.fhp.burst.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The feed: one page of tips and the banners. */
public class BurstListBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list = new ArrayList<>();
        public List<BannerBean> banner = new ArrayList<>();

        public static class BannerBean {
            public String banner_img;
        }

        /** A tip; comment holds its first comments, is_laud is 1 when the token's member likes it. */
        public static class ListBean implements Serializable {
            public int id;
            public String head_pic;
            public String member_nickname;
            public String member_name;
            public int laud_num;
            public int is_laud;
            public long create_at;
            public String content;
            public int source_type;
            public List<String> source = new ArrayList<>();
            public String video_thumb;
            public List<CommentBean> comment = new ArrayList<>();

            /** A comment on the tip (member_* empty, one_* its writer) or a reply (member_* answering one_*). */
            public static class CommentBean implements Serializable {
                public int id;
                public String member_nickname;
                public String member_name;
                public String one_member_name;
                public String one_member_nickname;
                public String content;
                public String one_content;
            }
        }
    }
}
