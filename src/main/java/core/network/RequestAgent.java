/*
 * Appends each common request parameter from TRequest to a URL as an encoded query pair, and
 * returns null for a null URL.
 */
package core.network;

import com.fenrero.sdk.network.TRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestAgent {

    /**
     * 把公共参数（appid、os、agent_rel、token）拼到 url 上，供 WebView 直接打开。
     */
    public static String addCommonParams(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> entry : TRequest.getCommonParams().entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
