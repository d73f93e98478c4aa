package hlhj.fhp.burst.bean;

import java.util.ArrayList;
import java.util.List;

/** A tip's comments, newest first; p_comment is the comment that a reply answers. */
public class DetailBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<CommentBean> comment = new ArrayList<>();

        public static class CommentBean {
            public int id;
            public String head_pic;
            public String member_nickname;
            public String member_name;
            public String content;
            public String create_at;
            public PComment p_comment;

            public static class PComment {
                public String user_nickname;
                public String content;
            }
        }
    }
}
