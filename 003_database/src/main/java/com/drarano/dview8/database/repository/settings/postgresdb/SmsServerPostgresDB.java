/*
 * Stores and retrieves SmsServer records keyed by a String id. Every method hands its work
 * straight to an inherited DViewPersistencePostgresDB operation such as batchInsert, selectById,
 * updateById or deleteById, and adds no query logic of its own.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.settings.SmsServerPersistence;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * smsServer操作
 * 
 */
@Service
public class SmsServerPostgresDB extends DViewPersistencePostgresDB<SmsServer, String>
                                implements SmsServerPersistence{
	
	/**
	 * 添加smsServer
	 * @param smsServerList 短信服务信息
	 */
	public void insertSmsServers(List<SmsServer> smsServerList){
		super.batchInsert(smsServerList);
	}
	
	/**
	 * 根据id查询smsserver
	 * @param id
	 * @return
	 */
	public  SmsServer selectSmsServerById(String id){
		return super.selectById(id);
	}
	/**
	 * 更新smsserver
	 * @param smsServer
	 */
	public void updateSmsServer(SmsServer smsServer){
		// The whole bean is turned into a column map first, so updateById receives every property
		// of smsServer, and the row is picked by getSmsServerId rather than by a separate
		// argument.
		Map<String, Object> kvs = super.bean2Map(smsServer);
		super.updateById(smsServer.getSmsServerId(), kvs);
	}
	
	/**
	 * 根据Id删除smsserver
	 * @param id
	 */
	public void deleteSmsServer(String id){
		super.deleteById(id);
	}

	@Override
	public List<SmsServer> queryAll() {
		return super.selectAll();
	}

	@Override
	public void insertSmsServer(SmsServer smsServer) {
		super.insert(smsServer);		
	}

	@Override
	public void deleteSmsServers(List<String> ids) {
		super.deleteAll(ids);
	}
	
}
