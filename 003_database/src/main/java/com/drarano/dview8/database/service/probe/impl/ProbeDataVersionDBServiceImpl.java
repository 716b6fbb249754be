/*
 * Stores per-probe data versions through ProbeDataVersionPersistence and adds guards for empty
 * input. initProbeDataVersionByProbeId seeds a new probe with one version record per DataTypeEnum
 * constant, each at version 1, and saves them in one batch through addProbeDataVersion.
 */
package com.drarano.dview8.database.service.probe.impl;

import com.drarano.dview8.common.enums.DataTypeEnum;
import com.drarano.dview8.common.model.probe.ProbeDataVersion;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.probe.ProbeDataVersionPersistence;
import com.drarano.dview8.database.service.probe.ProbeDataVersionDBService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProbeDataVersionDBServiceImpl implements ProbeDataVersionDBService {

    private static final Logger logger = LoggerFactory.getLogger(ProbeDataVersionDBServiceImpl.class);

    @Autowired
    private ProbeDataVersionPersistence probeDataVersionPersistence;

    @Override
    public void addProbeDataVersion(List<ProbeDataVersion> probeDataVersions) {
        // A null or empty list is ignored, so no empty batch insert is issued.
        if(Utils.isEmpty(probeDataVersions)) {
            return;
        }
        probeDataVersionPersistence.addProbeDataVersion(probeDataVersions);

    }

    @Override
    public void updateProbeDataVersion(ProbeDataVersion probeDataVersion) {
        if(probeDataVersion == null) {
            return;
        }
        probeDataVersionPersistence.updateProbeDataVersion(probeDataVersion);
        
    }

    @Override
    public List<ProbeDataVersion> queryProbeDataVersionByProbeId(String probeId) {
        // An empty probe id returns null without a query.
        if(Utils.isEmpty(probeId)) {
            return null;
        }
        return probeDataVersionPersistence.queryProbeDataVersionByProbeId(probeId);
    }

    @Override
    public void initProbeDataVersionByProbeId(String probeId) {
        List<ProbeDataVersion> probeDataVersions = new ArrayList<>();
        try {
            // Each record gets its own UUID as data id; with N enum constants, N rows are added
            // for the probe.
            for (DataTypeEnum dte : DataTypeEnum.values()) {
                ProbeDataVersion probeData = new ProbeDataVersion();
                probeData.setDataId(Utils.getUUID());
                probeData.setDataType(dte);
                probeData.setDataVersion(1L);
                probeData.setProbeId(probeId);
                probeDataVersions.add(probeData);
            }
            this.addProbeDataVersion(probeDataVersions);
        } catch (Exception e) {
            logger.error("init probeDataVersion failed ");
        }

    }

    @Override
    public void batchUpdateProbeDataVersion(List<ProbeDataVersion> probeDataVersions) {
        // Unlike the single update, no null or empty check is made here.
        probeDataVersionPersistence.batchUpdateProbeDataVersion(probeDataVersions);
    }

    @Override
    public ProbeDataVersion queryProbeDataVersionByProbeIdAndDataType(String probeId, String dataType) {
        // Passes the data type as a string straight to the persistence query.
        return probeDataVersionPersistence.queryProbeDataVersionByProbeIdAndDataType(probeId,dataType);
    }

}
