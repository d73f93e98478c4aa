/*
 * Shows a full-screen splash that, when a base config is stored, points the server URL at its
 * domain and sends two requests: one saves a config file to private storage, the other supplies
 * the start image, title and ad link. A start reply with a code other than 501 starts a countdown
 * view. When the countdown ends it opens TopNavigationActivity or BottomNavigationActivity,
 * depending on isTop, and finishes this activity. Tapping the countdown skips ahead only after the
 * config file reply has arrived, and tapping the image opens SplashWebActivity when an ad link is
 * set. A request error shows a settings dialog, and each of its choices ends this activity.
 */
package com.pelnelix.ventures.kanhujian;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.kanhujian.server.impl.TMAppAjaxModelImpl;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.navigation.TopNavigationActivity;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.widget.CountDownProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashActivity extends TMActivity {

    private static final String TAG = "LauncherActivity";
    private CountDownProgressView mCountDownProgressView;
    private ImageView mSecondLauncherIv;
    /**
     * Picks the screen the splash hands off to: true for TopNavigationActivity, false for
     * BottomNavigationActivity.
     */
    private boolean isTop = false;
    /**
     * Ad page address; it stays empty unless the start reply has a non-empty app_start_url, and
     * while it is empty the image click does nothing.
     */
    private String launchAdvertisingLinksAndroid = "";
    /**
     * Title passed to the ad page; this default is kept when the start reply has no
     * app_start_title.
     */
    private String launchAdvertisingTitleAndroid = "茂县";
    /**
     * Becomes true once the config file reply has been handled; until then a tap on the countdown
     * is ignored.
     */
    private Boolean isLoaded=false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mCountDownProgressView = (CountDownProgressView) findViewById(R.id.countdownProgressView);
        mSecondLauncherIv = (ImageView) findViewById(R.id.second_launcher_iv);
        // Without a stored base config neither request is sent, so nothing in this method starts
        // the countdown.
        TMBaseConfig base = TMSharedPUtil.getTMBaseConfig(this);
        if(base!=null){
            // Set before both requests so that relative image and link paths in the start reply
            // are joined to this domain.
            TMServerConfig.BASE_URL =base.getDomain();
            getConfig(base.getConfigFile());
            getStartConfig();
        }

        mSecondLauncherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so the splash stays on the stack behind the
                // ad page.
                if(!launchAdvertisingLinksAndroid.isEmpty()){
                    mCountDownProgressView.stop();
                    Intent intent = new Intent(SplashActivity.this, SplashWebActivity.class);
                    intent.putExtra("launchAdvertisingLinksAndroid", launchAdvertisingLinksAndroid);
                    intent.putExtra("launchAdvertisingTitleAndroid", launchAdvertisingTitleAndroid);
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 501 is the request code used when the user center is opened for an expired login; the
        // countdown starts on return, whatever resultCode is.
        if (requestCode == 501) {
            showCountDownProgressView();
        }
    }

    public int getStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Each call sets new listeners and starts the countdown; both listeners open the next screen
     * and finish this activity.
     */
    private void showCountDownProgressView() {
        mCountDownProgressView.setProgressListener(new CountDownProgressView.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Zero marks the end of the countdown; the next screen opens and the splash
                // finishes, so pressing back does not return to it.
                if (progress == 0) {
                    if (isTop) {
                        startActivity(new Intent(SplashActivity.this, TopNavigationActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, BottomNavigationActivity.class));
                    }
                    SplashActivity.this.finish();
                }
            }
        });
        mCountDownProgressView.start();
        mCountDownProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //数据加载完毕
                if(true == isLoaded){
                    if (isTop) {
                        startActivity(new Intent(SplashActivity.this, TopNavigationActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, BottomNavigationActivity.class));
                    }
                    mCountDownProgressView.stop();
                    SplashActivity.this.finish();
                }

            }
        });
    }

    /**
     * Asks the server for the config file named configFile and stores the reply text as
     * config.json in the app's private files directory; any error goes to noNetWork.
     */
    private void getConfig(String configFile) {
        // The request body is a JSON object, e.g. {"file_name":"app.json"} for configFile
        // "app.json".
        JsonObject json = new JsonObject();
        json.addProperty("file_name", configFile);
        TMModelManager.getInstance(this).getConfig(json.toString(), new RxStringCallback() {

            @Override
            public void onNext(Object tag, String response) {
                // Any previous config.json is removed first; openFileOutput with MODE_PRIVATE
                // would also overwrite its content.
                File file = new File(getFilesDir(), "config.json");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    outputStream = openFileOutput("config.json", Context.MODE_PRIVATE);
                    // getBytes encodes the text with the platform default charset.
                    outputStream.write(response.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                isLoaded = true;

            }

            @Override
            public void onError(Object tag, Throwable e) {
                noNetWork();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });
    }

    /**
     * Reads the start image, title and ad link. The countdown starts only for a reply that parses
     * to JSON with a code, whatever that code is; after a 501, once the user is back from the user
     * center.
     */
    private void getStartConfig() {
        TMAppAjaxModelImpl.getInstance(this).getStartConfig(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: "+response);
                Gson gson = new Gson();
                // Gson gives null for an empty reply, which falls through to the error toast
                // below.
                JsonObject json = gson.fromJson(response, JsonObject.class);
                if (json != null && json.has("code")) {
                    int resultCode=json.get("code").getAsInt();
                    if(200==resultCode){
                        JsonObject dataObj = json.getAsJsonObject("data");
                        if (dataObj != null && dataObj.has("app_start_image")) {
                            String imageKey="app_start_image";
                            // Picks the image variant by width/height. A 1080x1920 screen gives
                            // 0.5625, which is over 0.51 but not over 0.58, so app_start_image_m
                            // is used if present. 720x1184 gives about 0.61 and uses
                            // app_start_image_s, while 1080x2340 gives about 0.46 and keeps
                            // app_start_image. A missing _s falls through to _m, then to the plain
                            // key.
                            double ratio = getWHRatio();
                            if (ratio > 0.58 && dataObj.has("app_start_image_s")) {
                                imageKey = "app_start_image_s";
                            } else if (ratio > 0.51 && dataObj.has("app_start_image_m")) {
                                imageKey = "app_start_image_m";
                            }
                            String start_image = dataObj.get(imageKey).getAsString();
                            // "http" also matches "https"; any other non-empty value is taken as
                            // a path on BASE_URL.
                            if (!start_image.isEmpty() && !start_image.startsWith("http")) {
                                start_image = TMServerConfig.BASE_URL + start_image;
                            }
                            if (dataObj.has("app_start_title")) {
                                launchAdvertisingTitleAndroid = dataObj.get("app_start_title").getAsString();
                            }
                            if (dataObj.has("app_start_url")) {
                                if (!TextUtils.isEmpty(dataObj.get("app_start_url").getAsString())) {
                                    // Unlike the image path, "http" anywhere in the value counts
                                    // as a full address; otherwise the value is appended to
                                    // BASE_URL, e.g. "/ad/1" becomes BASE_URL + "/ad/1".
                                    if (-1 != dataObj.get("app_start_url").getAsString().indexOf("http")) {
                                        launchAdvertisingLinksAndroid = dataObj.get("app_start_url").getAsString();
                                    } else {
                                        launchAdvertisingLinksAndroid = TMServerConfig.BASE_URL + dataObj.get("app_start_url").getAsString();
                                    }
                                }
                            }
                            Log.d(TAG, "onNext:1 "+start_image);
                            // An empty image value leaves the ImageView as it is.
                            if (!TextUtils.isEmpty(start_image)) {
                                Log.d(TAG, "onNext:2 "+start_image);
                                // Picasso loads the image asynchronously into the clickable ad
                                // view.
                                Picasso.with(SplashActivity.this).load(start_image).into(mSecondLauncherIv);
                            }
                        }
                    }
                    else if(501==resultCode){
                        // Code 501 clears the stored user and opens the user center; the countdown
                        // starts when the user comes back from it (onActivityResult).
                        Toast.makeText(SplashActivity.this,"用户信息过期，请重新登录",Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(SplashActivity.this);
                        startActivityForResult(new Intent(SplashActivity.this, UserCenterActivity.class), 501);
                        // Returning here keeps the countdown call below from running while the
                        // user center is open.
                        return;
                    }
                    else {
                        // Any other code shows the server's msg text and then still falls through
                        // to the countdown.
                        Toast.makeText(SplashActivity.this,json.get("msg").getAsString(),Toast.LENGTH_LONG).show();
                    }
                    showCountDownProgressView();
                } else {
                    // A reply with no JSON content or no code only shows a toast; no countdown
                    // starts.
                    Toast.makeText(SplashActivity.this,"网骆错误",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                noNetWork();
                Toast.makeText(SplashActivity.this,"网骆错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });

    }

    /**
     * Offers to open network settings; every choice finishes this activity.
     */
    private void noNetWork() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("无可用网络").setMessage("网络好像有问题，现在去设置网络?");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SplashActivity.this.finish();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Intent intent = null;

                    // From API level 11 the Wi-Fi settings action is used; older versions reach
                    // the wireless settings screen by its component name.
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        intent = new Intent("android.settings.WIFI_SETTINGS");
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivity(intent);

                } catch (Exception e) {
                }
                // Runs whether or not settings opened, since any exception above is ignored.
                SplashActivity.this.finish();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SplashActivity.this.finish();
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
            }
        });

        // Back presses and outside touches cannot cancel the dialog, so the cancel listener above
        // runs only if cancel() is called on it.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Width divided by height in pixels; a portrait screen gives a value below 1 and a landscape
     * screen a value above 1.
     */
    private double getWHRatio() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return (double) displayMetrics.widthPixels / (double) displayMetrics.heightPixels;
    }
    private void registerFeiLiu() {
    }
}
