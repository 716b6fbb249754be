/*
 * Exposes schedule operations over REST under /dview8/api and hands each request to
 * ScheduleService, wrapping the service's answer with Utils.success. Create and update run their
 * service calls while holding one ReentrantLock owned by the controller, so within this process a
 * create and an update never run at the same time. Reads and deletes run without the lock. The
 * paged query turns its filter DTO into a Schedule model with ScheduleDtoAssembler before
 * querying. Every handler logs its call only when LogPrint.urlRequest is set.
 */
package com.drarano.dview8.webapi.controller.schedule;

import com.drarano.dview8.common.assembler.schedule.ScheduleDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.schedule.ScheduleService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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

@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "Schedule", description = "Schedule Restful API.")
public class ScheduleController {
    private static final Logger log = LoggerFactory.getLogger(ScheduleController.class);

    /**
     * Injected by Spring; every handler delegates its work to this service.
     */
    @Autowired
    private ScheduleService scheduleService;

    /**
     * This lock is shared by createSchedule and updatescheduleOne.
     */
    private Lock lock = new ReentrantLock();

    @PostMapping("/schedule")
    @ApiOperation("Create schedule.")
    public Result<ScheduleDto> createSchedule(@RequestBody ScheduleDto inDto, BindingResult bindingResult) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule");
        }
        // This waits 3 seconds, then until the lock is free, so concurrent writes exclude each
        // other.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        // The timed tryLock can be interrupted while it waits, and the InterruptedException leaves
        // through the method's throws clause; the lock() call that follows ignores interrupts.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        // Assigned only inside the try; if create throws, the exception propagates after the
        // finally block and the success return is never reached.
        ScheduleDto scheduleDto;
        try {
            scheduleDto = scheduleService.create(inDto);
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
        return Utils.success(scheduleDto);
    }


    @PostMapping("/schedule/page")
    @ApiOperation("Query schedule with page.")
    public Result<PageOutDto<ScheduleDto>> queryScheduleWithPage(@RequestBody PagesInDto<ScheduleDto> inDto, BindingResult bindingResult)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/page -{}", inDto);
        }

        // Page number, page size and sorts are passed on unchecked, so any null from the request
        // reaches queryWithPage as is.
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sorts = inDto.getSorts();
        // A missing entity becomes an empty ScheduleDto, so the assembler always receives an
        // object rather than null.
        if (inDto.getEntity() == null) {
            inDto.setEntity(new ScheduleDto());
        }
        ScheduleDto dto = inDto.getEntity();
        // A new assembler is created on each call.
        ScheduleDtoAssembler scheduleDtoAssembler = new ScheduleDtoAssembler();
        Schedule scheduleQry = scheduleDtoAssembler.toModel(dto);
        PageOutDto<ScheduleDto> pageOutDto = scheduleService.queryWithPage(pageNo, pageSize, sorts, scheduleQry);
        return Utils.success(pageOutDto);
    }

    @GetMapping("/schedule/{id}")
    @ApiOperation("Query a schedule.")
    public Result<Schedule> queryscheduleById(@ApiParam("Schedule id") @PathVariable("id") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/id");
        }
        Schedule rs = null;
        rs = scheduleService.queryById(id);
        return Utils.success(rs);
    }

    @PutMapping("/schedule")
    @ApiOperation("Update schedule.")
    public Result<Boolean> updatescheduleOne(@RequestBody ScheduleDto inDto, BindingResult bindingResult) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule");
        }
        // This uses the same lock and wait as createSchedule, so modifyById also runs under the
        // lock.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        try {
            scheduleService.modifyById(inDto);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        // The response is true whenever modifyById returns without throwing; the service's own
        // return value is not used.
        return Utils.success(true);
    }

    @DeleteMapping("/schedule/{id}")
    @ApiOperation("Delete a schedule.")
    public Result<Boolean> deleteScheduleById(@ApiParam("Schedule id") @PathVariable("id") String id) {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/id");
        }
        Boolean rs = null;
        // The single delete takes its id from the path, and the service's Boolean is returned
        // unchanged.
        rs = scheduleService.deleteById(id);
        return Utils.success(rs);
    }

    @DeleteMapping("/schedule")
    @ApiOperation("Delete schedules.")
    public Result<Boolean> deleteScheduleByIds(@ApiParam("Schedule ids") @RequestBody List<String> ids) {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/id");
        }
        Boolean rs = null;
        // The batch delete reads the ids from the request body as a JSON array.
        rs = scheduleService.deleteByIds(ids);
        return Utils.success(rs);
    }

    @PostMapping("/schedule/task_info/page")
    @ApiOperation("Query a schedule.")
    public Result<PageOutDto<ScheduleTaskInfo>> pageScheduleTaskinfoById(@RequestBody PagesInDto<List<String>> inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/task_info/page");
        }
        PageOutDto<ScheduleTaskInfo> rs = null;
        // The whole PagesInDto, whose entity is a list of strings, goes to the service;
        // queryScheduleWithPage instead unpacks its paging fields here.
        rs = scheduleService.pageScheduleTaskinfoByIds(inDto);
        return Utils.success(rs);
    }

    @GetMapping("/schedule/task_info/{scheduleId}")
    @ApiOperation("Query schedule task info.")
    public Result<List<ScheduleTaskInfo>> listScheduleTaskInfoById(@ApiParam("Schedule id") @PathVariable("scheduleId") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/schedule/task_info/page");
        }
        List<ScheduleTaskInfo> rs = null;
        // Returns the full list for one schedule id, with no paging.
        rs = scheduleService.listScheduleTaskInfoById(id);
        return Utils.success(rs);
    }
}
