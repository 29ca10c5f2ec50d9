/*
 * Sends HTTP GET requests, each on its own new thread, and reports either the UTF-8 body or an
 * error text to a callback. getInstance lazily creates one shared instance, using a null check
 * repeated inside a class lock so concurrent first callers build only one.
 */
package com.xy.httpreq;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET 请求, 在子线程里执行
 */
public class HttpReqUtils {
    private static HttpReqUtils httpReqUtils;

    public static HttpReqUtils getInstance() {
        if (httpReqUtils == null) {
            synchronized (HttpReqUtils.class) {
                if (httpReqUtils == null) {
                    httpReqUtils = new HttpReqUtils();
                }
            }
        }
        return httpReqUtils;
    }

    /**
     * Returns at once; the callback runs later on the worker thread, not the caller's, so UI work
     * in it must be posted back.
     */
    public void GetReq(String url, Map<String, String> params, HttpCallBack callBack) {
        new Thread(() -> {
            try {
                StringBuilder query = new StringBuilder();
                // params must not be null; an empty map adds no query string. Keys and values are
                // UTF-8 URL-encoded, so {a: "x y"} becomes "?a=x+y". A null value makes encode
                // throw, which ends in OnFailure.
                for (String key : params.keySet()) {
                    query.append(query.length() == 0 ? "?" : "&")
                            .append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(params.get(key), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // getResponseCode is what actually sends the request, bounded by the 10-second
                // connect and read timeouts set above.
                int code = conn.getResponseCode();
                // Only exactly 200 counts as success; any other code, such as 404, is reported as
                // "HTTP 404" and the body is not read.
                if (code != 200) {
                    callBack.OnFailure("HTTP " + code);
                    return;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    callBack.onSuccess(out.toString("UTF-8"));
                }
            } catch (Exception e) {
                // Any exception, including one thrown by onSuccess itself, is passed on as its
                // toString text, so OnFailure can also follow onSuccess.
                callBack.OnFailure(e.toString());
            }
        }).start();
    }

    public interface HttpCallBack {
        void onSuccess(String data);

        void OnFailure(String msg);
    }
}
