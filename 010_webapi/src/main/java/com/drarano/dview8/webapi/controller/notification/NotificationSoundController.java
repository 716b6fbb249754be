/*
 * Serves the notification sound setting over four REST routes: create and update a setting, read
 * the current one, and list the available sounds. Each route delegates to NotificationSoundService
 * and wraps the service's value, or null for update, in a success Result. Both write routes
 * require the notification-management write permission, while the two read routes carry no
 * permission annotation. The log line after a write runs only once the service call has returned
 * normally, and only while LogPrint.urlRequest is on.
 */
package com.drarano.dview8.webapi.controller.notification;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.notification.NotificationSoundService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Notification_Sound", description = "Notification_Sound Restful API.")
public class NotificationSoundController {
    /**
     * Used only for the write confirmations, and only when LogPrint.urlRequest is set.
     */
    private static final Logger log = LoggerFactory.getLogger(NotificationSoundController.class);

    @Autowired
    private NotificationSoundService soundSettingsService;

    @RequiresPermissions("Alarm&Notification_NotificationManagementWrite")
    @PostMapping("/notification/soundsetting")
    @ApiOperation(value = "Create a notification sound setting.")
    @Deprecated
    public Result<NotificationSoundSetting> addNotificationSoundSetting(@ApiParam("Input Parameter.") @RequestBody NotificationSoundSetting input) throws Exception {
        // The setting the service returns, not the raw input, is both logged and sent back, so the
        // client sees the setting in the form the service produced.
        NotificationSoundSetting notificationSoundSetting = soundSettingsService.addNotificationSoundSetting(input);
        if (LogPrint.urlRequest) {
            log.info("notification add successfully!-----{}", notificationSoundSetting);
        }
        return Utils.success(notificationSoundSetting);
    }

    @RequiresPermissions("Alarm&Notification_NotificationManagementWrite")
    @PutMapping("/notification/soundsetting")
    @ApiOperation(value = "Update a notification soundsetting.")
    public Result<Void> updateNotificationSoundSetting(@ApiParam("Input Parameter.") @RequestBody NotificationSoundSetting input) throws Exception {
        // The posted input itself is logged, since no stored copy is read back, and the response
        // carries no data.
        soundSettingsService.updateNotificationSoundSetting(input);
        if (LogPrint.urlRequest) {
            log.info("notification update successfully!-----{}", input);
        }
        return Utils.success(null);
    }

    @GetMapping("/notification/soundsetting")
    @ApiOperation(value = "Query a notification/soundsetting.")
    public Result<NotificationSoundSetting> showSoundSetting() throws Exception {
        // Takes no parameters; the single setting the service returns is wrapped as success.
        return Utils.success(soundSettingsService.showSoundSetting());
    }

    @GetMapping("/notification/sounds")
    @ApiOperation(value = "Query notification sounds .")
    public Result<List<NotificationSoundSetting>> querySounds() throws Exception {
        // The service's list is returned as the result data without filtering here.
        List<NotificationSoundSetting> notificationSounds = soundSettingsService.querySounds();
        return Utils.success(notificationSounds);
    }
}
