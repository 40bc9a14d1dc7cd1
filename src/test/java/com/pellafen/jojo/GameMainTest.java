/*
 * Checks what GameMain does at launch and for each callOut request, where functionName picks the
 * action and params hold its arguments. Each test launches a fresh activity through Host and reads
 * the outcome from the libgame log, the next started activity's URI, the shown dialogs or the
 * shadow process state.
 */
package com.pellafen.jojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {

    @Test
    public void startSetsUpTheGameAndStopEndsTheProcess() throws Exception {
        ActivityController<GameMain> controller = Host.launch();
        GameMain game = controller.get();

        assertEquals(List.of("initEnv"), Host.gameLog());
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The expected key hash is the Base64 SHA-1 of the four signature bytes that Host.launch
        // sets, ending in a newline.
        byte[] sha = MessageDigest.getInstance("SHA").digest(new byte[] {1, 2, 3, 4});
        assertEquals(List.of(Base64.getEncoder().encodeToString(sha) + "\n"), Host.logged("KeyHash:"));
        assertEquals(List.of("activateApp"), Host.logged("AppEventsLogger"));

        // Stopping alone must kill the process; destroy comes after that check and adds
        // deactivateApp.
        controller.pause().stop();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        controller.destroy();
        assertEquals(List.of("activateApp", "deactivateApp"), Host.logged("AppEventsLogger"));
    }

    @Test
    public void exitDialogSendsChannelZeroOnlyWhenConfirmed() {
        GameMain game = Host.launch().get();

        // The negative button leaves the log unchanged; only confirming the second dialog sends
        // the empty channel 0 reply "0 ".
        game.callOut("{\"functionName\":0,\"params\":[]}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("initEnv"), Host.gameLog());

        game.callOut("{\"functionName\":0,\"params\":[]}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("initEnv", "0 "), Host.gameLog());
    }

    @Test
    public void newerVersionAsksToUpdateFromTheStore() {
        GameMain game = Host.launch().get();

        // Version 2 is above the app's version code 1, so a dialog that cannot be cancelled asks
        // to update, and confirming it replies "0 " and opens the store page for the given
        // package.
        game.callOut("{\"functionName\":4,\"params\":[2,\"com.pellafen.next\"]}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(List.of("initEnv", "0 "), Host.gameLog());
        assertEquals("market://details?id=com.pellafen.next", Host.startedUri(game));
    }

    @Test
    public void updateLinkOpensTheLinkKeptByTheVersionCheck() {
        GameMain game = Host.launch().get();

        // Version 1 matches, so no dialog shows, yet the package is kept, and request 7 later
        // opens its store page without replying.
        game.callOut("{\"functionName\":4,\"params\":[1,\"com.pellafen.same\"]}");
        assertNull(ShadowDialog.getLatestDialog());
        game.callOut("{\"functionName\":7,\"params\":[]}");

        assertEquals("market://details?id=com.pellafen.same", Host.startedUri(game));
        assertEquals(List.of("initEnv"), Host.gameLog());
    }

    @Test
    public void exitNowSendsChannelZero() {
        Host.launch().get().callOut("{\"functionName\":8,\"params\":[]}");

        assertEquals(List.of("initEnv", "0 "), Host.gameLog());
    }

    @Test
    public void newsLinkIsViewedAndAnEmptyLinkEndsTheProcess() {
        GameMain game = Host.launch().get();

        game.callOut("{\"functionName\":13,\"params\":[\"https://news.example/1\"]}");
        assertEquals("https://news.example/1", Host.startedUri(game));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // An empty link opens nothing and kills the process, whereas the link above left the
        // process alive.
        game.callOut("{\"functionName\":13,\"params\":[\"\"]}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceFactsForNativeCode() {
        GameMain game = Host.launch().get();
        // A model that starts with the maker is shown alone with each word capitalized; otherwise
        // maker and model are joined by an underscore and the model loses its spaces, so "X 1"
        // gives "X1" after the maker.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme one");
        assertEquals("Acme One", GameMain.getDeviceName());
        ShadowBuild.setModel("X 1");
        assertEquals("Acme_X1", GameMain.getDeviceName());

        assertEquals("1", GameMain.getVersionCode());
        ShadowBuild.setVersionRelease("15 beta");
        // Spaces are dropped from the release, so "15 beta" gives "15beta".
        assertEquals("15beta", GameMain.getVersionOS());
        assertFalse(game.getDeviceId_2().isEmpty());
    }

    @Test
    public void notificationTokenGoesToChannelSeventeen() {
        Host.launch();

        // Called statically, yet the token still reaches libgame as JSON on channel 17.
        GameMain.setNotificationToken("push-1");

        assertEquals(List.of("initEnv", "17 {\"notiToken\":\"push-1\"}"), Host.gameLog());
    }

    @Test
    public void badRequestReturnsEmptyAndDoesNothing() {
        GameMain game = Host.launch().get();

        // Malformed JSON and a cache request with only two of its four params both return "" and
        // cause no reply, activity or dialog.
        assertEquals("", game.callOut("{functionName:"));
        assertEquals("", game.callOut("{\"functionName\":9,\"params\":[3,\"k\"]}"));

        assertEquals(List.of("initEnv"), Host.gameLog());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Collections.emptyList(), ShadowDialog.getShownDialogs());
    }
}
