/*
 * Keys and integer command codes for the JSON messages exchanged with the game script, plus ad and
 * app identifier strings. A message carries its command number under "cmd". The NATIVE_ and CMD_
 * codes share one integer range, so a new code must not reuse any value here.
 */
package com.rennolia.tmdrs;

public class Const {
    //参数
    public static final String CMD = "cmd";
    public static final String FLAG = "flag";
    /**
     * MainActivity adds this key with value 1 when echoing the init message back to the script.
     */
    public static final String KEY_IS_NATIVE = "native";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String GAME_TIME = "game_time";
    /**
     * String flags, distinct from the integer 1 written under the native key.
     */
    public static final String FLAG_TRUE = "1";
    public static final String FLAG_FALSE = "0";

    //native cmd
    public static final int NATIVE_CMD_INIT = 1;

    public static final int NATIVE_CMD_HIDE_COVER = 2;

    public static final int NATIVE_CMD_VIBRATE = 4;

    public static final int NATIVE_CMD_SHOW_MORE = 5;

    //cmd
    public static final int CMD_SHOW_VIEDO = 6;

    public static final int CMD_SHOW_INTERSTITIAL = 7;

    public static final int CMD_CLOSE_VIEDO = 8;

    public static final int CMD_CLOSE_INTERSTITIAL = 9;

    public static final int CMD_SHOW_BANNER = 10;

    public static final int CMD_HIDE_BANNER = 11;


    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SPLASH_ID = "YOUR_SPLASH_ID";
    public static final String BANNER_ID = "YOUR_BANNER_ID";
    public static final String REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";
    public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_ID";

}
