package util;

import android.content.Context;

import java.util.UUID;

/**
 * Gives one random id per install: made on the first call and kept in HelperStoreMgr.
 */
public class HelperDeviceID {
    private static final String KEY_DEVICE_ID = "device_id";

    public static Context context;

    public static String generateID() {
        HelperStoreMgr store = HelperStoreMgr.getInstance(context, HelperStoreMgr.NAME);
        String id = store.getString(KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            store.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
