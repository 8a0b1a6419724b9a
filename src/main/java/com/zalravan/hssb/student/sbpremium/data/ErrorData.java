/*
 * Keeps one error record for the whole process in static fields: a numeric code and a short
 * message, which getErrorMsg returns as "[code] message". The exception overload trims the
 * exception's text before passing it to the string overload, and each call replaces the previous
 * code and message.
 */
package com.zalravan.hssb.student.sbpremium.data;

public class ErrorData {

    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_NOT_AVAILABLE_NETWORKS = 100;
    public static final int ERROR_NOT_AVAILABLE_NETWORKS2 = 101;
    public static final int ERROR_UPLOAD_SYNC = 102;
    public static final int ERROR_DOWNLOAD_SYNC = 103;
    public static final int ERROR_HTTP_REQUEST = 104;
    public static final int ERROR_HTTP_FILE_UPLOAD = 105;
    public static final int ERROR_HTTP_FILE_DOWNLOAD = 106;
    public static final int ERROR_HTTP_FILE_NOT_FOUND = 107;

    private static ErrorData mErrorData;

    /**
     * Until a setter runs, the code is ERROR_UNKNOWN and the message is empty, so getErrorMsg
     * returns "[1] ".
     */
    private static int mErrorCode = ERROR_UNKNOWN;
    private static String mErrorMsg = "";

    public static String mLogForm = "";
    public static String mRecentLog = "";

    /**
     * Only the part of e.toString() before the first colon is kept. A Throwable's toString is its
     * class name, followed by ": " and the message when there is one. So "java.io.IOException:
     * timeout" is stored as "java.io.IOException", and text with no colon is stored whole.
     */
    public static void setErrorMsg(int errorCode, Exception e) {
        String errorMsg = e.toString();
        if(errorMsg != null) {
            int index = errorMsg.indexOf(":");
            if(index == -1) {
                setErrorMsg(errorCode, errorMsg);
                return;
            }

            errorMsg = errorMsg.substring(0, index);
            setErrorMsg(errorCode, errorMsg);
            return;
        }

        setErrorMsg(errorCode, errorMsg);
    }

    public static void setErrorMsg(int errorCode, String errorMsg) {

        if(mErrorData == null) {
            mErrorData = new ErrorData();
        }

        mErrorCode = errorCode;
        mErrorMsg = errorMsg;

    }

    public static String getErrorMsg() {
        if(mErrorData == null) {
            mErrorData = new ErrorData();
        }
        // For example, code 104 with the stored text "java.io.IOException" gives "[104]
        // java.io.IOException".
        return String.format("[%d] %s", mErrorCode, mErrorMsg);
    }

    public static int getErrorCode() {
        return mErrorCode;
    }
}
