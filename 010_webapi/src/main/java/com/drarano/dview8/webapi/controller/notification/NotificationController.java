/*
 * Exposes REST endpoints under /dview8/api for notification rules, per-user notifications and a
 * device-to-port lookup. Each handler forwards its decoded body or path variable to the injected
 * NotificationService and wraps what comes back with Utils.success. Rule creation is the only path
 * serialized through the controller's lock, so updates, deletes and queries reach the service
 * concurrently with it. Handlers declare throws Exception, so a service exception leaves the
 * handler as an exception rather than a failed Result; only the paged user query builds a failed
 * Result itself.
 */
package com.drarano.dview8.webapi.controller.notification;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.notification.NotificationRuleOutDto;
import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.notification.NotificationInDto;
import com.drarano.dview8.webapi.dto.input.user.UserNotificationInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DevicePortsOutDto;
import com.drarano.dview8.webapi.service.notification.NotificationService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.apache.shiro.authz.annotation.RequiresPermissions;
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
@RequestMapping("/dview8/api")
@Api(tags = "Notification", description = "Notification Restful API.")
public class NotificationController {
    /**
     * Shared by every handler: gated request tracing goes through it, and so do the unconditional
     * error lines for a failed unlock or a bad paging request.
     */
    private static final Logger log = LoggerFactory.getLogger(NotificationController.class);

    @Autowired
    private NotificationService notificationService;
    /**
     * One lock per controller instance, so with Spring's default singleton scope every call to
     * addNotificationRule contends for the same lock. Being a JVM-local ReentrantLock, it
     * serializes rule creation inside this process only, not across several running servers.
     */
    private Lock lock = new ReentrantLock();

    @RequiresPermissions("Alarm&Notification_NotificationManagementWrite")
    @PostMapping("/notification/rule")
    @ApiOperation(value = "Create an /notification/rules.")
    public Result<Void> addNotificationRule(@Valid @ApiParam("Input Parameter.") @RequestBody NotificationRule notificationRule) throws Exception {
        // Waits up to three seconds for the lock. An interrupt during this wait throws
        // InterruptedException, which escapes through throws Exception before any lock is held.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            // When the timed wait runs out, the code falls back to an untimed lock() that blocks
            // until the lock frees, so contention never turns a request away. From here on
            // isGetLock is always true.
            lock.lock();
            isGetLock = true;
        }
        // create runs only while the lock is held. If it throws, the finally block still releases
        // the lock before the exception propagates.
        try {
            notificationService.create(notificationRule);
        } finally {
            if (isGetLock) {
                // A failed unlock is logged and swallowed, so the caller still receives success
                // when create itself succeeded.
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        // The response carries no data, so the created rule is not echoed back.
        return Utils.success(null);
    }

    @RequiresPermissions("Alarm&Notification_NotificationManagementRead")
    @PostMapping("/notification/rules/page")
    @ApiOperation(value = "Query /notification/rules with page.")
    public Result<PageOutDto<NotificationRuleOutDto>> queryNotificationRulesWithPage(
            @RequestBody PagesInDto<NotificationRule> inDto, BindingResult bindingResult)
            throws Exception {
        // Filter entity, page number, page size and sorts all travel inside PagesInDto. The page
        // DTO the service returns is wrapped as success.
        return Utils.success(notificationService.likeWithPage(inDto));
    }

    @RequiresPermissions("Alarm&Notification_NotificationManagementWrite")
    @DeleteMapping("/notification/rules")
    @ApiOperation(value = "Delete by ids.")
    public Result<Boolean> removeNotificationByIds(@RequestBody List<String> notificationRuleIds) throws Exception {
        // Every id in the body list goes to the service in one call, and the Boolean it returns
        // becomes the result data.
        return Utils.success(notificationService.removeByIds(notificationRuleIds));
    }

    @Deprecated
    @GetMapping("/notification/rule/{id}")
    @ApiOperation(value = "Query a notification rule.")
    public Result<NotificationRule> _querynotificationById(
            @ApiParam("Notification Rule id") @PathVariable("id") String id) throws Exception {
        // Whatever the service returns for the id, including for an id it does not know, is
        // wrapped as success.
        return Utils.success(notificationService.queryById(id));
    }

    @RequiresPermissions("Alarm&Notification_NotificationManagementWrite")
    @PutMapping("/notification/rule")
    @ApiOperation("Update a notification rule.")
    public Result<Void> updateNotificationRule(
            @ApiParam("Input Parameter.") @RequestBody NotificationRule inDto)
            throws Exception {
        // Update runs outside the lock that creation uses, so it can interleave with a concurrent
        // create.
        notificationService.update(inDto);
        return Utils.success(null);
    }

    /* The user Notification service */
    @GetMapping("/user/notification/{type}")
    @ApiOperation(value = "show user notification.")
    public Result<NotificationOutDto> showUserNotification(
            @NotEmpty @ApiParam("type: Web or APP") @PathVariable("type") String type) throws Exception {
        // Request tracing is written only while the global LogPrint.urlRequest switch is on; each
        // user-notification handler and the device-port handler use the same guard.
        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification .");
        }
        // The type path segment is handed over as given.
        NotificationOutDto rs = notificationService.showUserNotification(type);
        return Utils.success(rs);
    }

    @DeleteMapping("/user/notification")
    @ApiOperation(value = "delete user notification.")
    @Deprecated
    public Result<Void> _clearUserNotification() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification .");
        }
        // Uses the no-argument service overload to clear the current user's notifications; the
        // route below clears by id through the one-argument overload.
        notificationService.clearUserNotification();
        return Utils.success(null);
    }

    @DeleteMapping("/user/notification/{id}")
    @ApiOperation(value = "delete user notification.")
    @Deprecated
    public Result<Void> _clearUserNotificationById(@ApiParam(value = "user notification Id.") @PathVariable(value = "id") String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification .");
        }
        notificationService.clearUserNotification(id);
        return Utils.success(null);
    }

    @GetMapping("/user/notification/count/unread")
    @ApiOperation(value = "count unread user notification.")
    @Deprecated
    public Result<Long> _countUserUnReadNotification() {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification/count/unread .");
        }
        // Always answers 0 without calling the service.
        Long rs = 0L;
        return Utils.success(rs);
    }

    @PutMapping("/user/notification/read")
    @ApiOperation(value = "read user notification.")
    public Result<Boolean> readUserNotification(@ApiParam(value = "user notification param.") @RequestBody NotificationInDto notificationInDto) {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification/read .");
        }
        Boolean rs = false;
        // The Boolean from the service always replaces the initial false before it is returned.
        rs = notificationService.readUserNotification(notificationInDto);
        return Utils.success(rs);
    }

    @PostMapping("/user/notification/page")
    @ApiOperation("Fuzzy query user notification by paging")
    public Result<NotificationOutDto> listUserNotificationByPage(@Valid
                                                         @ApiParam("User notification and paging informations.")
                                                         @RequestBody PagesInDto<UserNotificationInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        // Because a BindingResult follows the @Valid body, validation errors land here instead of
        // being thrown. The first field error's message is logged and returned as INVALID_VALUE,
        // and the service is never called.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/user/notification/page --{}", pagesInDto);
        }

        // The wrapper is unpacked, and the service takes the entity, page number, page size and
        // sort list as separate arguments.
        NotificationOutDto rs = notificationService.listUserNotificationByPage(pagesInDto.getEntity(), pagesInDto.getPageNo(),
                pagesInDto.getPageSize(), pagesInDto.getSorts());
        return Utils.success(rs);
    }

    @PostMapping("/notification/device/port")
    @ApiOperation("Query device port by device.")
    public Result<List<DevicePortsOutDto>> listDeviceToPorts(@ApiParam("Input Parameter,device id list.") @RequestBody List<String> deviceIds) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/notification/device/port");
        }
        // The submitted device ids go to the service in one call, and the list of per-device port
        // DTOs it returns is wrapped as success.
        List<DevicePortsOutDto> rs = notificationService.listDeviceToPorts(deviceIds);
        return Utils.success(rs);
    }
}
