/*
 * Runs the launch screen: when a base config is stored, it points the server base URL at the
 * configured domain and starts three requests. One saves the remote config file and theme color,
 * one fetches the start advert and one checks for a newer client. Only the start-advert response,
 * or the return from the login screen after a 501 code, starts the countdown. The countdown's end
 * or the skip click then opens the navigation screen unless a forced update is pending. Tapping
 * the advert image opens SplashWebActivity instead when a link was received, and network failures
 * end in a dialog offering Wi-Fi settings or exit.
 */
package com.pelnelix.ventures.simplenew;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.navigation.TopNavigationActivity;
import com.pelnelix.ventures.kanhujian.server.TMAppAjaxModel;
import com.pelnelix.ventures.kanhujian.server.impl.TMAppAjaxModelImpl;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.widget.CountDownProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 启动页
 */

public class SplashActivity extends TMActivity {


    /**
     * Countdown view whose zero tick moves on to navigation and whose click skips the wait; only
     * showCountDownProgressView starts it.
     */
    private CountDownProgressView mCountDownProgressView;
    /**
     * Picasso fills this view with the start advert, and clicking it opens the advert link when
     * one exists.
     */
    private ImageView mSecondLauncherIv;

    private boolean isTop = false;

    private static final String TAG = "LauncherActivity";

    /**
     * Filled from app_start_url in getStartConfig; while it is empty, tapping the advert image
     * does nothing.
     */
    private String launchAdvertisingLinksAndroid = "";
    /**
     * Title for the advert web page, replaced only when the response carries a non-null
     * app_start_title.
     */
    private String launchAdvertisingTitleAndroid = "示例应用";

    /**
     * Set by the config-file callback once it has run, whether or not parsing succeeded; the skip
     * click is ignored until then.
     */
    private Boolean isLoaded = false;

    /**
     * Preference key for the id of the last start advert, sent on the next launch and overwritten
     * with the id the server returns.
     */
    private static final String SPF_START_ID = "start_id";

    /**
     * Seconds, multiplied by 1000 for the countdown, so the default gives 3000 ms unless
     * show_duration overrides it.
     */
    private int advDuration = 3;//广告图片显示的时间
    /**
     * Download address from the update check; a later response without update_url leaves the
     * earlier value in place.
     */
    private String update_url="";
    /**
     * True once an offered update is marked forced; it blocks both automatic navigation and the
     * skip click, so the user stays on the update dialog.
     */
    private boolean isForce=false;
    /**
     * Local version code, compared with the server's version to decide whether an update exists.
     */
    private int version = 0;
    /**
     * Kept so onDestroy can dismiss the dialog and not leave its window attached after the
     * activity ends.
     */
    private AlertDialog updateDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Window features must be requested before the content view is set, which is why these two
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mCountDownProgressView=findViewById(R.id.countdownProgressView);

        mSecondLauncherIv=findViewById(R.id.second_launcher_iv);

        // Without a stored base config none of the three requests runs, and nothing in this class
        // then starts the countdown.
        TMBaseConfig config=TMSharedPUtil.getTMBaseConfig(this);


        if(null!=config) {

            // Relative image and link paths built in getStartConfig are prefixed with this domain.
            TMServerConfig.BASE_URL= config.getDomain();

            getConfig(config.getConfigFile());
            getStartConfig();
            checkClientUpdate();
        }

        mSecondLauncherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the countdown first keeps its zero tick from also launching a
                // navigation screen after the advert page opens.
                if(!launchAdvertisingLinksAndroid.isEmpty()){
                    mCountDownProgressView.stop();
                    Intent linksIntent =new Intent(SplashActivity.this,SplashWebActivity.class);
                    linksIntent.putExtra("launchAdvertisingLinksAndroid",launchAdvertisingLinksAndroid);
                    linksIntent.putExtra("launchAdvertisingTitleAndroid",launchAdvertisingTitleAndroid);
                    startActivity(linksIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(updateDialog!=null){
            updateDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 501 is the login screen opened after a 501 response. getStartConfig
        // returned without starting the countdown, so it starts here on return, whatever the
        // result code.
        if(requestCode==501){
            showCountDownProgressView();
        }
    }

    /**
     * Registers a listener that opens the top or bottom navigation screen and finishes when
     * progress reaches 0 and no forced update is pending. Runs the countdown for advDuration
     * seconds, so a show_duration of 5 gives 5000 ms.
     */
    private void showCountDownProgressView() {
        mCountDownProgressView.setProgressListener(new CountDownProgressView.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (progress == 0&&!isForce) {
                    if(isTop) {
                        startActivity(new Intent(SplashActivity.this, TopNavigationActivity.class));
                    }else{
                        startActivity(new Intent(SplashActivity.this, BottomNavigationActivity.class));
                    }
                    finish();
                }

            }
        });
        mCountDownProgressView.setTimeMillis(advDuration*1000);
        mCountDownProgressView.start();

        mCountDownProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping needs the config-file callback to have run, so config.json has been
                // written before the next screen opens; stop() keeps the progress listener from
                // navigating a second time.
                if (true == isLoaded&&!isForce) {
                    if(isTop) {
                        startActivity(new Intent(SplashActivity.this, TopNavigationActivity.class));
                    }else{
                        startActivity(new Intent(SplashActivity.this, BottomNavigationActivity.class));
                    }
                    mCountDownProgressView.stop();
                    finish();
                }
            }
        });
    }

    /**
     * Asks the server for the file named configFileUrl, passed as a JSON string with a file_name
     * key. Stores the raw response as config.json in private app storage.
     */
    private void getConfig(String configFileUrl) {

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("file_name",configFileUrl);

        TMAppAjaxModelImpl.getInstance(this).getConfig(jsonObject.toString(), new RxStringCallback(){
            @Override
            public void onNext(Object tag, String response) {

                // Any previous config.json is deleted so only this response's bytes remain.
                File file=new File(getFilesDir(), "config.json");

                if(file.exists()){
                    file.delete();
                }

                FileOutputStream fileOutputStream=null;

                try {
                    fileOutputStream=openFileOutput("config.json",Context.MODE_PRIVATE);
                    fileOutputStream.write(response.getBytes());

                    // The file is written before parsing, so a response without config.themeColor
                    // still replaces config.json; the missing key throws and is only logged. A
                    // themeColor of ff6600 is saved as #ff6600.
                    JsonObject configObj=new Gson().fromJson(response,JsonObject.class);
                    String themeColor="#"+configObj.getAsJsonObject("config").get("themeColor").getAsString();

                    TMSharedPUtil.saveTMThemeColor(SplashActivity.this,themeColor);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(fileOutputStream!=null){
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached after success and after any caught failure, so the skip click becomes
                // active either way.
                isLoaded = true;
            }


            @Override
            public void onError(Object tag, Throwable e) {
                // getStartConfig shows its own dialog on failure, so two failed requests stack two
                // dialogs.
                noNetWork();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });
    }

    /**
     * Fetches the start advert for the last stored id and, on code 200, fills the image, title,
     * link and duration fields before the countdown starts.
     */
    private void getStartConfig() {
        int start_id = TMSharedP.getInt(this, "tm_sp", SPF_START_ID);

        TMAppAjaxModelImpl.getInstance(this).getStartConfig(start_id, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {

                Log.d(TAG, "onNext: "+response);

                JsonObject jsonObject=new Gson().fromJson(response,JsonObject.class);
                if(jsonObject!=null&&jsonObject.has("code")){
                    int code=jsonObject.get("code").getAsInt();
                    if(200==code){

                        JsonObject dataObj=jsonObject.getAsJsonObject("data");

                        if(dataObj!=null&&dataObj.has("app_start_image")){
                            String launchAdvertisingImageAndroid = "";

                            // Width over height picks the image: above 0.58 prefers
                            // app_start_image_s, above 0.51 app_start_image_m, otherwise
                            // app_start_image. A 1080x1920 portrait screen gives 0.5625 and takes
                            // the m image. When a preferred key is missing or null, the next test
                            // is tried.
                            double ratio = getWHRatio();
                            if(ratio>0.58&&dataObj.has("app_start_image_s")&&!dataObj.get("app_start_image_s").isJsonNull()){
                                launchAdvertisingImageAndroid = dataObj.get("app_start_image_s").getAsString();
                            }
                            else if(ratio>0.51&&dataObj.has("app_start_image_m")&&!dataObj.get("app_start_image_m").isJsonNull()){
                                launchAdvertisingImageAndroid = dataObj.get("app_start_image_m").getAsString();
                            }else {
                                // The enclosing check already required app_start_image, so get
                                // cannot return null here.
                                if(!dataObj.get("app_start_image").isJsonNull()){
                                    launchAdvertisingImageAndroid =dataObj.get("app_start_image").getAsString();
                                }
                            }

                            // A relative path such as /a.png becomes BASE_URL followed by /a.png;
                            // an empty value stays empty, so no image is loaded.
                            if(!launchAdvertisingImageAndroid.startsWith("http")){
                                if(!TextUtils.isEmpty(launchAdvertisingImageAndroid)){
                                    launchAdvertisingImageAndroid = TMServerConfig.BASE_URL +launchAdvertisingImageAndroid;
                                }
                            }


                            if(dataObj.has("app_start_title")&&!dataObj.get("app_start_title").isJsonNull()){
                                launchAdvertisingTitleAndroid =dataObj.get("app_start_title").getAsString();
                            }

                            if(dataObj.has("app_start_url")&&!dataObj.get("app_start_url").isJsonNull()){
                                if(!TextUtils.isEmpty(dataObj.get("app_start_url").getAsString())){
                                    // An occurrence of http anywhere, not only as a prefix, makes
                                    // the link count as absolute; otherwise it is joined to the
                                    // base URL.
                                    if(dataObj.get("app_start_url").getAsString().indexOf("http")!=-1){
                                        launchAdvertisingLinksAndroid = dataObj.get("app_start_url").getAsString();
                                    }else{
                                        launchAdvertisingLinksAndroid = TMServerConfig.BASE_URL +dataObj.get("app_start_url").getAsString();//广告链接
                                    }
                                }
                            }

                            if(dataObj.has("show_duration")){
                                // Overrides the 3-second default for the countdown started below.
                                advDuration = dataObj.get("show_duration").getAsInt();
                            }

                            if(dataObj.has("id")) {
                                // Stored so the next launch sends this id to the server.
                                TMSharedP.putInt(SplashActivity.this, "tm_sp", SPF_START_ID, dataObj.get("id").getAsInt());
                            }

                            Log.d(TAG, "onNext:1 "+launchAdvertisingImageAndroid);
                            if(!TextUtils.isEmpty(launchAdvertisingImageAndroid)) {
                                Log.d(TAG, "onNext:2 "+launchAdvertisingImageAndroid);
                                //加载启动页广告
                                Picasso.with(SplashActivity.this).load(launchAdvertisingImageAndroid).into(mSecondLauncherIv);
                            }
                        }

                    }else if(501==code){
                        Toast.makeText(SplashActivity.this,"用户信息过期，请重新登录",Toast.LENGTH_LONG).show();
                        // The stored user is cleared before the user center opens, so the login
                        // starts from an empty session.
                        TMSharedPUtil.clearTMUser(SplashActivity.this);
                        // The countdown starts when the user comes back (onActivityResult).
                        startActivityForResult(new Intent(SplashActivity.this,UserCenterActivity.class),501);
                        return;
                    }
                    else{
                        // Any code other than 200 and 501 is expected to carry a msg string, shown
                        // as a toast before the countdown starts.
                        String msg = jsonObject.get("msg").getAsString();
                        Toast.makeText(SplashActivity.this,msg,Toast.LENGTH_LONG).show();
                    }

                    // The countdown, and with it both automatic navigation and the skip click,
                    // only starts once a response carrying "code" arrives. This includes the
                    // error-message branch; after a 501 it starts once the user is back.
                    showCountDownProgressView();
                }else {
                    // A response without code, or one that parses to nothing, only shows a toast,
                    // and the countdown never starts.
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
     * Sends the local version code and the platform name Android. A dialog appears only when code
     * is 200, data.version exceeds the local version and an update URL is known. Errors and
     * cancellations are ignored, which leaves navigation to the countdown.
     */
    private void checkClientUpdate(){

        TMAppAjaxModel ajax= TMAppAjaxModelImpl.getInstance(this);
        version = TMAndroid.getVersionCode(this);
        ajax.checkUpdateClient(version, "Android", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject json = new Gson().fromJson(response,JsonObject.class);
                if(json==null){
                    return;
                }
                if(!json.has("code")){
                    return;
                }
                int status = json.get("code").getAsInt();
                if(200==status){
                    if(json.has("data")){
                        JsonObject result = json.get("data").getAsJsonObject();
                        if(result.has("update_url")&&!result.get("update_url").isJsonNull()){
                            update_url= result.get("update_url").getAsString();
                        }
                        //当有新版本的时候才显示升级消息
                        if (result.has("version") && result.get("version").getAsInt() > version) {
                            if (!TextUtils.isEmpty(update_url)) {
                                // Any positive "is_force" value counts as a forced update; it only
                                // holds the user here when an update is offered.
                                if(result.has("is_force")){
                                    isForce=result.get("is_force").getAsInt()>0?true:false;
                                }
                                showUpdate();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });
    }

    /**
     * Builds a non-cancelable dialog offering network settings. Either button finishes the
     * activity, and No also ends the process.
     */
    private void noNetWork(){
        AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(this);
        wifiBuilder.setTitle("无可用网络").setMessage("网络好像有问题，现在去设置网络?");
        wifiBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog){
                finish();
            }
        });
        wifiBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                try{
                    Intent intent;
                    // From API 11 the Wi-Fi settings action is used, and older releases open the
                    // wireless settings component directly. A failure to start either is
                    // swallowed, so finish still runs.
                    if(android.os.Build.VERSION.SDK_INT>10){
                        intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    }else{
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivity(intent);
                }catch(Exception e){}
                finish();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                finish();
                //强制退出APP
                System.exit(0);
            }
        });
        wifiBuilder.setCancelable(false);
        wifiBuilder.show();
    }

    /**
     * A forced dialog cannot be dismissed, and both of its buttons leave the splash, either to
     * update_url in a viewer or by process exit. An optional dialog can be dismissed with No, and
     * the countdown then carries on because isForce stays false.
     */
    private void showUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        if(isForce){
            builder.setCancelable(false);
            builder.setMessage("需要更新才能使用本软件");
            builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    try {
                Intent intent = new Intent();
                        // checkClientUpdate calls showUpdate only with a non-empty update_url. A
                        // link no activity can handle is caught and logged, and the splash still
                        // finishes.
                        intent.setData(Uri.parse(update_url));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                finish();
            }
            }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                finish();
                    //强制退出APP
                    System.exit(0);
                }
            });
        }else{
            builder.setMessage("新版本更新");
            builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(update_url));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            });
        }
        updateDialog= builder.create();
        updateDialog.show();
    }

    /**
     * 获取屏幕宽高比
     * @return 屏幕的实际宽度和实际高度的比
     */
    private double getWHRatio(){
        // Pixel sizes follow the current orientation, so a landscape screen gives a ratio above 1
        // and takes the s image when present.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        return (double) width/(double) height;
    }

}
