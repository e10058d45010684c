package io.jalvato.core.http;

/**
 * OFFLINE and ERROR are shared instances, so callbacks must not modify them.
 */
public class HttpResponse {
    // Given to callbacks when the host could not be reached
    public static final HttpResponse OFFLINE = new HttpResponse(1000);
    // Given to callbacks when the request failed for any other reason
    public static final HttpResponse ERROR = new HttpResponse(2000);

    public int statusCode;
    public String body;

    /**
     * The body stays null for these codes.
     */
    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * This is also true for the codes 1000 and 2000 used by OFFLINE and ERROR.
     */
    public boolean isError() {
        return statusCode >= 400;
    }
}
