/*
 * Manages named locks stored as MongoDBLock documents: taking a lock is handed to an eval on the
 * database service, and releasing one deletes the document by id.
 */
package com.drarano.dview8.webapi.base.lock;

import com.drarano.dview8.common.model.lock.MongoDBLock;
import com.drarano.dview8.database.service.eval.EvalDBService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class WebApiLockService {

    @Value("${sysInfo.id:127.0.0.1}")
    private String serverId;

    @Autowired
    private EvalDBService evalDBService;

    @Autowired
    private MongoTemplate mongoTemplate;

    public boolean tryLock(String name, long expires){
        return evalDBService.exeLockEval(name, serverId, expires);
    }

    public void deleteLockKey(String key){
        Query query = new Query();
        // Matches on _id only, so the lock is removed whichever server holds it; an unknown key
        // removes nothing.
        query.addCriteria(Criteria.where("_id").is(key));
        mongoTemplate.remove(query, MongoDBLock.class);
    }

}
