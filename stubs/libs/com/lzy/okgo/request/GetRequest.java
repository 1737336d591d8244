// A small replacement of the OkGo 3 library (com.lzy.okgo), written from its callers in this project:
// a GET; params, if any, are appended to the URL's query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        StringBuilder sb = new StringBuilder(url);
        if (!urlParamsMap.isEmpty()) {
            char sep = url.indexOf('?') >= 0 || url.indexOf('&') >= 0 ? '&' : '?';
            try {
                for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
                    for (String v : e.getValue()) {
                        sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
                        sep = '&';
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return new okhttp3.Request.Builder().url(sb.toString()).tag(tag).get().build();
    }
}
