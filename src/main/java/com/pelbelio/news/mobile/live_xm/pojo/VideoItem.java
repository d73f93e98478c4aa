/*
 * Carries one video's text, media addresses, counts and the member's like and star ids, filled
 * from JSON by field name and passed between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must list the eleven ints and then the eight strings in the same order. Getters
 * expose every field. Setters exist only for the comment count, the like count and the like and
 * star ids, the values a screen changes after the member acts.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video: its plate item and counts, and the signed-in member's like and star (like_id, star_id; 0 when none).
 */
public class VideoItem implements Parcelable {
    /**
     * id is what share counting sends to incNum as its id, while video_id is a separate value.
     */
    private int id;
    private int video_id;
    private int thumbs_up_num;
    private int default_thumbs_up_num;
    private int comment_num;
    /**
     * comment_num and comment_count are separate fields, and only comment_count has a setter.
     */
    private int comment_count;
    private int scan_num;
    private int default_scan_num;
    private int like_id;
    private int star_id;
    private int is_reprint;
    private String video_title;
    private String create_time;
    private String video_img;
    private String video_src;
    private String video_time;
    private String thumbnail;
    private String share_url;
    private String position;

    public VideoItem() {
    }

    /**
     * Reads in writeToParcel's order: the ints id through is_reprint, then the strings video_title
     * through position. A field added to one side but not the other shifts every later value.
     */
    protected VideoItem(Parcel in) {
        id = in.readInt();
        video_id = in.readInt();
        thumbs_up_num = in.readInt();
        default_thumbs_up_num = in.readInt();
        comment_num = in.readInt();
        comment_count = in.readInt();
        scan_num = in.readInt();
        default_scan_num = in.readInt();
        like_id = in.readInt();
        star_id = in.readInt();
        is_reprint = in.readInt();
        video_title = in.readString();
        create_time = in.readString();
        video_img = in.readString();
        video_src = in.readString();
        video_time = in.readString();
        thumbnail = in.readString();
        share_url = in.readString();
        position = in.readString();
    }

    /**
     * Strings may be null; Parcel.writeString keeps null and readString gives it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(video_id);
        dest.writeInt(thumbs_up_num);
        dest.writeInt(default_thumbs_up_num);
        dest.writeInt(comment_num);
        dest.writeInt(comment_count);
        dest.writeInt(scan_num);
        dest.writeInt(default_scan_num);
        dest.writeInt(like_id);
        dest.writeInt(star_id);
        dest.writeInt(is_reprint);
        dest.writeString(video_title);
        dest.writeString(create_time);
        dest.writeString(video_img);
        dest.writeString(video_src);
        dest.writeString(video_time);
        dest.writeString(thumbnail);
        dest.writeString(share_url);
        dest.writeString(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform calls this to rebuild items, e.g. the detail extra VideoListFragment puts in an
     * Intent.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public int getThumbs_up_num() {
        return thumbs_up_num;
    }

    public int getDefault_thumbs_up_num() {
        return default_thumbs_up_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getScan_num() {
        return scan_num;
    }

    public int getDefault_scan_num() {
        return default_scan_num;
    }

    public int getLike_id() {
        return like_id;
    }

    public int getStar_id() {
        return star_id;
    }

    public int getIs_reprint() {
        return is_reprint;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getVideo_img() {
        return video_img;
    }

    public String getVideo_src() {
        return video_src;
    }

    public String getVideo_time() {
        return video_time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getPosition() {
        return position;
    }

    /**
     * These setters change only this in-memory copy; nothing is sent to the server from here.
     */
    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setThumbs_up_num(int thumbs_up_num) {
        this.thumbs_up_num = thumbs_up_num;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }
}
