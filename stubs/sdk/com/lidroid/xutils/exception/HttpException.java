// Stand-in for xUtils 2 (com.lidroid.xutils): the error handed to RequestCallBack.onFailure by the HttpUtils replacement.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
