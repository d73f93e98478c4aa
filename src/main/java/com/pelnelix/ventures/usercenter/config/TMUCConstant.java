package com.pelnelix.ventures.usercenter.config;

/**
 * Constants shared by the user-center screens.
 */
public class TMUCConstant {

    /**
     * Keys of the arguments handed to the user-center fragments.
     */
    public static class BundleParam {
        /**
         * boolean: true shows the back button of the user-center fragment, for a fragment hosted in
         * its own activity (UserCenterActivity).
         */
        public static final String SHOW_BACK_BUTTON = "show_back_button";
    }

    /**
     * Value of "state" sent with member/member/sendMsg: what the SMS code is asked for.
     */
    public static class ValidateCodeType {
        public static final int TYPE_LOGIN = 1;
        public static final int TYPE_PASSWORD = 3;
    }
}
