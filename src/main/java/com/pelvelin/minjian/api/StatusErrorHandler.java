/*
 * A Spring response error handler that treats 400 and 403 as non-errors, so such responses are not
 * thrown and go to the caller's extractor. Every other status keeps the default rule. When
 * handleError runs, it first reports the status to an optional listener and then lets the default
 * handling throw.
 */
package com.pelvelin.minjian.api;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

public class StatusErrorHandler extends DefaultResponseErrorHandler {

    public interface StatusListener {
        public void onStatus(HttpStatus status);
    }

    private StatusListener listener;

    @Override
    protected boolean hasError(HttpStatus statusCode) {

        // Comparing with == is exact here because HttpStatus values are enum constants.
        if(statusCode==HttpStatus.FORBIDDEN || statusCode==HttpStatus.BAD_REQUEST){
            return false;
        }
        else {
            return super.hasError(statusCode);
        }
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {

        // With no listener set, only the default handling runs.
        if (listener != null) {
            listener.onStatus(response.getStatusCode());
        }

        super.handleError(response);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
