/*
 * Hosts the Egret native runtime full screen and keeps a cover view on top of it until the script
 * sends the init command. onCreate configures and initializes the runtime, then adds its root
 * layout and the cover. The "sendToNative" interface parses each message's cmd; for init it echoes
 * the message back with the native flag and posts 888, which hides the cover. The back key and
 * handler message 2 open an exit dialog whose confirm stops the game and calls
 * AppUtil.exitGameProcess. Pause and resume are forwarded to the runtime and to MobclickAgent.
 */
package com.rennolia.tmdrs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";

    private EgretNativeAndroid nativeAndroid;

    private final String preloadPath = "/sdcard/wsl666/";
    private int gameTime = 0;
    private long startTime = System.currentTimeMillis();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate, so it also appears when this instance finishes right away
        // below.
        Toast toast = Toast.makeText(this, "感谢您一直以来的支持与陪伴，更多精品游戏，尽在7723游戏盒", Toast.LENGTH_LONG);
        // 改变toast显示
        TextView textView = toast.getView().findViewById(Resources.getSystem().
                getIdentifier("message", "id", "android"));
        textView.setGravity(Gravity.CENTER);
        toast.show();

        super.onCreate(savedInstanceState);

        Log.i(TAG, "--onCreate");
        Intent intent = getIntent();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }
        // Window features must be requested before any content is added, so this precedes both
        // addContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nativeAndroid = new EgretNativeAndroid(this);
        // On this return nativeAndroid exists but is uninitialized, and no content view is added.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // ------------- 可选设置接口 -----------
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // LaunchActivity supplies its download root through this extra; without it the field
        // default applies.
        nativeAndroid.config.preloadPath = intent.hasExtra("preloadPath") ? intent.getStringExtra("preloadPath") : preloadPath;
        // ------------- 可选设置接口 -----------

        setExternalInterfaces();


        // On failure the window keeps no game view, and the cover is never added.
        if (!nativeAndroid.initialize("http://game.com/game/index.html")) {
            Log.d(TAG, "============ initializeerro");
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The runtime layout goes in first so the cover added next is drawn above it.
        addContentView(nativeAndroid.getRootFrameLayout(), layoutParams);

        toAddCover();
    }

    private View bgView;

    private void toAddCover() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Inflated with a null parent and added as a separate content view. Handler message 888
        // later hides it.
        bgView = getLayoutInflater().inflate(R.layout.yxzg_view, null);
        bgView.setAlpha(1f);

        addContentView(bgView, layoutParams);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 向JS发送消息
     */
    public void sendMsgToJS(JSONObject info) {
        // Drops the message when the runtime was never created or info is null.
        if (nativeAndroid != null && info != null) {
            nativeAndroid.callExternalInterface("sendToJS", info.toString());
        }
    }

    private void setExternalInterfaces() {
        // UI work from this callback goes through mMainHandler, which is bound to the thread that
        // created the activity.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject info = new JSONObject(message);
                    // A message without an integer "cmd" throws JSONException, which the outer
                    // catch drops; unknown commands fall through the switch.
                    int cmd = info.getInt(Const.CMD);
                    switch (cmd) {
                        case Const.NATIVE_CMD_INIT:
                            try {
                                // The reply is the received JSON with "native":1 added, sent back
                                // through "sendToJS".
                                info.put(Const.KEY_IS_NATIVE, 1);
                                nativeAndroid.callExternalInterface("sendToJS", info.toString());
                                // 888 is the handler code that hides the cover view.
                                mMainHandler.sendEmptyMessage(888);
                            } catch (JSONException e) {
                            }

                            break;
                        case Const.NATIVE_CMD_HIDE_COVER:
                            break;
                        case Const.NATIVE_CMD_VIBRATE:
                            mMainHandler.sendEmptyMessage(4);
                            break;

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    private void toExit(String msg) {
        // Confirm stops the runtime first, then ends the app's processes; cancel only closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).
                setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                nativeAndroid.exitGame();
                                AppUtil.exitGameProcess(MainActivity.this);
                            }
                        }).setNegativeButton("取消", null).show();
    }

    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;

                case 2:
                    // Expects msg.obj to hold the dialog text; a null obj throws here.
                    toExit(msg.obj.toString());
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 888:
                    // GONE removes the cover from layout and drawing but keeps it attached.
                    bgView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键，弹出退出游戏提示
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toExit("确定退出游戏？");
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Requires nativeAndroid from onCreate. Every early return after the brought-to-front
        // check happens after it is created.
        nativeAndroid.pause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
