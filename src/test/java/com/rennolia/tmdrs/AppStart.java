package com.rennolia.tmdrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host: the manifest's Application is created,
 * then its launcher activity is started from the package manager's launch intent, and
 * what the launch screen shows is printed. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + activity.getClass().getName());
        for (int id : new int[] {R.id.btn_load, R.id.btn_game}) {
            Button button = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": \""
                    + button.getText() + "\" " + (button.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
