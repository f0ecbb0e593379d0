/*
 * Stand-in for QuickSDK's user entity (outside code, not on a registry): the channel user the
 * login reports.
 */
package com.quicksdk.entity;

public class UserInfo {

    private String uid, token, channelToken;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + "}";
    }
}
