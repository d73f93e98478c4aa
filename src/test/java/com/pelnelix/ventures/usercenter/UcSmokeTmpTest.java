package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.kevin.crop.UCrop;
import com.pelnelix.ventures.AppTestBase;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UcSmokeTmpTest extends AppTestBase {

    @Test
    public void loginSignCropEtc() throws Exception {
        // login by code via implicit action
        Intent li = new Intent(app.getPackageName() + ".usercenter.login");
        assertEquals(LoginByValidateCodeActivity.class, activityClass(li));
        Intent uc = new Intent(app.getPackageName() + ".usercenter.UCMain");
        assertEquals(UserCenterActivity.class, activityClass(uc));

        LoginByValidateCodeActivity login = launch(LoginByValidateCodeActivity.class);
        idle();
        ((EditText) login.findViewById(R.id.mobile_et)).setText("13800000001");
        login.findViewById(R.id.validate_code_btn).performClick();
        waitFor("code", () -> server.lastCode("13800000001") != null);
        waitFor("countdown", () -> ((TextView) login.findViewById(R.id.validate_code_btn)).getText().toString().endsWith("s"));
        System.out.println("BTN " + ((TextView) login.findViewById(R.id.validate_code_btn)).getText());
        ((EditText) login.findViewById(R.id.validate_code_et)).setText(server.lastCode("13800000001"));
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> login.isFinishing());
        assertEquals("M1001", TMSharedPUtil.getTMUser(app).getMember_code());
        System.out.println("TOKEN " + TMSharedPUtil.getTMToken(app));

        UserCenterActivity center = launch(UserCenterActivity.class);
        waitFor("center", () -> texts(center.getWindow().getDecorView()).contains("湖边人"));
        Thread.sleep(500); idle();
        System.out.println("CENTER\n" + texts(center.getWindow().getDecorView()));

        MemberSignInActivity sign = launch(MemberSignInActivity.class);
        waitFor("sign state", () -> texts(sign.getWindow().getDecorView()).contains("签到"));
        Thread.sleep(500); idle();
        System.out.println("SIGN\n" + texts(sign.getWindow().getDecorView()));
        sign.findViewById(R.id.sign_btn).performClick();
        waitFor("signed", () -> MemberPointSign.getMemberPointSign().isTodayIsSign());
        idle();
        System.out.println("SIGNED\n" + texts(sign.getWindow().getDecorView()) + " toast=" + toast());
        Thread.sleep(500); idle();
        System.out.println("CENTER2\n" + texts(center.getWindow().getDecorView()));

        // crop
        File f = new File(app.getCacheDir(), "in.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        Intent ci = new Intent(app, UCCropActivity.class).putExtra(UCrop.EXTRA_INPUT_URI, Uri.parse("file://" + f.getPath()));
        UCCropActivity crop = launch(UCCropActivity.class, ci);
        crop.findViewById(R.id.uc_crop_confirm).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri out = UCrop.getOutput(shadowOf(crop).getResultIntent());
        System.out.println("CROP " + out + " " + new File(out.getPath()).length());
        android.graphics.BitmapFactory.Options op = new android.graphics.BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(out.getPath())) { android.graphics.BitmapFactory.decodeStream(in, null, op); }
        assertEquals(100, op.outWidth); assertEquals(100, op.outHeight);

        // password
        ModifyPasswordMobileActivity pw = launch(ModifyPasswordMobileActivity.class);
        idle();
        pw.findViewById(R.id.validate_code_btn).performClick();
        String old = server.lastCode("13800000001");
        waitFor("pw code", () -> server.lastCode("13800000001") != null && !server.lastCode("13800000001").equals(old));
        ((EditText) pw.findViewById(R.id.validate_code_et)).setText(server.lastCode("13800000001"));
        ((EditText) pw.findViewById(R.id.password_et)).setText("abcdef");
        pw.findViewById(R.id.modify_password_btn).performClick();
        waitFor("pw", () -> pw.isFinishing());
        System.out.println("PW toast=" + toast());

        // login by password
        LoginByPassWordActivity lp = launch(LoginByPassWordActivity.class);
        idle();
        ((EditText) lp.findViewById(R.id.mobile_et)).setText("13800000001");
        ((EditText) lp.findViewById(R.id.password_et)).setText("abcdef");
        lp.findViewById(R.id.login_btn).performClick();
        waitFor("pwlogin", () -> lp.isFinishing());

        com.pelnelix.ventures.usercenter.view.PcAboutActivity about = launch(com.pelnelix.ventures.usercenter.view.PcAboutActivity.class);
        System.out.println("ABOUT\n" + texts(about.getWindow().getDecorView()));
        about.findViewById(R.id.privacy_rl).performClick();
        Activity priv = follow(about);
        waitFor("privacy", () -> ((TextView) priv.findViewById(R.id.title_tv)).getText().length() > 0);
        System.out.println("PRIV " + ((TextView) priv.findViewById(R.id.title_tv)).getText());

        com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity three = launch(com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity.class);
        System.out.println("THREE\n" + texts(three.getWindow().getDecorView()));

        UserCenterAdvActivity adv = launch(UserCenterAdvActivity.class, new Intent(app, UserCenterAdvActivity.class).putExtra("launchAdvertisingLinksAndroid", "/h5/detail?id=1").putExtra("launchAdvertisingTitleAndroid", " "));
        adv.findViewById(R.id.back_rl).performClick();
        assertTrue(adv.isFinishing());

        ModifyNickNameActivity nn = launch(ModifyNickNameActivity.class);
        ((EditText) nn.findViewById(R.id.nick_name_et)).setText("新名字");
        nn.findViewById(R.id.modify_nick_name_btn).performClick();
        waitFor("nick", () -> nn.isFinishing());
        assertEquals("新名字", TMSharedPUtil.getTMUser(app).getMember_nickname());
    }
}
