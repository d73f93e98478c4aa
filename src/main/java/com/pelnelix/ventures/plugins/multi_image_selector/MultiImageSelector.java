/*
 * Builds, through chained setters, the two flags that go into MultiImageSelectorActivity's start
 * intent, then launches it for a result. By default it allows multiple selection and shows the
 * camera.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks images through the system picker. The result (RESULT_OK) carries EXTRA_RESULT, an
 * ArrayList&lt;String&gt; of file paths.
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    private boolean single;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /**
     * The paths come back to the caller's onActivityResult under this requestCode.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
