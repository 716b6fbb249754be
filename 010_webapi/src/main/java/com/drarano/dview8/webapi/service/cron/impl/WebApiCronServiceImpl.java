/*
 * Runs two Spring scheduled jobs and one cleanup helper. doOneMinute fires at the start of every
 * minute: it reloads license data and monitors servers, and tries a lock whose result decides
 * whether device status counting and the server status check also run. It then stops migration,
 * and on every fifth run it deletes stale Portal users. doTwentyFourHours fires hourly and syncs
 * MACs each time, but checks the license and clears the device log map only on every 24th run. The
 * static counters are shared run state kept only in memory, so a restart sets them back to their
 * initial values.
 */
package com.drarano.dview8.webapi.service.cron.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.base.aop.DeviceControllerLogAspect;
import com.drarano.dview8.webapi.base.lock.WebApiLockService;
import com.drarano.dview8.webapi.service.cron.WebApiCronService;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.server.ServerMonitorService;
import com.drarano.dview8.webapi.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 执行cron表达式的定时任务
 *
 */
@Component
public class WebApiCronServiceImpl implements WebApiCronService {

	private static final Logger log = LoggerFactory.getLogger(WebApiCronServiceImpl.class);

	@Autowired
	private ServerMonitorService serverMonitorService;
	@Autowired
	private DeviceExtService deviceExtService;
	@Autowired
	private WebApiLockService webApiLockService;
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	@Autowired
	private UserDBService userDBService;
	@Autowired
	private UserInfoDBService userInfoDBService;
	@Autowired
	private TimeSettingDBService timeSettingDBService;
	@Autowired
	private LicenseServerService licenseServer;
	
	/**
	 * Makes the start message print only on the first minute run after the class loads.
	 */
	private static boolean isDoOneMinuteTask = true;
	/**
	 * Counts hourly runs toward 24 and goes back to 0 once it gets there.
	 */
	private static int hours = 0;
	/**
	 * Counts minute runs toward the Portal cleanup; runs 1 to 4 only add to it, and run 5 sets it
	 * back to 0.
	 */
	private static int minutes=0;
	
	/**
	 * 每1分钟执行一次
	 */
	@Override
	@Scheduled(cron = "0 0/1 * * * ?")
	public void doOneMinute() {
		try {
			Date now = new Date();

			licenseServer.loadLicenseData();
			if (isDoOneMinuteTask) {
				log.info("Web start performing periodic(0 0/1 * * * ?) tasks({})", now);
				isDoOneMinuteTask = false;
			}

			// Only when this returns true do device counting and the status check run;
			// monitorServers and stopMigration run either way.
			boolean exeWebTask = webApiLockService.tryLock("LockKey_webTask", 20000L);
			//监控服务器状态
			serverMonitorService.monitorServers();
			if (exeWebTask) {
				//统计设备状态数量
				deviceExtService.countDeviceStatusNumber(now);
				//检测服务器状态
				serverMonitorService.checkServerStatus();
			}
			
			//迁移停止检查
			migrationStatisticsService.stopMigration();
			
			//每5分钟清理一次Portal用户信息
			minutes++;
			// The counter goes up just before this check, so the cleanup runs on calls 5, 10, 15
			// and so on; an exception earlier in the try skips that run's increment.
			if(minutes>=5){
				minutes=0;
			    clearDncPortalServerUserInfo();
			}
		} catch(Exception e) {
			log.error("Execute periodic(0 0/1 * * * ?) tasks failed({})",Utils.getErrorMsg(e));
		}
	}
	
	/**
	 * 每24小时执行一次
	 */
	@Override
	@Scheduled(cron = "0 0 0/1 * * ?")
	public void doTwentyFourHours() {
		try {
			//同步MAC地址
			licenseServer.syncLocalMACs();
			// The cron fires at minute 0 of every hour, so 24 runs count as 24 hours.
			hours++;
			log.info("24 hours task,{} hours.",hours);
			// Runs 1 to 23 return here after the MAC sync, and the counter resets only on run 24.
			if(hours < 24) { return; }
			hours = 0;
			log.info("Web start performing periodic(0 0 0/1 * * ?) tasks({})",new Date());
			//检测是否超出license
			licenseServer.checkLicense();
			
			//清空DeviceControllerLogAspect类的静态变量logMap
			DeviceControllerLogAspect.logMap.clear();
			
		} catch(Exception e) {
			log.error("Execute periodic(0 0 0/1 * * ?) tasks failed({})",Utils.getErrorMsg(e));
		}
	}
	
	/**
	 * Deletes Portal-type users whose session looks stale. Users found in the token cache are
	 * kept; users with no UserExpand row or an empty token are deleted; anyone else is kept if
	 * isVerifyToken is explicitly false or the token expiry falls inside the allowed window.
	 */
	private void clearDncPortalServerUserInfo(){
		try{
			List<User> users = userInfoDBService.queryAll();
			if(Utils.isEmpty(users)){
				return ;
			}
			users = users.stream().filter(t -> t.getType() == DViewConstant.UserType.Portal).collect(Collectors.toList());
			if(Utils.isEmpty(users)){
				return ;
			}
			
			List<String> cacheUserIds = TokenUtils.getCacheUserIds(); 
			List<String> userIds = new ArrayList<String>();
			for(User userInfo:users){
				String userId = userInfo.getUserId();
				if(!Utils.isEmpty(cacheUserIds) && cacheUserIds.contains(userId)){
					continue ; 
				}
				
				UserExpand user = userDBService.queryUserById(userId);
				if(user == null){
					userIds.add(userId);
					continue ;
				}
				String accessToken = user.getToken();
				if(Utils.isEmpty(accessToken)){
					userIds.add(userId);
					continue ;
				}
				
				Long nowTime = new Date().getTime();
				// The window defaults to the Pc_token setting. A per-user verifyTokenTime from 5
				// to 60 minutes overrides it, so 30 gives 30*60*1000 = 1,800,000 ms.
				Long tokenTime = timeSettingDBService.queryByName("Pc_token");
				if(userInfo.getVerifyTokenTime() !=null && (userInfo.getVerifyTokenTime() >= 5 && userInfo.getVerifyTokenTime() <= 60)){
					tokenTime = (userInfo.getVerifyTokenTime()*60L*1000L);
				}
				// nowTime becomes the cutoff. With a 30-minute window, a token that expired 10
				// minutes ago is kept, and one that expired 40 minutes ago is deleted.
				nowTime = nowTime - tokenTime;

				if((userInfo.getIsVerifyToken() !=null && !userInfo.getIsVerifyToken()) || (user.getTokenExpirationTime() != null && user.getTokenExpirationTime().getTime() >= nowTime)){
					continue ;
				}
				userIds.add(userId);
			}
			log.info("[ClearDncPortalServerUserInfo] delete userIds:{}",Utils.obj2JsonStr(userIds));

			// Removes the rows from both the user info store and the user store, skipping both
			// calls when nothing is stale.
			if(!Utils.isEmpty(userIds)){
				userInfoDBService.deleteUserInfos(userIds);
				userDBService.deleteUsers(userIds);
			}
		} catch(Exception e){
			// The error is logged and swallowed, so the calling minute job goes on to finish
			// normally.
			log.error(Utils.getErrorMsg(e));
		}
	}

}
