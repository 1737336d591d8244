// A small replacement of the OkGo 3 library (com.lzy.okgo), written from its callers in this project:
// the self-typed request builder (tag, params) and the asynchronous execute. onStart and the outcome are
// posted to the main thread; 404 and 5xx are errors; a timeout is retried 3 times; a cancelled call reports nothing.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A later value of the same key replaces the earlier one (no caller passes isReplace); a null value is dropped. */
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) urlParamsMap.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** The OkHttp request to send, tagged with this request's tag. */
    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
            } catch (Throwable t) {
                callback.onError(new Response<T>(null, t));
                return;
            }
            enqueue(call, callback, main, 0);
        });
    }

    private void enqueue(Call call, final Callback<T> callback, final Handler main, final int retried) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < 3) {
                    enqueue(call.clone(), callback, main, retried + 1);
                } else if (!call.isCanceled()) {
                    deliver(main, callback, new Response<T>(null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                Response<T> response;
                if (code == 404 || code >= 500) {
                    raw.close();
                    response = new Response<>(null, new IOException("network error! http response code is 404 or 5xx!"));
                } else {
                    try {
                        response = new Response<>(callback.convertResponse(raw), null);
                    } catch (Throwable t) {
                        response = new Response<>(null, t);
                    } finally {
                        raw.close();
                    }
                }
                deliver(main, callback, response);
            }
        });
    }

    private static <T> void deliver(Handler main, final Callback<T> callback, final Response<T> response) {
        main.post(() -> {
            if (response.getException() == null) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
