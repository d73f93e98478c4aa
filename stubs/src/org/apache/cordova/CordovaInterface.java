package org.apache.cordova;

import android.app.Activity;
import android.content.Context;

// Stand-in for Apache Cordova's CordovaInterface: the screen that hosts the web view and its plug-ins.
public interface CordovaInterface {
    Activity getActivity();

    Context getContext();
}
