// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: the user declined or closed.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
