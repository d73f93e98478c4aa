package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;

/**
 * The user center as a screen of its own (opened after a 501, or through the action
 * <package>.usercenter.UCMain): hosts UserCenterNew2Fragment with its back button shown.
 */
public class UserCenterActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);
            Fragment fragment = UserCenterNew2Fragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.uc_fragment_container, fragment).commit();
        }
    }
}
