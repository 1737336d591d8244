// A small replacement of the OkGo 3 library (com.lzy.okgo), written from its callers in this project:
// the callback base. Every hook runs on the main thread; convertResponse runs on OkHttp's thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class Callback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response.getException() != null) response.getException().printStackTrace();
    }

    public void onFinish() {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
