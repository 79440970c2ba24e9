// Stand-in for the Facebook Audience Network SDK's ad error: it carries a message.
package com.facebook.ads;

/**
 * Carries only a message, unlike the SDK's AdError, which also has an error code that getErrorCode
 * returns.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
