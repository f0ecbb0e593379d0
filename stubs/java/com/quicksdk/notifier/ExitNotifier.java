/*
 * Stand-in for QuickSDK's ExitNotifier (outside code, not on a registry).
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
