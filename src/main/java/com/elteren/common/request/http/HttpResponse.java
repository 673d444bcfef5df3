/*
 * Holds one HTTP result as a status code and an ApduCommand body, both changeable through setters.
 * The named constants let callers compare getStatusCode() against a name rather than a bare
 * number, for example OK against 200.
 */
package com.elteren.common.request.http;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Class defining what an HTTP response
 * contains.
 *
 */
public class HttpResponse {

    /**
     * Grouped by first digit: 1xx informational, 2xx success, 3xx redirection, 4xx client error,
     * 5xx server error.
     */
    public static final int CONTINUE = 100;
    public static final int SWITCHING_PROTOCOLS = 101;
    public static final int PROCESSING = 102; 				   // WebDAV
    public static final int OK = 200;
    public static final int CREATED = 201;
    public static final int ACCEPTED = 202;
    public static final int NON_AUTHORITATIVE_INFORMATION = 203;
    public static final int NO_CONTENT = 204;
    public static final int RESET_CONTENT = 205;
    public static final int PARTIAL_CONTENT = 206;
    public static final int MULTI_STATUS = 207;		   		   // WebDAV
    public static final int MULTIPLE_CHOICES = 300;
    public static final int MOVED_PERMANENTLY = 301;
    public static final int FOUND = 302;
    public static final int SEE_OTHER = 303;
    public static final int NOT_MODIFIED = 304;
    public static final int USE_PROXY = 305;
    public static final int TEMPORARY_REDIRECT = 307;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int PAYMENT_REQUIRED = 402;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int METHOD_NOT_ALLOWED = 405;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int CONFLICT = 409;
    public static final int GONE = 410;
    public static final int LENGTH_REQUIRED = 411;
    public static final int PRECONDITION_FAILED = 412;
    public static final int REQUEST_ENTITY_TOO_LARGE = 413;
    public static final int REQUEST_URI_TOO_LONG = 414;
    public static final int UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    public static final int EXPECTATION_FAILED = 417;
    /**
     * The trailing comments mark WebDAV codes; 420 has no such mark and is not a standard HTTP
     * code.
     */
    public static final int INSUFFICIENT_SPACE_ON_RESOURCE = 419;   // WebDAV
    public static final int ENHANCE_YOUR_CALM = 420;
    public static final int UNPROCESSABLE_ENTITY = 422;   // WebDAV
    public static final int LOCKED = 423;                 // WebDAV
    public static final int FAILED_DEPENDENCY = 424;      // WebDAV
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int NOT_IMPLEMENTED = 501;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;
    public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
    public static final int INSUFFICIENT_STORAGE = 507;	// WebDAV

    /**
     * Any int is accepted; nothing ties it to the constants above, so an unlisted code such as 418
     * is stored as given.
     */
    private transient int statusCode;

    /**
     * Null until setBody is called, so readers of getBody() must handle null.
     */
    private ApduCommand body;

    /**
     * Default Constructor.
     *
     * @param statusCode
     */
    public HttpResponse(int statusCode) {
        // Only the status is set; the body is left null.
        this.statusCode = statusCode;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode
     *            the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        // Overwrites the constructor's code without any check.
        this.statusCode = statusCode;
    }

    /**
     * @return the body
     */
    public ApduCommand getBody() {
        // Returns null when setBody was never called or was given null.
        return body;
    }

    /**
     * @param body
     *            the body to set
     */
    public void setBody(ApduCommand body) {
        // Accepts null, which clears any body set earlier.
        this.body = body;
    }

}
