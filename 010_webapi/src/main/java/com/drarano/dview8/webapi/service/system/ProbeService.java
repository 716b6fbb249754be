/*
 * Declares the probe operations the web API layer calls: adding a batch, updating, looking up,
 * removing, listing and paging probes, building a report, enabling and disabling probes, and
 * exporting them. Most methods wrap their outcome in Result. The exceptions are queryProbeById and
 * checkIsUseable, which return plain values, and exportProbes, which returns nothing.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.probe.Probes;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.webapi.dto.input.probe.ReportSearchInDto;
import com.drarano.dview8.webapi.dto.output.report.ProbeReportOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface ProbeService {

    Result<Probes> addProbes(List<Probe> ProbesDTO);

    Result<Probe> updateProbe(Probe probe);

    Result<ProbeDTO> showProbe(String probeId);

    Result<Void> removeProbe(String probeId);

    Result<Map<String, Object>> queryAllProbe();

    Result<List<Probe>> listProbe();

    Result<Map<String, Object>> listProbeByPage(PageUtils<Probe> pageUtils);

    Result<ProbeReportOutDto> showProbeReport(ReportSearchInDto reportSearchInDto);

    /**
     * Takes the probes to disable as one String rather than a List. It may throw a checked
     * Exception, as enableProbe does.
     */
    Result<Void> disableProbe(String list) throws Exception;

    Result<Void> enableProbe(String list) throws Exception;

    Probe queryProbeById(String id);

    Result<Probe> updateProbeNameAndLocation(Probe probe) throws Exception;

    Boolean checkIsUseable(String userId);

    /**
     * Returns nothing; the export is written through the supplied servlet response.
     */
    void exportProbes(ProbeDTO probeDTO, HttpServletResponse response) throws Exception;

}
