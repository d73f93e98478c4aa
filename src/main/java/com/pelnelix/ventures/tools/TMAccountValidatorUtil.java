package com.pelnelix.ventures.tools;

import java.util.regex.Pattern;

public class TMAccountValidatorUtil {
    /**
     * A mainland mobile number: 11 digits starting with 1 and 3-9.
     */
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }
}
