/*
 * Stand-in for the Egret runtime's player interface (a host program, not rebuilt here): only the
 * nested interface through which the game script calls the app.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** An external interface the game script calls by name with one string message. */
    interface INativeInterface {
        void callback(String message);
    }
}
