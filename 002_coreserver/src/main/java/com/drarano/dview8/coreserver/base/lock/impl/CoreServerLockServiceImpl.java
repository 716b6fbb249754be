/*
 * Keeps an in-process table of expiring locks keyed by string. tryLock records an expiry time for
 * a key and grants the key again only once that time has passed, while unlock drops the key at
 * once. The table is static, so every instance in the JVM shares it.
 */
package com.drarano.dview8.coreserver.base.lock.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.lock.CoreServerLockService;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class CoreServerLockServiceImpl implements CoreServerLockService {

	// 仅进行简单的锁逻辑判断
	private static ConcurrentHashMap<String, JSONObject> locks = new ConcurrentHashMap<String, JSONObject>();
	
	/***
	 * 尝试获取锁
	 */
	@Override
	public boolean tryLock(String lockKey, long expireTime) {
		boolean success = false;
		if (Utils.isEmpty(lockKey)) {
			return success;
		}
		Date date = new Date();
		// The check and the update happen under one monitor, so two threads cannot both see the
		// same key as free or expired and both succeed.
		synchronized (locks) {
		if (!locks.containsKey(lockKey)) {
			JSONObject lock = new JSONObject();
			lock.put("name", lockKey);
			lock.put("expires", expireTime);
			lock.put("time", date.getTime());
			lock.put("expiresTime", date.getTime() + expireTime);
			locks.put(lockKey, lock);
			success = true;
		} else {
			JSONObject lock = locks.get(lockKey);
			// offset is now minus expiresTime. A lock taken at 1000 with expireTime 500 gets
			// expiresTime 1500, so a call at 1499 fails and a call at 1500 takes the lock over.
			long offset = date.getTime() - lock.getLongValue("expiresTime");
			if (offset >= 0) {
				lock.put("time", date.getTime());
				lock.put("expiresTime", date.getTime() + expireTime);
				locks.replace(lockKey, lock);
				success = true;
			}
		}
		}
		return success;
	}

	/***
	 * 解锁
	 */
	@Override
	public void unlock(String lockKey) {
		if (locks.containsKey(lockKey)) {
			locks.remove(lockKey);
		}
	}
}
