/*
 * Passes each activity lifecycle callback straight to a UiLifecycleHelper built for that activity
 * with no status callback, so the owning activity must forward every callback itself. The opening
 * methods build a VIEW intent from a URI and start it from the same activity. They pick the URI by
 * asking the package manager whether the Facebook or Messenger package is present.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;

/**
 * Hands the activity's lifecycle to the Facebook SDK and opens the game's Facebook page or a
 * Messenger conversation with it.
 */
public class HelperFb {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private final Activity activity;
    private final UiLifecycleHelper uiHelper;

    public HelperFb(Activity activity) {
        this.activity = activity;
        uiHelper = new UiLifecycleHelper(activity, null);
    }

    public void onCreate(Bundle savedInstanceState) {
        uiHelper.onCreate(savedInstanceState);
    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    /** Opens the page in the Facebook app when it is installed, else the link in a browser. */
    public void openFacebookApp(String link, String pageId) {
        String uri = isInstalled(FACEBOOK_PACKAGE) ? "fb://page/" + pageId : link;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public boolean hasMessengerInstalled() {
        return isInstalled(MESSENGER_PACKAGE);
    }

    public void openFacebookMessenger(String pageId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/" + pageId)));
    }

    /**
     * A package the package manager does not know counts as not installed; only
     * NameNotFoundException is caught, and any other failure propagates.
     */
    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
