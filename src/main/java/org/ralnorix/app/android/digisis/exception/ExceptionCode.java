package org.ralnorix.app.android.digisis.exception;

/**
 * Codes carried by {@link AppException}. The first five are the connection failures after which
 * the communication tasks try the alternate host once.
 */
public enum ExceptionCode {

    /**
     * The host could not be reached (unknown host, no route to host).
     */
    HTTP_HOST_CONNECT_EXCEPTION,

    /**
     * The reply could not be read as the gateway's JSON envelope.
     */
    CLIENT_PROTOCOL_EXCEPTION,

    /**
     * Connecting or reading timed out.
     */
    CONNECT_TIMEOUT_EXCEPTION,

    /**
     * The connection was refused.
     */
    CONNECT_EXCEPTION,

    /**
     * The gateway answered with an HTTP status other than 200.
     */
    HTTP_STATUS,

    /**
     * Any other input/output failure while building, sending or reading a request.
     */
    IO_EXCEPTION,

    /**
     * The asked group or key is not in the app configurations.
     */
    APP_CONFIG_NOT_FOUND
}
