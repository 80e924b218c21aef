/*
 * Error response body built from an exception, or from plain text, plus the current servlet
 * request and response. Both build methods read the status already set on the response, so it must
 * be set before building. The error field is derived from that status and the path from the full
 * request URL. Fields use bare-name accessors, and each setter returns this so the builders can
 * chain them.
 */
package com.github.galverex.commons.lang.exception.handler;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class MicroserviceExceptionResp {

    /**
     * User visible message, support i18n if possible;
     **/
    private String message;
    /**
     * User visible detail description about the root cause, support i18n if possible;
     **/
    private String description;
    /**
     * HTTP status taken from the response;
     **/
    private int status;
    /**
     * Name or reason phrase of the HTTP status;
     **/
    private String error;
    /**
     * Exception type with full package name;
     **/
    private String exception;
    /**
     * 错误发生的请求URL;
     **/
    private String path;

    /**
     * Here error takes the HttpStatus constant name, so 404 gives NOT_FOUND. The exception field
     * comes from Class.toString, which puts the word class and a space before the full name.
     */
    public static MicroserviceExceptionResp build(MicroserviceException exception, HttpServletRequest request,
            HttpServletResponse response) {
        return new MicroserviceExceptionResp().message(exception.getMessage())
                .description(exception.getDescription()).status(response.getStatus())
                .error(HttpStatus.valueOf(response.getStatus()).name()).exception(exception.getClass().toString())
                .path(request.getRequestURL().toString());
    }

    /**
     * Unlike the other build, error is the reason phrase, so 404 gives Not Found, and exception
     * always names MicroserviceException. In both builds, HttpStatus.valueOf throws
     * IllegalArgumentException for a status with no matching constant.
     */
    public static MicroserviceExceptionResp build(String message, String description, HttpServletRequest request,
            HttpServletResponse response) {
        return new MicroserviceExceptionResp().message(message)
                .description(description).status(response.getStatus())
                .error(HttpStatus.valueOf(response.getStatus()).getReasonPhrase())
                .exception(MicroserviceException.class.toString()).path(request.getRequestURL().toString());
    }

    /**
     * Fields start null and status starts at 0 until the fluent setters fill them.
     */
    public MicroserviceExceptionResp() {
    }

    public String message() {
        return this.message;
    }

    public String description() {
        return this.description;
    }

    public int status() {
        return this.status;
    }

    public String error() {
        return this.error;
    }

    public String exception() {
        return this.exception;
    }

    public String path() {
        return this.path;
    }

    public MicroserviceExceptionResp message(String message) {
        this.message = message;
        return this;
    }

    public MicroserviceExceptionResp description(String description) {
        this.description = description;
        return this;
    }

    public MicroserviceExceptionResp status(int status) {
        this.status = status;
        return this;
    }

    public MicroserviceExceptionResp error(String error) {
        this.error = error;
        return this;
    }

    public MicroserviceExceptionResp exception(String exception) {
        this.exception = exception;
        return this;
    }

    public MicroserviceExceptionResp path(String path) {
        this.path = path;
        return this;
    }

}
