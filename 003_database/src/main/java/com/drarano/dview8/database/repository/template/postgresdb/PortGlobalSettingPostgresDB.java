/*
 * Reads and writes the global port settings kept as JSON documents in DView8_PortGlobalSetting,
 * mostly through the inherited base methods.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.template.PortGlobalSettingPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PortGlobalSettingPostgresDB extends DViewPersistencePostgresDB<PortGlobalSetting, String>
    implements PortGlobalSettingPersistence {

  @Override
  public void deleteAll() {
    // Clears the settings through dropData instead of deleting rows by id.
    super.dropData();
  }

  @Override
  public PortGlobalSetting queryByType(String type) {
    // Returns the first setting whose type passes the jsonb ? test, or null.
    String sql = " SELECT document FROM DView8_PortGlobalSetting  WHERE document -> 'type' ?? ?";
    List<PortGlobalSetting> portGlobalSettings = executeQuery(new ArrayList<String>(), sql, type);
    if (portGlobalSettings.size() == 0) return null;
    return portGlobalSettings.get(0);
  }

  @Override
  public List<PortGlobalSetting> queryAllBandwidths() {
    String sql = " SELECT document FROM DView8_PortGlobalSetting ";
    // Every row is read with this fixed three-field projection list.
    List<String> projectionList = Arrays.asList("id", "type", "bandwidths");
    return executeQuery(projectionList, sql);
  }

  @Override
  public void updateById(PortGlobalSetting setting) {
    // A null setting or one with an empty id is skipped. Otherwise the whole bean, converted by
    // bean2Map, becomes the update values.
    if (setting != null && !Utils.isEmpty(setting.getId())) {
      super.updateById(setting.getId(), super.bean2Map(setting));
    }
  }

}
