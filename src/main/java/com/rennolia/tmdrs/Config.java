/*
 * Holds the app id, game id and app key as static string constants.
 */
package com.rennolia.tmdrs;

public class Config {
    // 应用的appId
    public static final String APP_ID = "YOUR_APP_ID";
    //微端游戏id
    public static final String CP_ID = "YOUR_CP_ID";
    // 应用的appKey
    public static final String APP_KEY = "YOUR_APP_KEY";
}
