/*
 * Copies the game's bundled init JSON from the assets into SdkStorage as text. The asset path is
 * built from the saved game key, so setGameKey must run first. A missing asset or a read error is
 * logged, and an empty string is saved in place of any earlier data.
 */
package com.zalrinex.sdk.s.core.data;

import android.content.Context;

import com.zalrinex.sdk.s.core.log.SdkLogger;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 载入随游戏打包的初始化数据 assets/maya_sdk/游戏key.json 并保存。没有该游戏的数据时保存为空。
 */
public class SdkInitializer {

    public static void init(Context context) {
        String data = "";
        try {
            InputStream in = context.getAssets().open("maya_sdk/" + SdkStorage.getGameKey(context) + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4 KB chunks until read signals the end of the stream, writing only the
            // bytes actually read each time.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toString("UTF-8");
        } catch (Exception e) {
            SdkLogger.log("no init data: " + e);
        }
        SdkStorage.setInitGameData(context, data);
    }
}
