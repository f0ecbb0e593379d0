/*
 * Immutable title and link pair for one recommendation in the exit dialog, built per items entry
 * by AuthResponseParser.parseExitItems.
 */
package com.zalrinex.sdk.s.core.data.model;

/**
 * 退出弹窗中的一项推荐：标题和点击打开的地址
 */
public class ExitItem {

    private final String title;
    private final String url;

    public ExitItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
