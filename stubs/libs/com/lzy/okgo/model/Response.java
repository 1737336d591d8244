// A small replacement of the OkGo 3 library (com.lzy.okgo), written from its callers in this project:
// the outcome handed to a callback (body or failure).
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
