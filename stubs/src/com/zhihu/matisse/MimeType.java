package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for Matisse's media types (see Matisse): the system picker's type for each. */
public enum MimeType {
    IMAGE("image/*"), VIDEO("video/*");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
