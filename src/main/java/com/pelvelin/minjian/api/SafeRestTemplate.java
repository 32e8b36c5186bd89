/*
 * A RestTemplate whose doExecute runs one exchange in order: create the request, let the callback
 * write headers and body, execute it, pass an error status to the error handler, then extract the
 * result. An IOException anywhere in these steps becomes a ResourceAccessException naming the
 * method and URL.
 */
package com.pelvelin.minjian.api;

import java.io.IOException;
import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.Assert;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.UserSession;

public class SafeRestTemplate extends RestTemplate {

    /**
     * Filled by SafeRestTemplateFactory; doExecute reads neither this field nor app.
     */
    UserSession helper;

    ApiClient app;

    @Override
    protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) {
        Assert.notNull(url, "'url' must not be null");
        Assert.notNull(method, "'method' must not be null");
        ClientHttpResponse response = null;
        // The response is always closed, also when the request or the extraction fails.
        try {
            ClientHttpRequest request = createRequest(url, method);
            if (requestCallback != null) {
                requestCallback.doWithRequest(request);
            }
            response = request.execute();
            // The installed error handler decides which statuses count as errors. With
            // StatusErrorHandler, 400 and 403 are not errors and reach the extractor like a
            // success.
            if (getErrorHandler().hasError(response)) {
                getErrorHandler().handleError(response);
            }
            // A null extractor yields null, but only after the error check has run.
            if (responseExtractor == null) {
                return null;
            }
            return responseExtractor.extractData(response);
        } catch (IOException e) {
            // For example, a failed GET to base/users reads: I/O error on GET request for
            // "base/users": followed by the cause's message.
            throw new ResourceAccessException("I/O error on " + method.name() + " request for \"" + url + "\": "
                    + e.getMessage(), e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
