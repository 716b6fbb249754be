package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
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

import java.util.List;
import java.util.Map;

/**
 * Task query and control. pageCurrentTasks and pageHistoricalTasks page latest and historical
 * tasks, using a PageTaskInDto filter. deleteConfigTask takes its ids as a single String and also
 * removes saved file information. updateConfigTaskStatus starts or pauses a task according to
 * isEnable. Most lookups are keyed by task id. showTaskResultByDeviceId, cancelCofigTaskByDeviceId
 * and showTaskSetingByDeviceId instead use the execution-result id carried in a DeviceInDto.
 * pageTaskByIds pages over a list of task ids. Only showTaskSetingByTaskId, updateTaskSeting,
 * rebootConfigTask, showTaskSetingByDeviceId and rebootDevice2Upgrade declare exceptions.
 */
public interface TaskManagementService {

    /**
     * 分页查询lastest任务基本信息
     *
     * @param input
     * @return
     */
    PageOutDto<ConfigTaskOutDto> pageCurrentTasks(PagesInDto<PageTaskInDto> input);

    /**
     * 分页查询history任务基本信息
     *
     * @param input
     * @return
     */
    PageOutDto<ConfigTaskOutDto> pageHistoricalTasks(PagesInDto<PageTaskInDto> input);

    /**
     * 删除任务及保存文件信息
     *
     * @param ids
     * @return
     */
    Result<Void> deleteConfigTask(String ids);

    /**
     * 任务的启动/暂停
     *
     * @param taskId   任务id
     * @param isEnable 控制标识
     * @return
     */
    Result<Void> updateConfigTaskStatus(String taskId, boolean isEnable);

    /**
     * 查询任务信息依据任务id
     *
     * @param taskId
     * @return
     * @throws Exception
     */
    Result<TaskSetingOutDto> showTaskSetingByTaskId(String taskId) throws Exception;

    /**
     * 查询任务结果列表依据任务id
     *
     * @param taskId
     * @return
     */
    Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByTaskId(String taskId);

    /**
     * 查询备份文件依据任务id
     *
     * @param taskId
     * @return
     */
    Result<Map<String, Object>> showConfigContentSetting(String taskId);

    /**
     * 修改任务信息依据任务id
     *
     * @param taskDTO
     * @return
     * @throws Exception
     */
    Result<Void> updateTaskSeting(ConfigTaskInDto taskDTO) throws Exception;

    /**
     * 根据任务详情重启任务
     *
     * @param taskSeting
     * @return
     * @throws Exception
     */
    Result<Void> rebootConfigTask(ConfigTaskInDto taskSeting) throws Exception;

    /**
     * 根据任务id查询历史任务
     *
     * @param taskId
     * @return
     */
    Result<List<TaskHistoryOutDTO>> showTaskHistoryRecord(String taskId);

    /**
     * 根据任务id分页查询历史任务
     *
     * @param input
     * @return
     */
    PageOutDto<ConfigTaskOutDto> pageTaskByIds(PagesInDto<List<String>> input);

    /**
     * 根据执行结果id查询结果
     *
     * @param inDto
     * @return
     */
    Result<List<SingleExecutionCfgResultOutDto>> showTaskResultByDeviceId(DeviceInDto inDto);

    /**
     * 查询任务执行情况根据任务id
     *
     * @param id
     * @return
     */
    Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskId(String id);

    /**
     * 根据执行结果id取消任务
     *
     * @param inDto
     * @return
     */
    Result<Void> cancelCofigTaskByDeviceId(DeviceInDto inDto);

    /**
     * 根据执行结果id获取任务信息
     *
     * @param inDto
     * @return
     */
    Result<TaskSetingOutDto> showTaskSetingByDeviceId(DeviceInDto inDto) throws Exception;

    /**
     * 根据设备id重启任务
     *
     * @param deviceId
     * @return
     * @throws Exception
     */
    Result<Void> rebootDevice2Upgrade(String deviceId) throws Exception;

    /**
     * 根据任务ids获取所有任务
     *
     * @param taskIds
     * @return
     */
    Result<List<ConfigDeviceOutDto>> showTaskDevicesByTaskIds(List<String> taskIds);

}
