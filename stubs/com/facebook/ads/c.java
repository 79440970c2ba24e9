// Stand-in for the Facebook Audience Network SDK's ad error: it carries a message.
package com.facebook.ads;

public class c {

    private final String message;

    public c(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
