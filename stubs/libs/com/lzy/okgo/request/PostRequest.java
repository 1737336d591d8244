// A small replacement of the OkGo 3 library (com.lzy.okgo), written from its callers in this project:
// a POST; a form body, or multipart (text parts first, then files) once a file param is given.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    /** key → {File, file name, MediaType} */
    private final LinkedHashMap<String, Object[]> fileParamsMap = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        return params(key, file, file.getName(), MediaType.parse(type == null ? "application/octet-stream" : type));
    }

    /**
     * In this stub, a second file given under the same key replaces the first, whereas OkGo keeps
     * every file added for a key and sends them all.
     */
    public PostRequest<T> params(String key, File file, String fileName, MediaType contentType) {
        fileParamsMap.put(key, new Object[]{file, fileName, contentType});
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        RequestBody body;
        if (fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : urlParamsMap.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : urlParamsMap.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, Object[]> e : fileParamsMap.entrySet()) {
                Object[] f = e.getValue();
                multi.addFormDataPart(e.getKey(), (String) f[1], RequestBody.create((MediaType) f[2], (File) f[0]));
            }
            body = multi.build();
        }
        return new okhttp3.Request.Builder().url(url).tag(tag).post(body).build();
    }
}
