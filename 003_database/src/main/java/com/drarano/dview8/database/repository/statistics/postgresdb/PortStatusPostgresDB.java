/*
 * Keeps one JSON document per device interface in DView8_PortStatus, holding a timestamped list of
 * status entries. Each document is keyed by the id StringUtils.getInterfaceId builds from the
 * device id and interface index. Both writers feed savePortStatus, which reads the current
 * document through queryPortStatus and then either updates its history or inserts a new one.
 * savePortStatus is synchronized, so on one instance each read-then-write finishes before the next
 * starts.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortStatusItem;
import com.drarano.dview8.common.model.monitor.PortStatusPro;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortStatusPersistence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PortStatusPostgresDB extends DViewPersistencePostgresDB<PortStatusPro, String> implements PortStatusPersistence {

    private static final Logger logger = LoggerFactory.getLogger(PortStatusPostgresDB.class);

    @Override
    public PortStatusPro queryPortStatus(String deviceId, int index) {
        // A blank device id or an index of 0 or less is logged and answered with null, which
        // savePortStatus reads as "no document yet".
        if (Utils.isEmpty(deviceId) || index <= 0) {
            logger.error("[queryPortStatus] Empty data,deviceId:{},ifIndex:{}", deviceId, index);
            return null;
        }

        List<PortStatusPro> list = executeQuery(new ArrayList<>(), "SELECT document FROM DView8_PortStatus where ID = ?", StringUtils.getInterfaceId(deviceId, index));
        if (list == null || list.size() == 0) return null;

        return list.get(0);
    }

    @Override
    public void addPortStatus(List<PortStatus> monitorStatus) {
        if (!Utils.isEmpty(monitorStatus)) {
            for (PortStatus portStatus : monitorStatus) {
                // Each entry keeps the status time from the incoming record, while the current
                // time becomes the document's update time.
                this.savePortStatus(portStatus.getDeviceId(), portStatus.getIfIndex(), new PortStatusItem(portStatus.getStatus(), portStatus.getCreateTime(), portStatus.getCause()), new Date());
            }
        }
    }

    @Override
    public void removeByDeviceIds(List<String> deviceIds) {

        Map<String[], Object> map = new HashMap<>();
        map.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);

        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        super.deleteByCondition(whereClause, parameters);
    }

    @Override
    public void dropPortStatusCollection() {
        super.dropData();
    }

    @Override
    public void setPortStatusByDeviceIds(List<String> ids, String status, String cause) {
        try {
            // An empty id list returns before any query is made.
            if (Utils.isEmpty(ids)) return;
            final Date date = new Date();
            PortStatusItem item = new PortStatusItem(status, date, cause);
            Map<String[], Object> map = new HashMap<>();
            map.put(new String[]{"deviceId", "in"}, ids);
            // Finds every stored interface of the listed devices; each one gets the same entry and
            // timestamp.
            List<PortStatusPro> list = super.query(map);

            if (!Utils.isEmpty(list)) {
                for (PortStatusPro pro : list) {
                    this.savePortStatus(pro.getDeviceId(), pro.getIfIndex(), item, date);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers are not told whether any interface
            // was updated.
            e.printStackTrace();
        }
    }


    private synchronized void savePortStatus(String deviceId, int ifIndex, PortStatusItem item, Date date) {
        try {
            PortStatusPro portStatusPro = queryPortStatus(deviceId, ifIndex);
            if (portStatusPro != null) {
                Map<String,Object> data = new HashMap<>();
                data.put("updateTime",date);
                List<PortStatusItem> items = portStatusPro.getPortStatusList();
                if (Utils.isEmpty(items)) items = new ArrayList<>();
                else {
                    // Keeps only entries created strictly after 48 hours before date. With date at
                    // noon, an entry from exactly noon two days earlier is dropped.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.HOUR_OF_DAY, -48);
                    Date _48Date = calendar.getTime();
                    items = items.stream().filter(_item -> _48Date.before(_item.getCreateTime())).collect(Collectors.toList());
                }
                // The new entry is appended before sorting, so it lands by its own createTime. It
                // is not necessarily first when it is older than the stored entries.
                items.add(item);
                // 按时间降序排列
                items.sort((o1, o2) -> o2.getCreateTime().compareTo(o1.getCreateTime()));
                data.put("portStatusList",items);
                // Only updateTime and portStatusList are passed to updateById.
                this.updateById(portStatusPro.getId(),data);
            } else {
                PortStatusPro newPortStatusPro = new PortStatusPro();
                // Uses the same id that queryPortStatus looks up, so the next save for this
                // interface takes the update branch.
                newPortStatusPro.setId(StringUtils.getInterfaceId(deviceId, ifIndex));
                newPortStatusPro.setCreateTime(item.getCreateTime());
                newPortStatusPro.setDeviceId(deviceId);
                newPortStatusPro.setIfIndex(ifIndex);
                List<PortStatusItem> items = new ArrayList<>();
                items.add(item);
                newPortStatusPro.setPortStatusList(items);
                newPortStatusPro.setUpdateTime(date);
                this.insert(newPortStatusPro);
            }
        } catch (Exception e) {
            // Any failure in the read or the write is printed, and the entry is lost without the
            // caller being told.
            e.printStackTrace();
        }
    }
}
