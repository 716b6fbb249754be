/*
 * Takes an incoming task, skips it when it is null or has no type, and assigns a random id if it
 * lacks one. It then inflates any zlib-compressed result bytes into the result string and clears
 * the raw fields. The shared observable notifies its observers with the task, and the debug
 * service records it.
 */
package com.drarano.dview8.coreserver.base.message.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.coreserver.base.message.CoreServerMsgDispatcherService;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 消息分发  具体执行消息内容的处理
 */
@Deprecated
public class CoreServerMsgDispatcherServiceImpl implements CoreServerMsgDispatcherService {
	
	/**
	 * 获取CoreServer整个系统的被观察者
	 */
	@Autowired
	private CoreServerObservable coreServerObservable;
	
	@Autowired
	private CoreServerDebugService coreServerBetaService;
	
	@Override
	public void dispatchMsg(final Task job)  throws Exception {
		if(job == null || Utils.isEmpty(job.getTaskType())) {
			return ;
		}
		//如果消息没有分配Id,则直接分配一个
		if(Utils.isEmpty(job.getTaskId())) {
			job.setTaskId(UUID.randomUUID().toString());
		}
		
		/** 解压 */
		byte[] resultArray = job.getResultArray();
		if(resultArray != null) {
			// The decoded text uses the platform default charset.
			resultArray = ZlibUtils.decompress(resultArray);
			job.setResult(new String(resultArray));
		}
		// Clearing these leaves observers and the debug record with only the decoded result
		// string.
		job.setContext(null);
		job.setContextArray(null);
		job.setResultArray(null);
		//清理
		resultArray = null;
		
		//要被观察者 (CoreServerObservable) 消息状态发生改变
		coreServerObservable.setChanged();
		//通知观察者
		coreServerObservable.notifyObservers(job);
		
		// This runs after notification, so it records any changes that observers made to the task.
		coreServerBetaService.recordProbeMsgInfo(job);
	}
}
