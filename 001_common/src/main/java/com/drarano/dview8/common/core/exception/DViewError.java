/*
 * Defines the contract for errors: severity, tags, message, extra info, cause and a transport,
 * RPC, protocol or application category. ErrorTag pairs each constant with a dotted key and a
 * numeric status code. valueOfCaseInsensitive maps free text back to a constant and falls back to
 * SYSTEM_TIPS, just as DViewException.getErrorTag does for a null tag.
 */
package com.drarano.dview8.common.core.exception;

import java.util.Arrays;

/**
 * DView错误Base接口
 */
public interface DViewError {
    // 错误类型
    public enum ErrorType {
        TRANSPORT,
        RPC,
        PROTOCOL,
        APPLICATION
    }

    // 错误严重程度
    public enum ErrorSeverity {
        ERROR,
        WARNING
    }

    public ErrorSeverity getSeverity();

    public String getTag();

    public String getApplicationTag();

    public String getMessage();

    public String getInfo();

    public Throwable getCause();

    public ErrorType getErrorType();

    /**
     * DView通用的错误类型.
     */
    public static enum ErrorTag {
        /**
         * Matching in valueOfCaseInsensitive ignores case, so this mixed-case name is still found
         * from "resource_denied" or "RESOURCE-DENIED".
         */
        Resource_Denied("tag.resource.denied", 409),
        INVALID_VALUE("tag.invalid.value", 400),
        SYSTEM_TIPS("tag.system.tips", 400),
        DATA_EXISTS("tag.data.exists", 409),
        DATA_MISSING("tag.data.missing", 404),
        CALL_DB_FAILED("tag.call.db.failed", 500),
        CALL_CS_FAILED("tag.call.core.server.failed", 500),
        UNAUTHORIZED("tag.access.unauthorized", 401),
        LOGIN_FAILED("tag.login.failed", 402),
        SYSTEM_NOT_ACTIVE("tag.system.not.active", 418),
        INVALID_TOKEN("tag.invalid.token", 412),
        EMAIL_SEND_FAILED("tag.email.send.failed", 420),
        SYSTEM_REACTIVATION("tag.system.reactivation", 419),
        ;

        private final String tagValue;
        private final int statusCode;

        private ErrorTag(final String tagValue, final int statusCode) {
            this.tagValue = tagValue;
            this.statusCode = statusCode;
        }

        /**
         * Provides access to name of error tag.
         */
        public String getTagValue() {
            // Every declared key is already lower case, so for these constants this returns the
            // stored key unchanged.
            return tagValue.toLowerCase();
        }

        public static ErrorTag valueOfCaseInsensitive(String tag) {
            try {
                // Ignores case and maps '-' to '_' so that "data-missing" resolves to DATA_MISSING.
                // Unknown names fall back to SYSTEM_TIPS instead of throwing, but a null tag still
                // throws NullPointerException.
                return Arrays.stream(values()).filter(t -> t.name().equalsIgnoreCase(tag.replaceAll("-", "_")))
                        .findFirst().orElseThrow(IllegalArgumentException::new);
            } catch (IllegalArgumentException e) {
                // Lookup compares constant names, not tag keys, so "tag.data.missing" matches
                // nothing and lands here, yielding SYSTEM_TIPS with status 400.
                return DViewError.ErrorTag.SYSTEM_TIPS;
            }
        }

        public int getStatusCode() {
            return this.statusCode;
        }

    }
}
