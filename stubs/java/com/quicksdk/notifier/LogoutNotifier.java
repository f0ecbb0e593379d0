/*
 * Stand-in for QuickSDK's LogoutNotifier (outside code, not on a registry).
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
