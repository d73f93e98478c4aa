package com.kevin.crop;

import android.content.Intent;
import android.net.Uri;

// Stand-in for UCrop (com.kevin.crop): the intent extra keys of the crop screen's input and output, and
// getOutput, which reads the cropped image's Uri from the crop screen's result intent.
public class UCrop {
    public static final String EXTRA_INPUT_URI = "com.kevin.crop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
