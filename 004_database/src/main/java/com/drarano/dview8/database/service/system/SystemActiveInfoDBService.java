/*
 * Declares storage operations for SystemActiveInfo records: single and batch insert and update,
 * reading all records or just one, and removing all of them.
 */
package com.drarano.dview8.database.service.system;

import com.drarano.dview8.common.model.system.SystemActiveInfo;

import java.util.List;

public interface SystemActiveInfoDBService {
  public SystemActiveInfo add(SystemActiveInfo SystemActiveInfo);
  public List<SystemActiveInfo> adds(List<SystemActiveInfo> SystemActiveInfos);
  public SystemActiveInfo modify(SystemActiveInfo SystemActiveInfo);
  public List<SystemActiveInfo> modifys(List<SystemActiveInfo> SystemActiveInfos);
  public List<SystemActiveInfo> queryAll();
  public SystemActiveInfo queryOne();
  public void removeAll();

}
