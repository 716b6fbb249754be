/*
 * Spring service that implements SystemActiveInfoDBService by passing each call straight to the
 * injected SystemActiveInfoPersistence. It adds no checks or conversion of its own.
 */
package com.drarano.dview8.database.service.system.impl;

import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.database.repository.system.SystemActiveInfoPersistence;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemActiveInfoDBServiceImpl implements SystemActiveInfoDBService {

  /**
   * The field has the same name as its type. In the method bodies Java resolves that name to this
   * field rather than the type, so the calls below are instance calls on the injected bean.
   */
  @Autowired
  private SystemActiveInfoPersistence SystemActiveInfoPersistence;


  @Override
  public SystemActiveInfo add(SystemActiveInfo SystemActiveInfo) {
    return SystemActiveInfoPersistence.insert(SystemActiveInfo);
  }

  @Override
  public List<SystemActiveInfo> adds(List<SystemActiveInfo> SystemActiveInfos) {
    return SystemActiveInfoPersistence.batchInsert(SystemActiveInfos);
  }

  @Override
  public SystemActiveInfo modify(SystemActiveInfo SystemActiveInfo) {
    return SystemActiveInfoPersistence.updateById(SystemActiveInfo);
  }

  @Override
  public List<SystemActiveInfo> modifys(List<SystemActiveInfo> SystemActiveInfos) {
    // The batch update's return value is ignored, and the method returns the same list the caller
    // passed in.
    SystemActiveInfoPersistence.batchUpdateById(SystemActiveInfos);
    return SystemActiveInfos;
  }

  @Override
  public List<SystemActiveInfo> queryAll() {
    return SystemActiveInfoPersistence.selectAll();
  }

  @Override
  public SystemActiveInfo queryOne() {
    return SystemActiveInfoPersistence.selectOne();
  }

  @Override
  public void removeAll() {
    SystemActiveInfoPersistence.removeAll();
  }
}
