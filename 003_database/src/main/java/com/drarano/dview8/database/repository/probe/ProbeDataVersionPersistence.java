/*
 * Declares ProbeDataVersion storage without extending the shared repository. It has a bulk add,
 * single and bulk updates, a listing by probe id, and a single lookup by probe id plus data type.
 */
package com.drarano.dview8.database.repository.probe;

import com.drarano.dview8.common.model.probe.ProbeDataVersion;

import java.util.List;

/**
 * Storage of ProbeDataVersion documents.
 */
public interface ProbeDataVersionPersistence {

    void addProbeDataVersion(List<ProbeDataVersion> probeDataVersions);

    void updateProbeDataVersion(ProbeDataVersion probeDataVersion);

    List<ProbeDataVersion> queryProbeDataVersionByProbeId(String probeId);

    void batchUpdateProbeDataVersion(List<ProbeDataVersion> updateList);

    ProbeDataVersion queryProbeDataVersionByProbeIdAndDataType(String probeId, String dataType);
}
