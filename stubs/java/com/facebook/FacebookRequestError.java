// Stand-in for the Facebook SDK 3.x FacebookRequestError: the error of a Graph request.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        // Makes a new plain FacebookException on each call; the SDK returns one stored
        // FacebookServiceException.
        return new FacebookException(errorMessage);
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + errorCode + " " + errorMessage + "}";
    }
}
