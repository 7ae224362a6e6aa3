// Stand-in for PRDownloader (not served): why a download failed, either an HTTP error answer
// (isServerError, with the response code and body text) or an I/O failure (isConnectionError).
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String serverErrorMessage;
    private final Exception connectionException;

    public Error(boolean serverError, boolean connectionError, int responseCode,
                 String serverErrorMessage, Exception connectionException) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.connectionException = connectionException;
    }

    public boolean isServerError() { return serverError; }

    public boolean isConnectionError() { return connectionError; }

    public int getResponseCode() { return responseCode; }

    public String getServerErrorMessage() { return serverErrorMessage; }

    public Exception getConnectionException() { return connectionException; }

    @Override
    public String toString() {
        return "Error{server=" + serverError + ", connection=" + connectionError + ", code=" + responseCode
                + ", message=" + serverErrorMessage + ", exception=" + connectionException + "}";
    }
}
