package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of every response; a non-null ResponseStatus.Message marks a failed call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
    public ResponseStatus ResponseStatus;

    /**
     * Returns the fixed network message for a null response, the first field error if it has a
     * message, else the status message, and null when there is no error.
     */
    public static String getErrorMessage(BaseResponse response) {
        if (response == null) {
            return "网络不给力，请稍候再试";
        } else if (response.ResponseStatus != null
                && response.ResponseStatus.Message != null) {
            if (response.ResponseStatus.Errors != null
                    && response.ResponseStatus.Errors.size() > 0
                    && response.ResponseStatus.Errors.get(0).Message != null) {
                return response.ResponseStatus.Errors.get(0).Message;
            }
            return response.ResponseStatus.Message;
        } else {
            return null;
        }
    }

    /**
     * True for a null response or one whose status carries a Message.
     */
    public static boolean hasError(BaseResponse response) {
        return response == null || (response.ResponseStatus != null
                && response.ResponseStatus.Message != null);
    }
}
