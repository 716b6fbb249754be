package com.drarano.dview8.webapi.service.notification;

import com.drarano.dview8.common.model.notification.NotificationSoundSetting;

import java.util.List;

/**
 * 告警相关配置(声音的配置)
 * 
 *
 */
public interface NotificationSoundService {
	/**
	 * 告警声音,添加
	 * 
	 * @param soundSetting
	 */
	NotificationSoundSetting addNotificationSoundSetting(NotificationSoundSetting soundSetting) throws Exception;
	/**
	 * 告警声音,更新声音
	 * 
	 * @param soundSetting
	 */
	void updateNotificationSoundSetting(NotificationSoundSetting soundSetting) throws Exception;

	/**
	 * 声音下拉列表
	 */
	List<NotificationSoundSetting> querySounds();
	
	/**
	 * 用户配置声音初始化时，查询配置信息
	 */
	NotificationSoundSetting showSoundSetting();
	
}
