/*
 * Carries a failure as a tag, a message, an application code, an error code and its parameters.
 * Lombok generates accessors, equals/hashCode over this class and the superclass, and all-args and
 * no-args constructors. The text is kept only in msg: no constructor passes it to
 * RuntimeException, so getMessage() returns null.
 */
package com.drarano.dview8.common.core.exception;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 自定义异常
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 6460447560354294292L;

    /**
     * Identifies the error type.
     */
    private DViewError.ErrorTag errorTag;

    /**
     * 消息
     */
    private String msg = null;

    /**
     * 应用代码
     */
    private String appCodeId = null;

    /**
     * 错误码
     */
    private String errorCode = null;

    /**
     * 错误代码的参数
     */
    private List<String> parameters;

    /**
     * 自定义异常
     */
    public ServiceException(DViewError.ErrorTag errorTag, String msg) {
        this.errorTag = errorTag;
        this.msg = msg;
    }

    /**
     * 自定义异常
     *
     * @param errorTag     错误类型
     * @param msg          描述消息
     * @param errorCode    错误代码
     * @param parameters   错误代码的参数
     */
    public ServiceException(DViewError.ErrorTag errorTag, String msg, String errorCode, List<String> parameters) {
        // The parameters list is stored as passed, not copied, and appCodeId stays null.
        this.errorTag = errorTag;
        this.msg = msg;
        this.errorCode = errorCode;
        this.parameters = parameters;
    }
}
