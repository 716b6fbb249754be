/*
 * Exposes HTTP endpoints for listing, inspecting, pausing, restoring, deleting, editing and
 * rebooting configuration tasks, and for looking up task results, settings and cancellation by
 * device. Each handler is gated by a Shiro permission annotation, logs one info line, then passes
 * its path variable or JSON body unchanged to the single injected TaskManagementService. The three
 * paging handlers wrap the service's page object with Utils.success. Every other handler returns
 * the service's Result as is, so the status and message of those responses come from the service.
 * Besides the logger and the service reference, the controller holds no state.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.PageTaskInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.ConfigDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.ConfigTaskOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.SingleExecutionCfgResultOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.TaskHistoryOutDTO;
import com.drarano.dview8.webapi.dto.output.maintenance.TaskSetingOutDto;
import com.drarano.dview8.webapi.service.maintenance.TaskManagementService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level prefix is joined to each method mapping, so for example deleteConfigTask answers
 * DELETE /dview8/api/config_task/{id}; the Swagger tag groups all these operations together in the
 * generated API docs.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_TaskManagement", description = "Task Management.")
public class TaskManagementController {

    /**
     * One static logger is shared by all requests; each handler writes a fixed message at info
     * level before delegating.
     */
    private static final Logger log = LoggerFactory.getLogger(TaskManagementController.class);

    /**
     * Spring injects the service bean into this field; every handler depends on it, and the
     * controller does no validation or data access of its own.
     */
    @Autowired
    TaskManagementService taskManagementService;


    /**
     * Page current tasks.
     *
     * @return PageOutDto
     */
    @RequiresPermissions("Configuration_TaskManagement_CurrentTaskRead")
    @PostMapping("/page/current_task")
    @ApiOperation(value = "Query Page current config task.")
    public Result<PageOutDto<ConfigTaskOutDto>> pageCurrentTasks(@ApiParam("PageTaskInDto Page param.") @RequestBody PagesInDto<PageTaskInDto> taskPageDto) throws Exception {
        // The JSON body is a PagesInDto whose generic payload is a PageTaskInDto filter; the
        // service returns a bare PageOutDto, which is wrapped into a Result here rather than in
        // the service.
        log.info("Query Page current config task by PageTaskInDto.");
        PageOutDto<ConfigTaskOutDto> rs = taskManagementService.pageCurrentTasks(taskPageDto);
        return Utils.success(rs);
    }

    /**
     * Page historical tasks.
     *
     * @return PageOutDto
     */
    @RequiresPermissions("Configuration_TaskManagement_HistoricalTaskRead")
    @PostMapping("/page/historical_task")
    @ApiOperation(value = "Query Page historical config task.")
    public Result<PageOutDto<ConfigTaskOutDto>> pageHistoricalTasks(@ApiParam("PageTaskInDto Page param.") @RequestBody PagesInDto<PageTaskInDto> taskPageDto) throws Exception {
        log.info("Query Page historical config task by PageTaskInDto.");
        // Uses the same body type and wrapping as the current-task page, but requires the separate
        // HistoricalTaskRead permission, so holding only CurrentTaskRead is not enough to page
        // history.
        PageOutDto<ConfigTaskOutDto> rs = taskManagementService.pageHistoricalTasks(taskPageDto);
        return Utils.success(rs);
    }


    /**
     * Page task by ids.
     *
     * @return PageOutDto
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_AdvancedConfigurationRead", "Configuration_FileManagementRead"}, logical = Logical.OR)
    @PostMapping("/page/tasks")
    @ApiOperation(value = "Query Page config task by task ids.")
    public Result<PageOutDto<ConfigTaskOutDto>> pageTaskByIds(@ApiParam("PageTaskInDto Page param.") @RequestBody PagesInDto<List<String>> taskPageDto) throws Exception {
        log.info("Query Page config task by task ids.");
        // Here the PagesInDto payload is a list of task id strings rather than a filter object.
        // The endpoint is open to holders of either batch-configuration advanced read or
        // file-management read, not the task-management read permissions.
        PageOutDto<ConfigTaskOutDto> rs = taskManagementService.pageTaskByIds(taskPageDto);
        return Utils.success(rs);
    }

    /**
     * Delete config task.
     *
     * @return Void
     */
    @RequiresPermissions("Configuration_TaskManagement_CurrentTaskWrite")
    @DeleteMapping("/config_task/{id}")
    @ApiOperation(value = "Delete config task.")
    public Result<Void> deleteConfigTask(@ApiParam("task Id.") @PathVariable("id") String configTaskId) throws Exception {
        log.info("Delete config task by id.");
        // Delete, pause and restore all require CurrentTaskWrite; the Result built by the service
        // is sent back untouched.
        Result<Void> rs = taskManagementService.deleteConfigTask(configTaskId);
        return rs;
    }

    /**
     * Pause config task.
     *
     * @return Void
     */
    @RequiresPermissions("Configuration_TaskManagement_CurrentTaskWrite")
    @PutMapping("/pause/config_task/{id}")
    @ApiOperation(value = "Pause config task.")
    public Result<Void> pauseConfigTask(@ApiParam("task Id.") @PathVariable("id") String configTaskId) throws Exception {
        log.info("Pause config task by id.");
        // Pause and restore share one service method and differ only in the flag: true here pauses
        // the task with the given id.
        Result<Void> rs = taskManagementService.updateConfigTaskStatus(configTaskId, true);
        return rs;
    }


    /**
     * Restore config task.
     *
     * @return Void
     */
    @RequiresPermissions("Configuration_TaskManagement_CurrentTaskWrite")
    @PutMapping("/restore/config_task/{id}")
    @ApiOperation(value = "Restore config task.")
    public Result<Void> restoreConfigTask(@ApiParam("task Id.") @PathVariable("id") String configTaskId) throws Exception {
        log.info("Restore config task by id.");
        // Passing false to the same status method restores the task, so the two endpoints stay
        // mirror images of each other.
        Result<Void> rs = taskManagementService.updateConfigTaskStatus(configTaskId, false);
        return rs;
    }

    /**
     * Show config task seting.
     *
     * @return TaskSetingOutDto
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead"}, logical = Logical.OR)
    @GetMapping("/config_task_seting/by_task_id/{id}")
    @ApiOperation(value = "Show config task seting by task id.")
    public Result<TaskSetingOutDto> showTaskSetingByTaskId(@ApiParam("task Id.") @PathVariable("id") String configTaskId) throws Exception {
        log.info("Show config task seting by task id..");
        // With Logical.OR, either current-task or historical-task read permission is enough, so
        // one settings view serves both task lists.
        Result<TaskSetingOutDto> rs = taskManagementService.showTaskSetingByTaskId(configTaskId);
        return rs;
    }

    /**
     * Show config task result.
     *
     * @return SingleExecutionCfgResultOutDto  Task task result.
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead"}, logical = Logical.OR)
    @GetMapping("/config_task_result/by_task_id/{id}")
    @ApiOperation(value = "Show config task result by task id.")
    public Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByTaskId(@ApiParam("task Id.") @PathVariable("id") String taskId) throws Exception {
        log.info("Show config task result by task id.");
        // The service returns the list already inside a Result, so an empty list or an error
        // status reaches the client exactly as the service built it.
        Result<List<SingleExecutionCfgResultOutDto>> rs = taskManagementService.showTaskResultByTaskId(taskId);
        return rs;
    }

    /**
     * Show config content setting.
     *
     * @return config content setting map
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead"}, logical = Logical.OR)
    @GetMapping("/config_content_setting/{id}")
    @ApiOperation(value = "Show config content setting by task id.")
    public Result<Map<String, Object>> showConfigContentSetting(@ApiParam("task Id.") @PathVariable("id") String taskId) throws Exception {
        log.info("Show config content setting by task id.");
        // The settings come back as an untyped Map whose keys are chosen by the service; Spring
        // serializes it as a plain JSON object.
        Result<Map<String, Object>> rs = taskManagementService.showConfigContentSetting(taskId);
        return rs;
    }

    /**
     * Update config task seting.
     *
     * @return void
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskWrite", "Configuration_TaskManagement_HistoricalTaskWrite"}, logical = Logical.OR)
    @PutMapping("/config_task_seting")
    @ApiOperation(value = "Update config task seting by task id.")
    public Result<Void> updateTaskSeting(@ApiParam("config task input.") @RequestBody ConfigTaskInDto inDTO) throws Exception {
        log.info("Update config task seting by task id.");
        // The task to update is identified inside the ConfigTaskInDto body, not in the path.
        // Either current-task or historical-task write permission allows the update.
        Result<Void> rs = taskManagementService.updateTaskSeting(inDTO);
        return rs;
    }

    /**
     * Reboot a new config task from history task;
     *
     * @return void
     */
    @RequiresPermissions(value = "Configuration_TaskManagement_HistoricalTaskWrite")
    @PostMapping("/reboot_task")
    @ApiOperation(value = "Reboot a new config task from history task.")
    public Result<Void> rebootConfigTask(@ApiParam("config task input.") @RequestBody ConfigTaskInDto inDTO) throws Exception {
        log.info("Reboot a new config task from history task.");
        // Takes the same ConfigTaskInDto as the settings update, but only historical write
        // permission is accepted, and it is a POST because it creates a new task from a historical
        // one.
        Result<Void> rs = taskManagementService.rebootConfigTask(inDTO);
        return rs;
    }

    /**
     * Show Task History Record.
     *
     * @return TaskHistoryOutDTO
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead"}, logical = Logical.OR)
    @GetMapping("/task_history_record/{id}")
    @ApiOperation(value = "Show a task history record.")
    public Result<List<TaskHistoryOutDTO>> showTaskHistoryRecord(@ApiParam("task Id.") @PathVariable("id") String taskId) throws Exception {
        log.info("Show a task history record.");
        // Readable with either task-management read permission; the service supplies the list of
        // history records for the task id.
        Result<List<TaskHistoryOutDTO>> rs = taskManagementService.showTaskHistoryRecord(taskId);
        return rs;
    }

    /**
     * Show config task result.
     *
     * @param deviceInDto deviceId
     * @return SingleExecutionCfgResultOutDto Task task result.
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementRead", "Configuration_ConfigManagement_BackupRead", "Configuration_ConfigManagement_RestoreRead"}, logical = Logical.OR)
    @PostMapping("/config_task_result")
    @ApiOperation(value = "Show config task result by device id.")
    public Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByDeviceId(@ApiParam("device Id.") @RequestBody DeviceInDto deviceInDto) throws Exception {
        log.info("Show config task result by device id.");
        // Device-centred endpoints are gated by firmware, backup or restore permissions instead of
        // task-management ones. The device id travels in a DeviceInDto JSON body, which is why
        // this read is mapped as a POST.
        Result<List<SingleExecutionCfgResultOutDto>> rs = taskManagementService.showTaskResultByDeviceId(deviceInDto);
        return rs;
    }

    /**
     * Show config task devices.
     *
     * @param taskId task id.
     * @return ConfigDeviceOutDto   Config task devices.
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead"}, logical = Logical.OR)
    @GetMapping("/task/devices/{taskId}")
    @ApiOperation(value = "Show config task devices by task id.")
    public Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskId(@PathVariable("taskId") String taskId) throws Exception {
        log.info("Show config task devices by task id.");
        // The path variable is named taskId to match the {taskId} placeholder in the mapping; the
        // list of devices comes straight from the service.
        Result<List<ConfigDeviceOutDto>> rs = taskManagementService.showTaskDevicesByTaskId(taskId);
        return rs;
    }

    /**
     * Show config task devices.
     *
     * @param taskIds   task ids.
     * @return ConfigDeviceOutDto   Config task devices.
     */
    @RequiresPermissions(value = {"Configuration_TaskManagement_CurrentTaskRead", "Configuration_TaskManagement_HistoricalTaskRead", "Configuration_FileManagementRead"}, logical = Logical.OR)
    @PostMapping("/task/devices")
    @ApiOperation(value = "Show config task devices by task ids.")
    public Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskIds(@ApiParam("task Ids.") @RequestBody List<String> taskIds) throws Exception {
        log.info("Show config task devices by task ids.");
        // The ids arrive as a JSON array in the request body. File-management read is accepted
        // here in addition to the two task-management read permissions.
        Result<List<ConfigDeviceOutDto>> rs = taskManagementService.showTaskDevicesByTaskIds(taskIds);
        return rs;
    }


    /**
     * Cancel device config task.
     *
     * @param deviceInDto   device id.
     * @return Void
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementWrite", "Configuration_ConfigManagement_BackupWrite", "Configuration_ConfigManagement_RestoreWrite"}, logical = Logical.OR)
    @PostMapping("/cancel/task")
    @ApiOperation(value = "Cancel device config task by device id.")
    public Result<Void> cancelCofigTaskByDeviceId(@ApiParam("device Id.") @RequestBody DeviceInDto deviceInDto) throws Exception {
        log.info("Cancel device config task by device id.");
        // Cancelling needs any one of the firmware, backup or restore write permissions; the
        // DeviceInDto body is handed to the service unchanged.
        Result<Void> rs = taskManagementService.cancelCofigTaskByDeviceId(deviceInDto);
        return rs;
    }


    /**
     * Show device seting.
     *
     * @return TaskSetingOutDto
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementRead", "Configuration_ConfigManagement_BackupRead", "Configuration_ConfigManagement_RestoreRead"}, logical = Logical.OR)
    @PostMapping("/device/seting")
    @ApiOperation(value = "Query config task seting by device id.")
    public Result<TaskSetingOutDto> showTaskSetingByDeviceId(@ApiParam("device Id.") @RequestBody DeviceInDto deviceInDto) throws Exception {
        log.info("Query config task seting by device id.");
        // This is the read counterpart of the cancel endpoint, using the same DeviceInDto body and
        // the three matching read permissions.
        Result<TaskSetingOutDto> rs = taskManagementService.showTaskSetingByDeviceId(deviceInDto);
        return rs;
    }

    /**
     * Only one permission is listed, so Logical.OR makes no difference here: the caller must hold
     * firmware-management write.
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementWrite"}, logical = Logical.OR)
    @PostMapping("/upgrade/reboot/{deviceId}")
    @ApiOperation(value = "Reboot device for upgrade by device id.")
    public Result<Void> rebootDevice2Upgrade(@PathVariable("deviceId") String deviceId) throws Exception {
        log.info("Reboot device for upgrade by device id.");
        // Unlike the other device endpoints, the device id comes from the path as a raw string
        // rather than from a DeviceInDto body.
        Result<Void> rs = taskManagementService.rebootDevice2Upgrade(deviceId);
        return rs;
    }
}
