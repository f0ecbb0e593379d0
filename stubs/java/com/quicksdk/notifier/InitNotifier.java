/*
 * Stand-in for QuickSDK's InitNotifier (outside code, not on a registry).
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
