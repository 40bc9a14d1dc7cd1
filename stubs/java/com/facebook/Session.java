package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in session: only the callback type that UiLifecycleHelper takes.
 */
public class Session {

    public interface StatusCallback {
    }
}
