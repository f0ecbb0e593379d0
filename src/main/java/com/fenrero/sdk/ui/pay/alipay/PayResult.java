package com.fenrero.sdk.ui.pay.alipay;

import android.text.TextUtils;

/**
 * Alipay's result string, "resultStatus={9000};result={...};memo={...}", split into its parts.
 * "9000" is a finished payment; any other status (6001 user left, 4000 failed, ...) is not.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Example: "resultStatus={9000};result={ok}" splits into "resultStatus={9000" and
        // "result={ok}".
        String[] parts = rawResult.split("\\};");
        for (int i = 0; i < parts.length; i++) {
            int start = parts[i].indexOf("={");
            if (start < 0) {
                // A part without "={" is skipped.
                continue;
            }
            String value = parts[i].substring(start + 2);
            // split() keeps the closing brace of the last part only
            if (i == parts.length - 1 && value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            // Keys other than resultStatus and result, such as memo, are dropped.
            String key = parts[i].substring(0, start);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
