/*
 * Implements the probe service by delegating each call to ProbePersistence after light input
 * handling. Writes first derive the IP alias fields from the probe and core server IPs, so the
 * aliases match the stored addresses. Reads guard against empty ids or conditions and replace bad
 * paging arguments with defaults. Some reads also fill a missing enable flag with true, so callers
 * such as checkIsUseable can compare it directly. Most other methods pass their arguments straight
 * through.
 */
package com.drarano.dview8.database.service.probe.impl;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.probe.ProbePersistence;
import com.drarano.dview8.database.service.probe.ProbeDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProbeDBServiceImpl implements ProbeDBService {

    /**
     * Data access layer that every method below delegates to.
     */
    @Autowired
    private ProbePersistence probePersistence;

    @Override
    public Probe queryIsOnlineById(String probeId) {
        if (Utils.isEmpty(probeId)) {
            return null;
        }
        Probe probe = probePersistence.selectProbeById(probeId);
        if (probe == null) {
            return probe;
        }
        probe.setIsEnable(probe.getIsEnable() == null ? true : probe.getIsEnable());
        return probe;
    }

    @Override
    public void modifyProbes(List<Probe> probes) {
        if (Utils.isEmpty(probes)) {
            return;
        }

        // Null entries are skipped when deriving aliases, but the list is passed on as given, so
        // the persistence layer receives them too.
        for (Probe p : probes) {
            if (null != p) {
                // Recompute both alias fields from the current IPs before the update, so an
                // address change also changes its alias.
                p.setIpAlias(IpUtils.formatIp2Ipv6NoColon(p.getIp()));
                p.setCoreServerIpAlias(IpUtils.formatIp2Ipv6NoColon(p.getCoreServerIp()));
            }
        }
        
        probePersistence.updateProbes(probes);
    }

    @Override
    public long modifyProbe(Probe probe) {
        if (probe != null) {
            probe.setIpAlias(IpUtils.formatIp2Ipv6NoColon(probe.getIp()));
            probe.setCoreServerIpAlias(IpUtils.formatIp2Ipv6NoColon(probe.getCoreServerIp()));
            return probePersistence.updateProbeById(probe);
        }
        return 0;
    }

    @Override
    public void addProbes(List<Probe> probes) {
        if (Utils.isEmpty(probes)) {
            return;
        }
        
        // Same alias derivation as modifyProbes, applied before the insert.
        for (Probe p : probes) {
            if (null != p) {
                p.setIpAlias(IpUtils.formatIp2Ipv6NoColon(p.getIp()));
                p.setCoreServerIpAlias(IpUtils.formatIp2Ipv6NoColon(p.getCoreServerIp()));
            }
        }

        probePersistence.insertProbes(probes);

    }

    @Override
    public void deleteProbeById(String probeId) {
        if (!Utils.isEmpty(probeId)) {
            probePersistence.deleteProbeById(probeId);
        }
    }

    @Override
    public Integer likeCount(Probe probe) {
        return probePersistence.likeCount(probe);
    }

    @Override
    public List<Probe> queryProbeWithPage(Probe probe, Integer page, Integer pageSize,
            Map<String, String> searchMap) {
        // Out-of-range paging falls back to defaults: page 0 and pageSize -5 become page 1 and
        // pageSize 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (page == null || page <= 0) {
            page = 1;
        }
        List<Probe> probes = probePersistence.queryProbeWithPage(probe, page, pageSize, searchMap);
        return probes;
    }

    @Override
    public List<Probe> queryAll() {
        List<Probe> probes = probePersistence.queryAll();
        if (Utils.isEmpty(probes)) {
            return probes;
        }
        // Default a missing enable flag to true on each returned probe, matching
        // queryIsOnlineById.
        for (Probe probe : probes) {
            probe.setIsEnable(probe.getIsEnable() == null ? true : probe.getIsEnable());
        }
        return probes;
    }

    @Override
    public void modifyProbeLocationAndName(Probe probe) {
        probePersistence.updateProbeLocationAndName(probe);
    }

    @Override
    public void modifyProbeDiscoverDeviceCount(String probeId, Integer addCount) {
        probePersistence.modifyProbeDiscoverDeviceCount(probeId, addCount);
    }

    @Override
    public Probe queryProbeByIdUndressed(String probeId) {
        // Raw read: the enable flag is left as stored.
        return probePersistence.selectProbeById(probeId);
    }

    @Override
    public List<Probe> queryByIds(List<String> probeIds) {
        return probePersistence.selectAllByIds(probeIds);
    }

    @Override
    public Probe queryByName(String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        return probePersistence.selectByName(name);
    }

    @Override
    public Probe queryById(String probeId) {
        // Only null is rejected here; an empty string still reaches the query, unlike the overload
        // with field names.
        if (probeId == null) {
            return null;
        }
        return probePersistence.selectProbeById(probeId);
    }

    @Override
    public Boolean checkIsUseable(String id) {
        if (Utils.isEmpty(id)) {
            return false;
        }
        // Goes through queryIsOnlineById so a null enable flag counts as enabled.
        Probe probe = this.queryIsOnlineById(id);
        // All three must hold: isOnline true, isEnable true and status exactly "online"; a null
        // isOnline or any other status gives false.
        if (probe != null && probe.getIsOnline() != null && probe.getIsOnline() == true && probe.getIsEnable() != null
                && probe.getIsEnable() == true && "online".equals(probe.getStatus())) {
            return true;
        }
        return false;
    }

    @Override
    public List<String> queryProbeIds() {
        List<Probe> result = probePersistence.queryAll();
        if (Utils.isEmpty(result)) {
            // Returns null, not an empty list, when no probes are stored.
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (Probe probe : result) {
            if (null == probe) {
                continue;
            }
            ids.add(probe.getProbeId());
        }

        return ids;
    }

    @Override
    public Long countProbeByConditions(ServiceInfoDto serviceInfoDto) {
        // Without target ids the count is 0 and no query runs.
        if (null == serviceInfoDto || Utils.isEmpty(serviceInfoDto.getIds())) {
            return 0L;
        }
        return probePersistence.countProbeByConditions(serviceInfoDto);
    }

    @Override
    public List<Probe> queryProbeByConditions(ServiceInfoDto serviceInfoDto, Integer page, Integer pageSize) {
        // No ids yields null rather than an empty list; paging then defaults as in
        // queryProbeWithPage.
        if (null == serviceInfoDto || Utils.isEmpty(serviceInfoDto.getIds())) {
            return null;
        }

        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (page == null || page <= 0) {
            page = 1;
        }

        return probePersistence.selectProbeByConditions(serviceInfoDto, page, pageSize);
    }

    @Override
    public List<Probe> queryDV7UpgradeProbe() {
        return probePersistence.queryDV7UpgradeProbe();
    }

    @Override
    public void removeMigrationData() {
        probePersistence.removeMigrationData();
    }

    @Override
    public List<Probe> queryProbeByIp(String ipAddr) {
        return probePersistence.selectByIp(ipAddr);
    }

    @Override
    public List<Probe> queryByIds(List<String> ids, String... showFileds) {
        // Null or empty ids give a new empty list without a query.
        if (Utils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        return probePersistence.queryByIds(ids, showFileds);
    }

    @Override
    public String queryLocalProbeId() {
        return probePersistence.queryLocalProbeId();
    }

    @Override
    public Probe queryById(String probeId, String... showFileds) {
        if (Utils.isEmpty(probeId)) {
            return null;
        }
        return probePersistence.queryById(probeId, showFileds);
    }

    @Override
    public int refreshProbeUpdateTime(Map<String, Date> probeIdAndDateMap) {
        // Passes the map of probe id to timestamp through and returns the persistence layer's int
        // result.
        return probePersistence.refreshProbeUpdateTime(probeIdAndDateMap);
    }

    @Override
    public void offlineProbe(List<String> probeIds) {
        probePersistence.offlineProbe(probeIds);
    }

    @Override
    public List<Probe> queryByCoreServerId(List<String> coreServerIds, String... showFileds) {
        return probePersistence.queryByCoreServerId(coreServerIds, showFileds);
    }

    @Override
    public long getDBConnect() {
        return probePersistence.getDBConnect();
    }
}
