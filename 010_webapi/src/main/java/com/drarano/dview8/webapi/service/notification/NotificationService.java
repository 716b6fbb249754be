package com.drarano.dview8.webapi.service.notification;

import com.drarano.dview8.common.dto.notification.NotificationRuleOutDto;
import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.notification.NotificationInDto;
import com.drarano.dview8.webapi.dto.input.user.UserNotificationInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DevicePortsOutDto;

import java.util.List;
import java.util.Map;

/**
 * 通知管理管理service接口类
 *
 */
public interface NotificationService {

	/**
	 * 创建通知规则
	 * 
	 * @param notificationRule NotificationRule
	 */
	void create(NotificationRule notificationRule) throws Exception;

	/**
	 * 按页和条件模糊查询通知规则
	 * 
	 * @param pagesInDto NotificationRule
	 */
	PageOutDto<NotificationRuleOutDto> likeWithPage(PagesInDto<NotificationRule> pagesInDto);

	/**
	 * 根据多个id删除通知规则
	 * 
	 * @param ids List<String> 通知规则IDs
	 */
	boolean removeByIds(List<String> ids);

	/**
	 * 根据多个id批量开启或关闭通知规则
	 * 
	 * @param statusMap Map<String,Boolean>
	 */
	boolean offOrOpenByIds(Map<String, Boolean> statusMap);

	/**
	 * 查询通知规则
	 * 
	 * @param id String 通知规则ID
	 */
	NotificationRule queryById(String id);

	/**
	 * 修改通知规则
	 * 
	 * @param notificationRule NotificationRule
	 */
	void update(NotificationRule notificationRule) throws Exception;

	/**
	 * 清空用户通知(将所有状态置为已读，忽略置为已读).
	 */
	@Deprecated
	void clearUserNotification() throws Exception;

	/**
	 * 根据通知id清空该通知(将所有状态置为已读，忽略置为已读)
	 */
	@Deprecated
	void clearUserNotification(String notificationId) throws Exception;

	/**
	 * 用户通知详情(查看的同时将该管理员下的所有未读的邮件、sms、软件消息置为已读)
	 */
	NotificationOutDto showUserNotification(String id) throws Exception;

	/**
	 * 查询用户未读的通知总数（包含modify）
	 */
	@Deprecated
	Long countUserUnReadNotification() throws Exception;

	/**
	 * 用户通知列表单个通知设为已读
	 * 
	 * @return Boolean
	 */
	Boolean readUserNotification(NotificationInDto notificationInDto);

	/**
	 * 用户查询通知列表(分页)
	 */
	NotificationOutDto listUserNotificationByPage(UserNotificationInDto userNotificationInDto, Integer pageNo,
			Integer pageSize, Map<String, String> conditions) throws Exception;

	/**
	 * 通过deviceIds获取关联的设备树
	 * 
	 * @return List<DevicePortsOutDto>
	 */
	List<DevicePortsOutDto> listDeviceToPorts(List<String> deviceIds);
}
