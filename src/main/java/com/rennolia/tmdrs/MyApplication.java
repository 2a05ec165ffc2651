/*
 * Starts analytics when the app starts and tracks whether any of the app's activities is visible.
 * A lifecycle callback counts started minus stopped activities. Reaching zero marks the app as
 * background, and the next start bringing the count to 1 marks it foreground again and flags that
 * start as a switch. A static instance and two getters expose this state.
 */
package com.rennolia.tmdrs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    private static final String TAG = "PayDemoApplication";
    private static MyApplication mApp;
    private AppActivityLifecycleCallbacks appActivityLifecycleCallbacks;
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        mApp=this;
//        umeng
       UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null,UMConfigure.DEVICE_TYPE_PHONE,null);


        appActivityLifecycleCallbacks = new AppActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(appActivityLifecycleCallbacks);

    }

    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose PID matches this process, or null if none does.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private class AppActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Starts true, so the first start takes the count from 0 to 1 without setting the switch
         * flag.
         */
        private boolean mIsForceground = true;
        private boolean mIsProgressSwitch = false;
        private int mCounter = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.d(TAG, "================onActivityCreated " + activity.getComponentName().getClassName());
            if (activity instanceof MainActivity) {

            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++mCounter;
            Boolean temp =  mIsForceground;
            // Example: the last activity stopped (count 0, flag false), then one starts. The count
            // becomes 1, the app returns to foreground and the switch flag is set; any other start
            // clears it.
            if (!mIsForceground && mCounter == 1){
                mIsForceground = true;
                mIsProgressSwitch = true;
            }else {
                mIsProgressSwitch = false;
            }
            Log.d(TAG, "================onActivityStarted " + activity.getComponentName().getClassName()+" "+mCounter+"  "+mIsForceground+"  "+temp);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "================ onActivityResumed " + activity.getComponentName().getClassName()+" "+mIsForceground);

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "================onActivityPaused"+activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --mCounter;
            // Moving to another activity starts the new one before stopping the old, so only
            // leaving every activity brings the count to 0.
            if (mIsForceground && mCounter == 0){
                mIsForceground = false;
            }
            Log.d(TAG, "================onActivityStopped " + activity.getComponentName().getClassName()+" "+mCounter+"  "+mIsForceground);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public boolean isForceground() {
        // Reads the callback's state directly; valid only after onCreate has created and
        // registered it.
        return appActivityLifecycleCallbacks.mIsForceground;
    }

    public boolean isProgressSwitch(){
        return appActivityLifecycleCallbacks.mIsProgressSwitch;
    }
    public static MyApplication getInstance(){
        return mApp;
    }

}
