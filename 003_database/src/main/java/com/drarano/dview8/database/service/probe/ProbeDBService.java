/*
 * Declares the probe storage operations the rest of the program calls: saving, updating and
 * deleting probe records, looking them up by id, name, IP, core server or search conditions with
 * paging, and maintaining online state and update times. Several lookups take a varargs list of
 * field names to fetch.
 */
package com.drarano.dview8.database.service.probe;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.probe.Probe;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ProbeDBService {

    public Probe queryIsOnlineById(String probeId);

    public void modifyProbes(List<Probe> probe);

    public long modifyProbe(Probe probe);

    public void addProbes(List<Probe> probe);

    public void deleteProbeById(String probeId);

    public List<Probe> queryProbeWithPage(Probe probe, Integer page, Integer pageSize,
            Map<String, String> searchMap);

    public List<Probe> queryAll();

    public Integer likeCount(Probe probe);

    public void modifyProbeLocationAndName(Probe probe);

    public void modifyProbeDiscoverDeviceCount(String probeId, Integer addCount);

    /**
     * Returns the stored probe as read, without the enable-flag default that queryIsOnlineById and
     * queryAll apply.
     */
    public Probe queryProbeByIdUndressed(String probeId);

    public List<Probe> queryByIds(List<String> probeIds);

    public Probe queryByName(String name);

    public Probe queryById(String probeId);

    /**
     * Answers whether a probe may be used; the implementation requires it to be online, enabled
     * and in status online.
     */
    public Boolean checkIsUseable(String id);

    public List<String> queryProbeIds();

    public Long countProbeByConditions(ServiceInfoDto serviceInfoDto);

    public List<Probe> queryProbeByConditions(ServiceInfoDto serviceInfoDto, Integer page,
            Integer pageSize);

    public List<Probe> queryDV7UpgradeProbe();

    public void removeMigrationData();

    public List<Probe> queryProbeByIp(String ipAddr);

    public List<Probe> queryByIds(List<String> ids, String... showFileds);

    public String queryLocalProbeId();

    public Probe queryById(String probeId, String... showFileds);

    public int refreshProbeUpdateTime(Map<String, Date> probeIdAndDateMap);

    public void offlineProbe(List<String> probeIds);

    public List<Probe> queryByCoreServerId(List<String> coreServerIds, String... showFileds);

    public long getDBConnect();
}
