package com.calrelor.im;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.droid.presentation.AppStart;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its manifest under Robolectric, with the API stand-in and the IM cloud
 * stand-in, and walks a new user from the splash to the main screen (the JS side of the login
 * page played here), printing what each screen shows. Run it with {@code mvn -B -o test -Dtest=StartApp} (the test run does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart app = new AppStart();
        try {
            show("launcher icon tapped", app.launch());
            show("update check answered (" + app.server.url() + "/version/info)", app.next());

            AppStart.loginSuccess(AppStart.team(AppStart.ACCOUNT, AppStart.IM_TOKEN));
            MainActivity main = app.next();
            show("login page called loginSuccess for " + AppStart.ACCOUNT, main);
            NimCloud.as("bob").sendText(AppStart.ACCOUNT, SessionTypeEnum.P2P, "Welcome aboard");

            RecyclerView tabBar = main.findViewById(R.id.tab_recycler_view);
            for (int i = 0; i < tabBar.getChildCount() - 1; i++) {
                tabBar.getChildAt(i).performClick();
                AppStart.idle();
                show("tab \"" + TabBarHelper.getShowItems().get(i).name + "\" tapped", main);
            }
        } finally {
            app.stop();
        }
    }

    private static void show(String step, Activity screen) {
        System.out.println("== " + step + "\n   " + screen.getClass().getSimpleName() + ": "
                + String.join(" | ", AppStart.visibleTexts(screen)));
    }
}
