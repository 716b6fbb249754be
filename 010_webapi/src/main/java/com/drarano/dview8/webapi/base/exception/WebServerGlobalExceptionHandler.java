/*
 * Turns exceptions that escape controllers into a JSON map with success false, a tag, a status
 * code, a message, an error code and an empty value map. ServiceException has its own handler,
 * which copies the tag, code, message and parameters the exception carries. Any other exception is
 * logged and mapped to a localized generic, database or permission message through the
 * MessageSource, using the request's locale.
 */
package com.drarano.dview8.webapi.base.exception;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.utils.Utils;
import com.mongodb.MongoException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.shiro.ShiroException;
import org.apache.shiro.authz.AuthorizationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class WebServerGlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(WebServerGlobalExceptionHandler.class);

    @Autowired
    private MessageSource messageSource;

    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public Map<String, Object> unknownException(Exception e) {
        log.error(Utils.getErrorMsg(e));

        String tag = DViewError.ErrorTag.SYSTEM_TIPS.getTagValue();
        int code = DViewError.ErrorTag.SYSTEM_TIPS.getStatusCode();
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String errorCode = "common.server.error";

        // Only one level of wrapping is removed, so a Mongo error wrapped twice falls through to
        // the generic server error branch.
        Throwable throwable = e.getCause() == null ? e : e.getCause();

        // AuthorizationException extends ShiroException, so it first takes this branch and is
        // overridden below; other Shiro errors keep errorCode common.server.error with the
        // operation-failed text.
        if (throwable instanceof ShiroException) {
            message = messageSource.getMessage("common.operation.failed", null, locale);
        } else if (throwable instanceof MongoException || throwable instanceof DataAccessException) {
            errorCode = "common.db.error";
            message = messageSource.getMessage("common.db.error", null, locale);
        } else {
            message = messageSource.getMessage("common.server.error", null, locale);
        }

        // 无权限
        if ( throwable instanceof  AuthorizationException ) {
            // This check comes after the chain, so permission errors always end with errorCode and
            // message key common.not.authority.
            errorCode = "common.not.authority";
            message = messageSource.getMessage("common.not.authority", null, locale);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("tag", tag);
        map.put("success", false);
        map.put("msg", message);
        // error holds the raw exception text, while msg is always a localized message.
        map.put("error", e.toString());
        map.put("errorCode", errorCode);
        map.put("value", new HashMap<>());
        map.put("appCodeId", null);
        return map;
    }


    /**
     * Spring picks the handler with the closest matching exception type, so ServiceException lands
     * here rather than in the generic handler, and the reply has status 200.
     */
    @ExceptionHandler(value = ServiceException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.OK)
    public Map<String, Object> unknownException(ServiceException e) {
        String tag = DViewError.ErrorTag.SYSTEM_TIPS.getTagValue();
        int code = DViewError.ErrorTag.SYSTEM_TIPS.getStatusCode();

        DViewError.ErrorTag errorTag = e.getErrorTag();

        // Without an error tag, the reply keeps the SYSTEM_TIPS tag and status code that the
        // generic handler uses.
        if (errorTag != null) {
            tag = errorTag.getTagValue();
            code = errorTag.getStatusCode();
        }

        // The error code and message come straight from the exception, with no MessageSource
        // lookup.
        String errorCode = e.getErrorCode();
        List<String> parameters = e.getParameters();
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("tag", tag);
        map.put("success", false);
        map.put("msg", e.getMsg());
        map.put("errorCode", errorCode);
        map.put("parameters", parameters);
        map.put("value", new HashMap<>());
        map.put("appCodeId", e.getAppCodeId());
        return map;
    }

}
