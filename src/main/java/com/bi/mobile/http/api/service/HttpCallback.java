/*
 * Generic result callback: success receives the decoded value, and fail receives an HttpError
 * whose code is stored but whose message is the only value exposed through a getter.
 */
package com.bi.mobile.http.api.service;

/**
 * 网络请求回调，在主线程执行
 */
public interface HttpCallback<T> {
    void success(T t);

    void fail(HttpError e);

    class HttpError {
        private final int code;
        private final String errorMsg;

        public HttpError(int code, String errorMsg) {
            this.code = code;
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
