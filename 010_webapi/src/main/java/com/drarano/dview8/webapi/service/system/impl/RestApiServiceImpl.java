/*
 * Checks a trial registration with a remote service: checkTrial posts the CheckTrail as UTF-8 JSON
 * to a fixed endpoint and maps the reply onto ReturnData. Any failure during the call surfaces as
 * a ServiceException carrying the localized system.check.trail.failed message, so callers deal
 * with one error type.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.system.CheckTrail;
import com.drarano.dview8.webapi.dto.output.license.ReturnData;
import com.drarano.dview8.webapi.service.system.RestApiService;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RestApiServiceImpl implements RestApiService {

    private static final Logger log = LoggerFactory.getLogger(RestApiServiceImpl.class);

    /**
     * The endpoint that checkTrial posts to, fixed in code.
     */
    private String checkTrailUrl = "https://register.vendor.example/trialCheck";

    @Autowired
    private MessageSource messageSource;

    /**
     * Builds a new RestTemplate with default settings on each call. The result can be null when
     * the reply has no body, because postForObject returns null in that case.
     */
    @Override
    public ReturnData checkTrial(CheckTrail checkTrail) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        RestTemplate restTemplate= new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<CheckTrail> entity = new HttpEntity<CheckTrail>(checkTrail,headers);
        ReturnData result = null;
        // Connection errors, non-success HTTP statuses and body conversion errors from
        // RestTemplate are all caught by this block.
        try {
            result = restTemplate.postForObject(checkTrailUrl,entity,ReturnData.class);
        } catch (Exception e) {
            log.error("system check trail failed");
            message  = messageSource.getMessage("system.check.trail.failed",null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message ,"system.check.trail.failed", null);
        }

        return result;
    }
}
