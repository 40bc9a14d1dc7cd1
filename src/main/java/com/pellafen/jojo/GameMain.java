/*
 * Hosts the native game library, loaded in the static block, inside a Cocos2d-x activity and
 * serves as its bridge to Android. The native side sends JSON requests of the form {functionName,
 * params} to callOut. callOut dispatches on the integer code to login, payment, version checks,
 * cache access, link opening or support contact. Replies go back through nativeCallIn as a numeric
 * code plus a JSON string built by concatenation. Lifecycle and activity-result events are
 * forwarded to HelperFb and HelperIAP. The static mIns is set in onCreate, so the static methods
 * that use it need onCreate to have run first.
 */
package com.pellafen.jojo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.firebase.FirebaseApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HelperDeviceID;
import util.HelperFb;
import util.HelperIAP;
import util.HelperStoreMgr;

public class GameMain extends Cocos2dxActivity {
    private static final String TAG = "GameMain";

    private static List<Integer> friendUids = new LinkedList<>();
    private static JSONObject m_zmeInfo = new JSONObject();

    private HelperFb helperFb;
    private PowerManager.WakeLock mWakeLock;
    /**
     * First element of the params from the latest openPayment request; it is passed to buyItem as
     * the purchase payload.
     */
    private String paymentData;
    /**
     * Update link taken from params[1] in checkVersion. It stays null until checkVersion has run,
     * and callOut action 7 and the update dialog read it later.
     */
    private String versionLink;
    /**
     * Assigned in onCreate; setNotificationToken and getVersionCode dereference it from static
     * context.
     */
    private static GameMain mIns;
    /**
     * Turns HelperIAP callbacks into a reply on channel 2 that echoes HelperIAP's currentGGToken.
     * result 0 means success and 1 means failure.
     */
    HelperIAP.IAPListener mIapListener = new HelperIAP.IAPListener(){


        @Override
        public void onPurchaseSuccess(String packId, String json, String sign, String iaptoken) {
            Toast.makeText(GameMain.this, "Transaction successed, thank you for your payment!", Toast.LENGTH_LONG).show();
            // On success the reply also carries the signature and iaptoken that the store callback
            // supplied.
            String strReturnData =  "{\"token\":\""+ HelperIAP.getInstance().currentGGToken
                    + "\",\"result\":0 , \"sign\":\""+sign+"\", \"iaptoken\":\""+iaptoken+"\"}";
            Log.v("IAP", "IAP ************* DEVIDE ID ***********"+strReturnData);
            nativeCallIn(2, strReturnData);
        }

        @Override
        public void onPurchaseFail() {
            Log.d("IAP", "IAP =======================onPurchaseFail");
            Toast.makeText(GameMain.this, "Transaction failed, please try again!", Toast.LENGTH_LONG).show();
            // Failure and cancel (below) send an identical result 1 reply, so the native side
            // can't tell them apart.
            String strReturnData =  "{\"token\":\""+ HelperIAP.getInstance().currentGGToken + "\",\"result\":1}";
            nativeCallIn(2, strReturnData);

        }
        @Override
        public void cancel() {
            Log.d("IAP", "IAP =======================huy mua ban");
            String strReturnData =  "{\"token\":\""+ HelperIAP.getInstance().currentGGToken + "\",\"result\":1}";
            nativeCallIn(2, strReturnData);

        }
    };
    private boolean isInitGui = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static initializer has already loaded the library, so the native environment is set
        // up before the base class's own onCreate runs.
        nativeInitEnv();
        super.onCreate(savedInstanceState);
        // Published before any native request can reach the static methods that use mIns.
        mIns = this;
        helperFb = new HelperFb(this);
        helperFb.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String publicKey = "";
        // The listener must be registered here, before any purchase starts, or buyItem results
        // would have no one to turn them into native replies.
        HelperIAP.getInstance().init(this, publicKey);
        HelperIAP.getInstance().addIAPListener(mIapListener);
        FirebaseApp.initializeApp(this);
        // Logs a Base64 SHA digest of each signing certificate. If the lookup or the digest fails,
        // the exception is swallowed so that onCreate still completes.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String k = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("KeyHash:", k);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        helperFb.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        helperFb.onResume();
        // Pairs with deactivateApp in onDestroy for the app events logger.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helperFb.onDestroy();
        setScreenLock(false);
        AppEventsLogger.deactivateApp(this);
    }

    protected void setScreenLock(boolean isLock) {
    }

    /**
     * Builds the key as PREFIX_KEY_CACHE + cacheType + "_" + strKey; for example, type 3 and key
     * "0" give PREFIX_KEY_CACHE + "3_0". With isRead 1 it reads the stored value, defaulting to
     * "[]", and flags isUpdate 1 when nothing but "[]" is found. Any other isRead stores strData
     * and replies with "[]" and isUpdate 0. The reply always goes out on channel 9.
     */
    public void setClientCache(Context context, int cacheType, String strKey, String strData, int isRead)
    {
        String cacheData = "[]";
        int isUpdate = 0;
        if (isRead ==1)
        {
            cacheData = HelperStoreMgr.getInstance(context,HelperStoreMgr.NAME).getString(HelperStoreMgr.PREFIX_KEY_CACHE + cacheType + "_" + strKey, "[]");
            if (cacheData.equals("[]"))
            {
                isUpdate = 1;
            }
        }
        else
        {
            HelperStoreMgr.getInstance(context,HelperStoreMgr.NAME).putString(HelperStoreMgr.PREFIX_KEY_CACHE+ cacheType + "_" + strKey, strData );
        }
        // cacheData is inserted without quotes, so the stored text must itself be valid JSON for
        // the reply to parse.
        String strReturnData = "{\"cacheType\":"+cacheType+",\"strData\":"+cacheData+",\"isRead\":"+isRead+",\"isUpdate\":"+isUpdate+"}";
        Log.v(TAG, "************* CACHE  ***********: " + strReturnData);
        nativeCallIn(9, strReturnData);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ending the process whenever the activity stops means every return to the game starts
        // again from onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Counts a network as available when it is CONNECTED or still CONNECTING. No active network
     * info yields false.
     */
    boolean isNetworkConnectionAvailable()
    {
        boolean result =false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) { // connected to the internet
            NetworkInfo.State network = networkInfo.getState();
            if(network == NetworkInfo.State.CONNECTED ||network == NetworkInfo.State.CONNECTING){
                result =true;
            }
        }
        return result;
    }

    public String getDeviceId_2() {
        // HelperDeviceID reads its static context, so it must be set before generateID is called.
        HelperDeviceID.context = this;
        return HelperDeviceID.generateID();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helperFb.onActivityResult(requestCode, resultCode, data);
        HelperIAP.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        helperFb.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Parses {functionName, params} and always returns an empty string; results arrive later
     * through nativeCallIn. Dialogs and activity launches are posted with runOnUiThread, while the
     * payment, version-check and cache branches run on the calling thread. A missing key or param
     * element throws JSONException, which aborts that branch and is only printed. Example:
     * {"functionName":9,"params":[3,"x","[1]",0]} stores "[1]" under cache type 3.
     */
    public String callOut(String params) {
        try {
            // {functionName: number, params: []} => [0]: functionName, [1]: params
            JSONObject jsonData = new JSONObject(params);
            int actionType = jsonData.getInt("functionName");
            JSONArray jsonParamArr = jsonData.getJSONArray("params");

            if (actionType == 0)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doExit();
                    }
                });

            }
            else if (actionType == 12)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            else if (actionType == 1)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doLogin();
                    }
                });
            }
            else if (actionType == 2)
            {
                openPayment(jsonParamArr);
            }
            else if (actionType == 4)
            {
                checkVersion(jsonParamArr);
            }
            else if (actionType == 6)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            else if (actionType == 7)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reopens the link saved by the last checkVersion without requesting an
                        // exit.
                        StartOutsideApp(versionLink, false);
                    }
                });
            }
            else if(actionType == 8) {
                // Sends the exit request on channel 0 right away, with no confirmation dialog.
                nativeCallIn(0, "");
            }

            else if(actionType == 5) {
            }
            else if (actionType == 9) // read or write cache
            {
                // The cache key comes from USER_ID, so params[1] is not read. params[0] is the
                // type, params[2] the data and params[3] the read flag.
                setClientCache(getApplicationContext(),jsonParamArr.getInt(0),""+USER_ID, jsonParamArr.getString(2), jsonParamArr.getInt(3));
            }
            else if(actionType == 10) {
            }
            else if( actionType == 11 )
            {
                // Discarded, but reading it still throws if params[0] is missing or not an int,
                // which skips the rest of the branch.
                jsonParamArr.getInt(0);
                int nType = jsonParamArr.getInt(1);
                // Types 3 and 4 are handled specially, types 1 and 2 do nothing, and every other
                // type opens params[2] in a viewer. Types 3 and the fallback skip an empty link.
                if (nType == 1 || nType == 2)
                {
                }
                else if (nType == 3)
                {
                    String strNewsLink = jsonParamArr.getString(2);
                    String pageId = jsonParamArr.getString(3);
                    if (!strNewsLink.equals("")) {
                        helperFb.openFacebookApp(strNewsLink, pageId);
                    }
                }
                else if (nType == 4)  {
                    String packagename = jsonParamArr.getString(2);
                    // Runs on the calling thread, unlike the runOnUiThread branches around it.
                    GotoMarket(packagename);
                }
                else
                {
                    final String strNewsLink = jsonParamArr.getString(2);
                    if (!strNewsLink.equals("")) {
                        runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
                                  startActivity(i);
                              }
                          });
                    }
                }
            }
            else if( actionType == 13 )
            {
                final String strNewsLink = jsonParamArr.getString(0);
                // An empty link ends the process; any other link is opened with ACTION_VIEW.
                if (strNewsLink.equals(""))
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
                        startActivity(i);
                    }
                });
            }
            else if( actionType == 14 )
            {
            }
            else if(actionType == 16) // contact support: phone, Messenger or Facebook
            {
                // params are [type, link, page id, phone]. Type 1 opens the dialer, type 2 prefers
                // Messenger and falls back to openFacebookApp, and type 3 calls openFacebookApp
                // directly.
                final int nType = jsonParamArr.getInt(0);
                final String strNewsLink = jsonParamArr.getString(1);
                final String pageId = jsonParamArr.getString(2);
                final String phoneSupport = jsonParamArr.getString(3);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nType == 1)
                        {
                            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneSupport));
                            try {
                                // A device with no dialer raises ActivityNotFoundException, which
                                // is swallowed, so the request just does nothing.
                                startActivity(in);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                        if (nType == 2)
                        {
                            if (helperFb.hasMessengerInstalled()) {
                                helperFb.openFacebookMessenger(pageId);
                            } else {
                                helperFb.openFacebookApp(strNewsLink, pageId);
                            }
                        }
                        if (nType == 3) {
                            helperFb.openFacebookApp(strNewsLink, pageId);
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void GotoMarket(String appPackageName)
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    /**
     * Being offline only shows a toast; the login reply is still sent on channel 1. The reply
     * holds the device id, an empty name and token, avatarId 3, an empty newsInfo list and result
     * 1.
     */
    public void doLogin()
    {
        if(!isNetworkConnectionAvailable()) {
            Toast.makeText(this, "M\u1ea5t k\u1ebft n\u1ed1i m\u1ea1ng, h\u00e3y b\u1eadt Wifi ho\u1eb7c 3G l\u00ean nh\u00e9!", Toast.LENGTH_LONG).show();
        }
        String userName = "";
        int avatarId = 3;
        String gcmToken = "";
        String strReturnData =  "{\"deviceId\":\""+ getDeviceId_2() + "\",\"userName\":\""+userName+"\",\"avatarId\":"+avatarId+",\"gcmToken\":\""+gcmToken+"\",\"newsInfo\":[],\"result\":1}";
        nativeCallIn(1, strReturnData);
    }
    /**
     * Static, so it goes through mIns. It fails if called before onCreate has set mIns.
     */
    public static void setNotificationToken(String pToken) {
        String strReturnData = "{\"notiToken\":\"" + pToken + "\"}";
        Log.i("Main", strReturnData);
        mIns.nativeCallIn(17, strReturnData);
        Log.i("Main", "Finished");
    }

    /**
     * buyItem always receives the product id "p1". params[1] must still parse as an int, or the
     * purchase is not started.
     */
    public void openPayment(JSONArray jsonParamArr) {
        Log.d("IAP", "testttttttttttttttttttt");

        try {
            paymentData = jsonParamArr.getString(0);
            int ggPack = jsonParamArr.getInt(1);
            String strPack = "p1";
            HelperIAP.getInstance().buyItem(strPack, paymentData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compared against the version number the server sends to checkVersion.
     */
    private int CLIENT_VERSION = 1;
    /**
     * params are [latest version, link]. The link is stored even when no update is needed. A newer
     * version (for example 2 > 1) shows a dialog that can't be dismissed except by its one button,
     * which opens the link and requests exit.
     */
    public void checkVersion(JSONArray jsonParamArr)
    {
        try {
            versionLink = jsonParamArr.getString(1);
            if (CLIENT_VERSION < jsonParamArr.getInt(0))
            {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Th\u00f4ng b\u00e1o");
                dialog.setMessage("\u0110\u00e3 c\u00f3 phi\u00ean b\u1ea3n m\u1edbi [" + jsonParamArr.getInt(0) + "], vui l\u00f2ng c\u1eadp nh\u1eadt nh\u00e9!");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0110\u1ed3ng \u00fd", 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StartOutsideApp(versionLink, true);
                            }
                        });
                dialog.setCancelable(false);
                dialog.setIcon(R.drawable.icon);
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private int USER_ID = 0;
    /**
     * With app_installed set to false just above, control takes the else branch, which opens the
     * store page for packageName on the UI thread. Callers pass versionLink here, so it is used as
     * a store id.
     */
    public void StartOutsideApp(final String packageName, boolean isFinish) {
        PackageManager pm = getApplicationContext().getPackageManager();
        boolean app_installed = false;
        if (app_installed) {
            Intent myAppLink = pm.getLaunchIntentForPackage(packageName);
            startActivity(myAppLink);
        }
        else {
            runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                     startActivity(i);
                 }
            });
        }
        // The exit request goes out right after the store launch is posted, without waiting for
        // it.
        if( isFinish )
            nativeCallIn(0, "");
    }


    public void doExit() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Th\u00f4ng b\u00e1o");
        dialog.setMessage("B\u1ea1n th\u1ef1c s\u1ef1 mu\u1ed1n tho\u00e1t game?");
        // The positive button sends the exit request on channel 0; the negative one only closes
        // the dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0110\u1ed3ng \u00fd", 
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nativeCallIn(0, "");
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "B\u1ecf qua",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

        // Not cancelable, so the back key or a touch outside can't dismiss it; a button must be
        // pressed.
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.icon);
        dialog.show();
    }

    /**
     * startsWith is case-sensitive. A model that starts with the manufacturer name is returned
     * capitalized, with its spaces kept. Otherwise the result is manufacturer_model with all
     * whitespace removed; for example, "samsung" and "SM G930" become "Samsung_SMG930".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String result;
        if (model.startsWith(manufacturer))
            result = capitalize(model);
        else
            result = (capitalize(manufacturer) + "_" + model).replaceAll("\\s+", "");
        return result;
    }
    /**
     * Uppercases the first letter of the string and the first letter after each whitespace; a
     * non-letter does not use up the flag. "lg electronics" becomes "Lg Electronics". Null or
     * empty input is returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
    private native void nativeInitEnv();
    /**
     * Sole path back into the native side: a numeric code plus a JSON payload.
     */
    private native void nativeCallIn(int functionName, String paramString);

    /**
     * Static, so it needs mIns. A failed package lookup gives "0"; otherwise the versionCode is
     * returned as a decimal string.
     */
    public static String getVersionCode()
    {
        PackageInfo pInfo = null;
        try {
            pInfo = mIns.getPackageManager().getPackageInfo(mIns.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int version = pInfo != null ?  pInfo.versionCode : 0;
        Log.d(TAG, "Version code: " + version);
        return Integer.toString(version);
    }

    public static String getVersionOS(){
        // Strips whitespace so the release string can be embedded as a single token.
        return Build.VERSION.RELEASE.replaceAll("\\s+", "");
    }

    static {
        // Loads libgame.so before any native method of this class can be called.
        System.loadLibrary("game");
    }
}
