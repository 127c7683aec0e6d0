// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking): a failed request,
// with the HTTP code (0 when no response came) and the error detail.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorDetail;

    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(errorDetail + (errorCode != 0 ? " (HTTP " + errorCode + ")" : ""), cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
