package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase: initializeApp gives an app object that does nothing.
 */
public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
