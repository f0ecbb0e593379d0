/*
 * Reports success with a Bundle of data, or failure with a message.
 */
package com.zalrinex.sdk.framework.interfaces;

import android.os.Bundle;

/**
 * 带数据的结果回调
 */
public interface ResultCallback2 {

    void onSuccess(Bundle data);

    void onFail(String errMsg);
}
