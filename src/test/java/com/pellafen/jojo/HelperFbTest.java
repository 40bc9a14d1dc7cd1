/*
 * Checks how GameMain routes link-opening requests (11) and support-contact requests (16) by
 * reading the action and data of the next activity the game starts. Installing a package in the
 * shadow package manager switches the expected route from the web link to the Facebook app or the
 * Messenger URI.
 */
package com.pellafen.jojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperFbTest {
    private static final String PAGE = "https://www.facebook.com/somepage";

    private static void install(GameMain game, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Params are a leading 0, the link type, the link and a page id; startedUri returns null when
     * nothing was started.
     */
    private static String openLink(GameMain game, int nType, String link) {
        game.callOut("{\"functionName\":11,\"params\":[0," + nType + ",\"" + link + "\",\"123456\"]}");
        return Host.startedUri(game);
    }

    private static String contactSupport(GameMain game, int nType) {
        game.callOut("{\"functionName\":16,\"params\":[" + nType + ",\"" + PAGE + "\",\"123456\",\"0909\"]}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void openLinkByType() {
        GameMain game = Host.launch().get();

        // Type 3 opens the page link, type 5 a plain link and type 4 a store page for a package
        // name; an empty link opens nothing, and type 1 opens nothing even with a link.
        assertEquals(PAGE, openLink(game, 3, PAGE));
        assertNull(openLink(game, 3, ""));
        assertNull(openLink(game, 1, PAGE));
        assertEquals("https://news.example/2", openLink(game, 5, "https://news.example/2"));
        assertNull(openLink(game, 5, ""));
        assertEquals("market://details?id=com.pellafen.other", openLink(game, 4, "com.pellafen.other"));

        install(game, "com.facebook.katana");
        assertEquals("fb://page/123456", openLink(game, 3, PAGE));
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAStoreApp() {
        GameMain game = Host.launch().get();
        // checkActivities makes startActivity fail for intents that no activity resolves, so the
        // market URI fails and the game is expected to fall back to the web store address that the
        // browser resolves.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pellafen.other"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, browser);

        assertEquals(web.getDataString(), openLink(game, 4, "com.pellafen.other"));
    }

    @Test
    public void contactSupportByType() {
        GameMain game = Host.launch().get();

        // Type 1 dials the phone number; types 2 and 3 open the page link until Messenger, and
        // then the Facebook app, is installed.
        assertEquals(Intent.ACTION_DIAL + " tel:0909", contactSupport(game, 1));
        assertEquals(Intent.ACTION_VIEW + " " + PAGE, contactSupport(game, 2));
        assertEquals(Intent.ACTION_VIEW + " " + PAGE, contactSupport(game, 3));

        install(game, "com.facebook.orca");
        assertEquals(Intent.ACTION_VIEW + " fb-messenger://user/123456", contactSupport(game, 2));
        install(game, "com.facebook.katana");
        assertEquals(Intent.ACTION_VIEW + " fb://page/123456", contactSupport(game, 3));
    }
}
