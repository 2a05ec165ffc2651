/*
 * Helpers that find and end this app's processes using the ActivityManager list of running app
 * processes. One private lookup returns an iterator over that list, or null when the list is null
 * or empty. The name, game-PID and plugin-PID searches each walk that iterator, matching either
 * the current PID or a name built from the package name. exitGameProcess finishes the given
 * activity if it is one, kills each process named exactly as the package, then exits the JVM.
 * exitSdkPluginProcess kills only the process named package plus the plugin suffix.
 */
package com.rennolia.tmdrs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppUtil {
    /**
     * Returned when no plugin process matches; callers skip killing for this value.
     */
    private static final int PID_INVALID = 0;
    /**
     * Appended to the package name to form the plugin process name, giving the package name
     * followed by ":gcsdk".
     */
    private static final String SDK_PLUGIN_PROCESS_NAME_POSTFIX = ":gcsdk";

    /**
     *  根据PID获取当前进程的名字，一般就是当前app的包名
     *
     *  @return 返回进程的名字
     */
    public static String getCurrentProcessName(Context context) {
        // Stays null when the process list is empty or no entry has this PID.
        String currentProcName = null;
        Iterator<ActivityManager.RunningAppProcessInfo> procInfoIterator = getRunningAppProcessInfos(context);
        if (procInfoIterator != null) {
            while (procInfoIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfoIterator.next();
                if (procInfo.pid == android.os.Process.myPid()) {
                    currentProcName = procInfo.processName;
                    break;
                }
            }
        }
        return currentProcName;
    }

    /**
     * 通过反射，获取该进程的父进程的PID
     *
     * @param pid 进程的PID
     * @return 返回父进程的pid，失败时返回-1
     */
    public static int getPPid(int pid){
        int ppid = -1;
        try {
            // Looked up by reflection. Any failure, such as a missing method, a denied call or a
            // non-Integer result, is caught, so the result stays -1.
            Method method = android.os.Process.class.getDeclaredMethod("getParentPid", int.class);
            ppid = (Integer) method.invoke(null, pid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ppid;
    }

    /**
     * 获取游戏进程id，关闭activity；关闭所有游戏进程；游戏正常退出时调用
     *
     */
    public static void exitGameProcess(Context context)
    {
        try
        {
            List<Integer> ids = getGameProcessId(context);
            Activity act = null;
            if(context instanceof Activity)
            {
                act = (Activity)context;
            }

            if(act != null)
            {
                if(!act.isFinishing())
                {
                    act.finish();
                }
            }

            // Only exact package-name matches are collected, so the plugin process with its suffix
            // is not killed here.
            for (Integer id : ids) {
                if(id != PID_INVALID) {
                    android.os.Process.killProcess(id);
                }
            }

            // Runs after the kills so this process ends even if its name did not match. Any
            // exception in the whole sequence is swallowed.
            System.exit(0);
        }
        catch (Exception ex)
        {

        }
    }

    public static int dip2px(Context context, final float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dip at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }


    //获取所有游戏进程id
    private static List<Integer> getGameProcessId(Context context)
    {
        List<Integer> pids = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> procInfoIterator = getRunningAppProcessInfos(context);
        if (procInfoIterator != null) {
            String pkgName = context.getPackageName();
            while (procInfoIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfoIterator.next();
                if (procInfo.processName.equals(pkgName)) {
                    pids.add(procInfo.pid);
                }
            }
        }
        return pids;
    }

    /**
     * 关闭sdk插件进程
     *
     */
    public static void exitSdkPluginProcess(Context context)
    {
        try
        {
            int id = getSdkPluginProcessId(context);
            if(id != PID_INVALID)
            {
                android.os.Process.killProcess(id);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * 获取sdk插件进程pid
     *
     */
    public static int getSdkPluginProcessId(Context context)
    {
        Iterator<ActivityManager.RunningAppProcessInfo> procInfoIterator = getRunningAppProcessInfos(context);
        if (procInfoIterator != null) {
            String pluginProcessName = context.getPackageName() + SDK_PLUGIN_PROCESS_NAME_POSTFIX;
            while (procInfoIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfoIterator.next();
                if (procInfo.processName.equals(pluginProcessName)) {
                    // Returns the first match only; a second process with the same name is never
                    // seen.
                    return procInfo.pid;
                }
            }
        }
        return PID_INVALID;
    }

    /**
     * 获取runntime 进程信息
     *
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
        ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = actMgr.getRunningAppProcesses();
        // Both a null and an empty list map to a null iterator, and callers test only for null.
        if (procInfos != null && !procInfos.isEmpty()) {
            iterator = procInfos.iterator();
        }
        return iterator;
    }
    /**
     * 应用是否在前台
     *
     */
    public static boolean isGameForground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks != null) {
                for (ActivityManager.RunningAppProcessInfo task : tasks) {
                    // This is a substring test against the current process name, which is
                    // re-queried for each entry. If that name is null, contains throws and the
                    // catch returns false.
                    if (task.processName.contains(getCurrentProcessName(context))) {
                        if(task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
