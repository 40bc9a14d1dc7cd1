package com.pellafen.jojo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android host's part: starts GameMain under Robolectric. Run alone
 * (mvn -q test -Dtest=Host -Dcall='{"functionName":8,"params":[]}') it launches GameMain, hands each
 * line of the optional calls to callOut as the native side would, and prints what libgame received.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** Signs the app, as Android always does on a device, then creates, starts and resumes GameMain. */
    public static ActivityController<GameMain> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        return Robolectric.buildActivity(GameMain.class).setup();
    }

    /** The address of the next activity that the game started, or null when it started none. */
    public static String startedUri(GameMain game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** What was logged under the tag, oldest first. */
    public static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /** What libgame logged, oldest first, once the main looper has run what was posted to it. */
    public static List<String> gameLog() {
        shadowOf(Looper.getMainLooper()).idle();
        return logged("game");
    }

    @Test
    public void start() {
        GameMain game = launch().get();
        for (String call : System.getProperty("call", "").split("\n")) {
            if (!call.isEmpty()) {
                game.callOut(call);
            }
        }
        for (String message : gameLog()) {
            System.out.println("libgame received: " + message);
        }
    }
}
