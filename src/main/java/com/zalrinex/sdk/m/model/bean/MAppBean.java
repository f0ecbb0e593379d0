/*
 * Holds the game identifiers and the channel's app id, app key, orientation and debug flag as
 * plain fields. pid, mid and sdkVer are only written here and have no getters.
 */
package com.zalrinex.sdk.m.model.bean;

/**
 * M 应用配置：游戏标识（assets/mayaGame.ini）和渠道平台用的 appid、appkey、横竖屏
 */
public class MAppBean {

    private String gid;
    private String pid;
    private String mid;
    private String sdkVer;
    private boolean debug;
    private String mAppId;
    private String mAppKey;
    private int gameLand;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    /** 1 为调试模式 */
    public int getDebug() {
        // Reports the boolean flag as an int, 1 for true and 0 for false, so callers get a numeric
        // value.
        return debug ? 1 : 0;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getmAppId() {
        return mAppId;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getmAppKey() {
        return mAppKey;
    }

    public void setmAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    /** 1 为横屏 */
    public int getGameLand() {
        // Returned exactly as it was set, with no range check here.
        return gameLand;
    }

    public void setGameLand(int gameLand) {
        this.gameLand = gameLand;
    }
}
