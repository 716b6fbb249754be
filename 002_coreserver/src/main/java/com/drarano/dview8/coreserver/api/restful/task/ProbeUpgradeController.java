/*
 * Serves the HTTP endpoints probes use during an upgrade: exchanging messages and downloading
 * patches, jars, libraries and a management tool. Each endpoint delegates to ProbeUpgradeHandler
 * and returns its result. The controller's own logic is limited to the patch download's failure
 * handling, which marks probes with the requesting address as failed in the database.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.probe.ProbeDBService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class ProbeUpgradeController {

    private static final Logger log = LoggerFactory.getLogger(ProbeUpgradeController.class);

    /**
     * Used only when a patch download throws, to find probes by address and store their failed
     * status.
     */
    @Autowired
    private ProbeDBService probeDBService;
    
    @Autowired
	private ProbeUpgradeHandler upgradeHandler;

    /**
     * POST and GET on the same path split probe messages by direction; both return the raw byte
     * body produced by the handler.
     */
    @PostMapping("dlinkABCDEF123456/")
    public byte[] dv7ProbeMessage(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv7ProbePostMessage(request, response);
    }

    @GetMapping("dlinkABCDEF123456/")
    public byte[] getDv7ProbePolling(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv7ProbeGetMessage(request, response);
    }

    @GetMapping("dlinkABCDEF123456/do")
    public String dv7ProbePatchDownload(String device, String version, String key, HttpServletRequest request, HttpServletResponse response) {
        String ppPath = "";
        // The address is read from the handler before the download is attempted, so the catch
        // block has it even if the download fails.
        String ip = upgradeHandler.getIp();
        try {
            ppPath = upgradeHandler.handleDv7ProbePatchDownloadMessage(device, version, key, request, response);
        } catch (Exception ex) {
            log.info("XXX-- Download Probe Patch meet Exception. --XXX, {}", Utils.getErrorMsg(ex));
            if (!Utils.isEmpty(ip)) {
                // Every probe stored with that address is flagged failed; with no match the method
                // returns the empty path early, and an empty address skips the lookup.
                List<Probe> upgradeProbes = probeDBService.queryProbeByIp(ip);
                if (Utils.isEmpty(upgradeProbes)) {
                    return ppPath;
                }
                for (Probe upgradeProbe : upgradeProbes) {
                    upgradeProbe.setUpgradeStatus("failed");
                    probeDBService.modifyProbe(upgradeProbe);
                }
            }
            
        }
        return ppPath;
    }

    @GetMapping("dlinkABCDEF123456/do/probe-0.0.1-SNAPSHOT.jar")
    public String dv8ProbePatchDownload(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8ProbeUpgradeDownload(request, response);
    }

    @GetMapping("/UpgradeProbe-0.0.1-SNAPSHOT.jar")
    public String dv8UpgradeJarDownload(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8UpgradeJarUpgradeDownload(request, response);
    }
    
    @GetMapping("dlinkABCDEF123456/do/common-1.0-SNAPSHOT.jar")
    public String dv8ProbeDownloadCommand(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8ProbeUpgradeDownloadCommand(request, response);
    }

    /**
     * The name path segment and the response go to the handler; the request itself is not passed
     * on.
     */
    @GetMapping("dlinkABCDEF123456/do/lib/{name}")
    public String dv8ProbeDownloadLibs(@PathVariable("name") String name, HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8ProbeUpgradeDownloadLibs(name, response);
    }
    
    @GetMapping("/probeJars")
    public String dv8ProbeDownloadFileName(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8ProbeUpgradeDownloadFileName(request, response);
    }
    
    @GetMapping("dlinkABCDEF123456/do/ServiceManagementTool")
    public String dv8ProbeDownloadServiceManagementTool(HttpServletRequest request, HttpServletResponse response) {
        return upgradeHandler.handleDv8ProbeUpgradeDownloadServiceManagementTool(request, response);
    }
}
