/*
 * A Spring client request interceptor: while mockEnabled is true, it answers every request itself
 * with status 200, a JSON content type and the body {}, sending nothing out. Otherwise it hands
 * the request and body to the next step of the execution chain. The nested MockClientHttpResponse
 * keeps the status, a UTF-8 byte stream of the content and the headers, and hands them out through
 * the ClientHttpResponse methods.
 */
package com.pelvelin.minjian.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.UserSession;

public class MockRequestInterceptor implements ClientHttpRequestInterceptor {

    private static final String TAG = MockRequestInterceptor.class.getSimpleName();

    ApiClient app;

    UserSession prefs;

    private ApiService api;

    /**
     * Starts false, so requests reach the network until code in this package sets it; the field
     * has package access.
     */
    boolean mockEnabled = false;

    public void setApi(ApiService api) {
        this.api = api;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body,
                                        ClientHttpRequestExecution execution) throws IOException {

        // The request body is ignored in this branch, and a fresh response is built for each call.
        if (mockEnabled) {
            return new MockClientHttpResponse(HttpStatus.OK, "{}");
        }


        return execution.execute(request, body);
    }

    static class MockClientHttpResponse implements ClientHttpResponse {

        private HttpStatus status;
        private InputStream body;
        private HttpHeaders headers;

        public MockClientHttpResponse(HttpStatus status, String content) {
            this.status = status;

            try {
                // UTF-8 is a charset every Java platform supports, so the catch is not expected to
                // run.
                this.body = new ByteArrayInputStream(content.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
        }

        @Override
        public HttpStatus getStatusCode() {
            return status;
        }

        @Override
        public int getRawStatusCode() {
            // For HttpStatus.OK this gives 200.
            return status.value();
        }

        @Override
        public String getStatusText() {
            return status.getReasonPhrase();
        }

        /**
         * For a ByteArrayInputStream, close has no effect, so the body stays readable after this
         * call.
         */
        @Override
        public void close() {
            try {
                this.body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public InputStream getBody() {
            return body;
        }

        @Override
        public HttpHeaders getHeaders() {
            return headers;
        }
    }
}
