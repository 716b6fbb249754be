/*
 * Exposes schedule range operations over REST and delegates each of them to ScheduleRangeService.
 * Create, paged query and update check the BindingResult first. On an error they answer with an
 * INVALID_VALUE failure carrying the first field error's message, before any logging or locking.
 * Create and update then call the service while holding the controller's lock. The paged query
 * builds a plain key/value filter map from its entity with generateScheduleQryMap, while the
 * id-based handlers pass their ids straight to the service.
 */
package com.drarano.dview8.webapi.controller.schedule;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.ScheduleRangeOutDto;
import com.drarano.dview8.webapi.dto.output.system.ScheduleRangeReferenceOutDto;
import com.drarano.dview8.webapi.service.schedule.ScheduleRangeService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Maps;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for schedule ranges under /dview8/api. Create and update share one lock per
 * controller instance, with the same wait pattern as the schedule controller.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "ScheduleRange", description = "ScheduleRange Restful API.")
public class ScheduleRangeController {

    private static final Logger log = LoggerFactory.getLogger(ScheduleRangeController.class);

    /**
     * Injected by Spring; every handler delegates its work to this service.
     */
    @Autowired
    private ScheduleRangeService scheduleRangeService;

    /**
     * This lock is shared by createScheduleRange and updaterangeOne.
     */
    private Lock lock = new ReentrantLock();

    @PostMapping("/schedule/range")
    @ApiOperation("Create schedule range.")
    public Result<ScheduleRangeDto> createScheduleRange(@RequestBody ScheduleRangeDto inDto, BindingResult bindingResult) throws Exception {
        // Validation runs before the lock, so invalid input returns early without ever waiting on
        // or taking the lock.
        if (bindingResult.hasErrors()) {
            log.error("Call service /scheduleRange failed -{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/scheduleRange");
        }
        // This waits 3 seconds, then until the lock is free, so create always runs under the lock.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        // The timed wait can be interrupted, throwing InterruptedException out through the throws
        // clause; the blocking lock() that follows ignores interrupts.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        // Assigned only inside the try; if create throws, the exception leaves after the finally
        // block and the success return is skipped.
        ScheduleRangeDto rangeDto;
        try {
            rangeDto = scheduleRangeService.create(inDto);
        } finally {
            // The lock is released whether create returns normally or throws.
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        return Utils.success(rangeDto);
    }

    @PostMapping("/schedule/range/page")
    @ApiOperation("Query schedule range with page.")
    public Result<PageOutDto<ScheduleRangeOutDto>> queryScheduleRangeWithPage(@RequestBody PagesInDto<ScheduleRangeDto> inDto,
                                                                              BindingResult bindingResult) {
        // An invalid query body is rejected the same way, with the first field error's message.
        if (bindingResult.hasErrors()) {
            log.error("Call service /schedule/range/page failed -{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/range/page -{}", inDto);
        }

        // Page number, page size and sorts are passed on unchecked; nulls reach queryWithPage as
        // they are.
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sorts = inDto.getSorts();
        // Replacing a null entity with an empty DTO means generateScheduleQryMap never takes its
        // null branch when called from here.
        if (inDto.getEntity() == null) {
            inDto.setEntity(new ScheduleRangeDto());
        }
        ScheduleRangeDto dto = inDto.getEntity();
        // The service receives the filter as a map keyed by name, expirationTime, effectiveTime,
        // ids and description, not as a model object.
        Map<String, Object> queryMap = generateScheduleQryMap(dto);
        PageOutDto<ScheduleRangeOutDto> pageOutDto = scheduleRangeService.queryWithPage(pageNo, pageSize, sorts, queryMap);
        return Utils.success(pageOutDto);
    }

    /**
     * Builds the filter map for the paged query. A null dto gives an empty map. Otherwise name,
     * ids and description are always put, even when null, because a HashMap accepts null values.
     * Each timestamp key is added only under its own condition.
     */
    private Map<String, Object> generateScheduleQryMap(ScheduleRangeDto dto) {
        Map<String, Object> queryMap = Maps.newHashMap();
        if (dto == null) {
            return queryMap;
        }
        queryMap.put("name", dto.getName());
        // A timestamp of 0 or less counts as not given and leaves its key out. For example,
        // expirationTimestamp 0 adds no "expirationTime", while effectiveTimestamp 1000 puts new
        // Date(1000) under "effectiveTime".
        if (dto.getExpirationTimestamp() > 0) {
            queryMap.put("expirationTime", new Date(dto.getExpirationTimestamp()));
        }
        if (dto.getEffectiveTimestamp() > 0) {
            queryMap.put("effectiveTime", new Date(dto.getEffectiveTimestamp()));
        }
        // The id list is put as is under "ids", alongside the single-valued fields.
        queryMap.put("ids", dto.getIds());
        queryMap.put("description", dto.getDescription());
        return queryMap;
    }

    @GetMapping("/schedule/range/{id}")
    @ApiOperation("Query a schedule range.")
    public Result<ScheduleRange> queryschedulerangeById(@ApiParam("Schedule id") @PathVariable("id") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/range/id");
        }
        ScheduleRange rs = null;
        // The service's ScheduleRange is returned as is, without conversion to a DTO.
        rs = scheduleRangeService.queryById(id);
        return Utils.success(rs);
    }

    /**
     * This path sits under /range rather than /schedule/range. It returns ScheduleTaskInfo
     * entries, while the handler at /schedule/range/task_info returns reference DTOs.
     */
    @GetMapping("/range/task_info/{rangeId}")
    @ApiOperation("Query schedule task info.")
    public Result<List<ScheduleTaskInfo>> listRangeTaskInfoById(@ApiParam("Range Id") @PathVariable("rangeId") String id) {
        if (LogPrint.urlRequest) {
            log.info("Call service/range/task_info/{rangeId}");
        }
        List<ScheduleTaskInfo> rs = null;
        rs = scheduleRangeService.listRangeTaskInfoById(id);
        return Utils.success(rs);
    }

    @PutMapping("/schedule/range")
    @ApiOperation("Update schedule range.")
    public Result<Boolean> updaterangeOne(@RequestBody ScheduleRangeDto inDto, BindingResult bindingResult) throws Exception {
        // Update validates like create, so invalid input never takes the lock.
        if (bindingResult.hasErrors()) {
            log.error("Call service /schedule/range failed -{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/range");
        }
        // This has the same wait as createScheduleRange, so modifyById also runs under the lock.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        try {
            scheduleRangeService.modifyById(inDto);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        // The response is true whenever modifyById returns without throwing; its own return value
        // is not used.
        return Utils.success(true);
    }

    @DeleteMapping("/schedule/range/{id}")
    @ApiOperation("Delete a schedule range.")
    public Result<Boolean> deleteRangeById(@ApiParam("Schedule id") @PathVariable("id") String id) {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/range/id");
        }
        Boolean rs = null;
        // The service's Boolean is returned unchanged.
        rs = scheduleRangeService.deleteById(id);
        return Utils.success(rs);
    }

    @DeleteMapping("/schedule/range")
    @ApiOperation("Delete  schedule ranges.")
    public Result<Boolean> deleteRangeByIds(@ApiParam("Schedule ids") @RequestBody List<String> ids) {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/range/ids");
        }
        Boolean rs = null;
        // The ids come from the request body as a JSON array, unlike the single delete, which
        // reads its id from the path.
        rs = scheduleRangeService.deleteByIds(ids);
        return Utils.success(rs);
    }

    @GetMapping("/schedule/range/task_info/{rangeId}")
    @ApiOperation("Query range task info.")
    public Result<List<ScheduleRangeReferenceOutDto>> listRangeRangeTaskInfoById(@ApiParam("Range id") @PathVariable("rangeId") String id) {
        if (LogPrint.urlRequest) {
            log.info("Call serviceschedule/range/task_info/page");
        }
        List<ScheduleRangeReferenceOutDto> rs = null;
        // Takes a range id and returns ScheduleRangeReferenceOutDto entries from
        // queryScheduleRangeReferenceV2, with no paging.
        rs = scheduleRangeService.queryScheduleRangeReferenceV2(id);
        return Utils.success(rs);
    }

}
