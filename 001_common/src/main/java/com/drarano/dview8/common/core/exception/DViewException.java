package com.drarano.dview8.common.core.exception;

/**
 * 通用异常类
 */
public class DViewException extends RuntimeException {
    /**
     * Identifies this serializable class.
     */
    private static final long serialVersionUID = -6030375836343768899L;

    /**
     * Identifies the error type.
     */
    private final DViewError.ErrorTag errorTag;

    /**
     * Constructs a new <code>DviewException</code> with the specified error type.
     */
    public DViewException(final DViewError.ErrorTag etag, final String msg) {
        super(msg);

        this.errorTag = etag;
    }

    /**
     * Constructs a new <code>DviewException</code> with the specified error type and
     * root cause.
     */
    public DViewException(final DViewError.ErrorTag etag, final String msg, final Throwable cause) {
        super(msg, cause);

        this.errorTag = etag;
    }

    public DViewException(final String msg) {
        // Leaves the tag null, and getErrorTag then returns SYSTEM_TIPS.
        this(null, msg);
    }

    /**
     * Provides access to this exception's error tag.
     * @return this exception's error tag
     */
    public final DViewError.ErrorTag getErrorTag() {
        // A null tag from the message-only constructor is reported as SYSTEM_TIPS, so callers
        // never see null.
        return null == errorTag ? DViewError.ErrorTag.SYSTEM_TIPS : errorTag;
    }
}
