/*
 * Declares storage calls for ProbeDataVersion records: batch add, single and batch update, lookup
 * for a probe or for a probe and data type, and initialization of the entries for one probe id.
 */
package com.drarano.dview8.database.service.probe;

import com.drarano.dview8.common.model.probe.ProbeDataVersion;

import java.util.List;

/**
 * Storage operations for ProbeDataVersion records.
 */
public interface ProbeDataVersionDBService {

    void addProbeDataVersion(List<ProbeDataVersion> probeDataVersions);

    void updateProbeDataVersion(ProbeDataVersion probeDataVersion);

    List<ProbeDataVersion> queryProbeDataVersionByProbeId(String probeId);

    void initProbeDataVersionByProbeId(String probeId);

    void batchUpdateProbeDataVersion(List<ProbeDataVersion> probeDataVersions);

    ProbeDataVersion queryProbeDataVersionByProbeIdAndDataType(String probeId, String dataType);
}
