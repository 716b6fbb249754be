/*
 * Serves device-count history over one POST endpoint. The JSON body is bound to DeviceNumberInDto,
 * and bean validation checks it before HistoryService is called. A validation failure returns an
 * INVALID_VALUE result carrying the first field error's message. Any exception thrown by the
 * service is logged and returned as a SYSTEM_TIPS result with the exception message. Either way
 * the client receives a Result body.
 */
package com.drarano.dview8.webapi.controller.history;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.history.DeviceNumberInDto;
import com.drarano.dview8.webapi.dto.output.common.TimeStampValuePairOutDto;
import com.drarano.dview8.webapi.service.history.HistoryService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "History", description = "History Restful API.")
public class HistoryController {
    private static final Logger log = LoggerFactory.getLogger(HistoryController.class);
	private static final Logger LOG = LoggerFactory.getLogger(HistoryController.class);

	/**
	 * Spring injects this field, so it is null if the controller is built by hand outside the
	 * container.
	 */
	@Autowired
	private HistoryService historyService;

    @PostMapping("/history/number/device")
    @ApiOperation(value = "Statistics of device number history.")
    public Result<List<TimeStampValuePairOutDto>> countDeviceNumber(@Valid @ApiParam(value = "Input Parameter") @RequestBody DeviceNumberInDto inDto,
                                                                    BindingResult bindingResult) {
        LOG.info("call /history/number/device --{}", inDto);

        if (bindingResult.hasErrors()) {
            // Only the log line depends on LogPrint.urlRequest; the error result below is returned
            // whether or not the flag is set.
            if (LogPrint.urlRequest) {
                log.info("Call service/history/number/device failed --{}", bindingResult.getFieldError().getDefaultMessage());
            }
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        List<TimeStampValuePairOutDto> rs = null;
        // The broad catch covers every exception from the service and turns it into a Result, so
        // none reaches the web layer from this call.
        try {
            rs = historyService.countDeviceNumber(inDto);
        } catch (Exception e) {
            LOG.error("Call service failed -{}", Utils.getErrorMsg(e));
            return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
        }
        // The service's list is wrapped as it is, with no null or empty check.
        return Utils.success(rs);
    }

}
