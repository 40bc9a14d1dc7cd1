/*
 * Drives GameMain through callOut requests under Robolectric and checks the lines libgame
 * received, read from the "game" log after the main looper is idled. The cache test shows that
 * data written under one activity survives that activity. The login tests show that the device id
 * stays the same across calls and that a reply still comes without a network.
 */
package com.pellafen.jojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheAndLoginTest {
    /**
     * Matches the whole login reply on channel 1 and captures the device id, which is random per
     * install and so cannot be compared as a literal.
     */
    private static final Pattern LOGIN_REPLY = Pattern.compile(
            "1 \\{\"deviceId\":\"([^\"]+)\",\"userName\":\"\",\"avatarId\":3,\"gcmToken\":\"\",\"newsInfo\":\\[\\],\"result\":1\\}");

    private static String deviceIdOf(String reply) {
        Matcher matcher = LOGIN_REPLY.matcher(reply);
        assertTrue(reply, matcher.matches());
        return matcher.group(1);
    }

    @Test
    public void cacheWrittenIsReadBackAfterTheActivityIsGone() {
        ActivityController<GameMain> first = Host.launch();
        // A request whose last parameter is 0 stores "[1,2]"; the expected log shows its reply
        // echoing isRead 0 with an empty strData.
        first.get().callOut("{\"functionName\":9,\"params\":[3,\"k\",\"[1,2]\",0]}");
        first.pause().stop().destroy();

        GameMain game = Host.launch().get();
        game.callOut("{\"functionName\":9,\"params\":[3,\"k\",\"\",1]}");
        // Type 4 under the same key was never written, so its read returns an empty array with
        // isUpdate 1, unlike the type 3 read.
        game.callOut("{\"functionName\":9,\"params\":[4,\"k\",\"\",1]}");

        List<String> log = Host.gameLog();
        assertEquals(List.of("initEnv",
                "9 {\"cacheType\":3,\"strData\":[],\"isRead\":0,\"isUpdate\":0}",
                "initEnv",
                "9 {\"cacheType\":3,\"strData\":[1,2],\"isRead\":1,\"isUpdate\":0}",
                "9 {\"cacheType\":4,\"strData\":[],\"isRead\":1,\"isUpdate\":1}"), log);
    }

    @Test
    public void loginSendsTheSameDeviceIdEveryTime() {
        GameMain game = Host.launch().get();

        game.callOut("{\"functionName\":1,\"params\":[]}");
        game.callOut("{\"functionName\":1,\"params\":[]}");

        List<String> log = Host.gameLog();
        assertEquals(3, log.size());
        assertEquals(deviceIdOf(log.get(1)), deviceIdOf(log.get(2)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loginWithoutNetworkWarnsAndStillReplies() {
        GameMain game = Host.launch().get();
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        game.callOut("{\"functionName\":1,\"params\":[]}");

        assertNotNull(ShadowToast.getLatestToast());
        deviceIdOf(Host.gameLog().get(1));
    }
}
