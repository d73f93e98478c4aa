package hlhj.fhp.burst.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/** What the camera took: type 120 a photo, 110 a video at path; the bitmap (not serialised) is its picture. */
public class TempBean implements Serializable {
    public static final int PHOTO = 120;
    public static final int VIDEO = 110;
    private final int type;
    private final String path;
    private final transient Bitmap bitmap;

    public TempBean(int type, String path, Bitmap bitmap) {
        this.type = type;
        this.path = path;
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
