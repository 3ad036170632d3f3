/*
 * A Spring response error handler that lets 400 and 403 replies through as normal responses. Every
 * other 4xx or 5xx status goes to an optional listener before the default handling runs.
 */
package com.ralledex.fansv5.rest;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

public class MyResponseErrorHandler extends DefaultResponseErrorHandler {
    public interface ErrorListener {
        void onError(HttpStatus status);
    }

    private ErrorListener mErrorListener;

    // 403 and 400 are not treated as errors
    @Override
    protected boolean hasError(HttpStatus statusCode){
        if(statusCode==HttpStatus.FORBIDDEN||statusCode==HttpStatus.BAD_REQUEST)
            return false;
        else
            return super.hasError(statusCode);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The listener must be told first, because super.handleError then throws for the status.
        // For example, a 500 reply reaches onError(INTERNAL_SERVER_ERROR) and then raises an
        // exception, so a null listener only skips the notice.
        if (mErrorListener != null)
            mErrorListener.onError(response.getStatusCode());
        super.handleError(response);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }
}
