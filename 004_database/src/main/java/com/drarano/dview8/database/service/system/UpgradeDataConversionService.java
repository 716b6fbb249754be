package com.drarano.dview8.database.service.system;

/**
 * 升级数据转换
**/
public interface UpgradeDataConversionService {
  /**
   * 根据版本号升级用户数据
   * @param version
   * @param oldV2
   */
  void upgradeUserDataByVersion(String version, String oldV2);
}
