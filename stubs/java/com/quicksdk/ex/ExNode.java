/*
 * Stand-in for QuickSDK's error-report nodes (outside code, not on a registry).
 */
package com.quicksdk.ex;

public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
