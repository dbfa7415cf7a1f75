// Stand-in for the User Messaging Platform's FormError: why a consent request or form failed
// (always, here: there is no consent server).
package com.google.android.ump;

public class FormError {

    public interface ErrorCode {
        int INTERNET_ERROR = 2;
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
