/*
 * Reads and batch-updates panel bandwidth settings over REST under /dview8/api. Each call passes
 * straight through to PortGlobalSettingService and wraps the returned list in a success Result.
 * Request logging happens only when LogPrint.urlRequest is on, and neither endpoint takes a lock
 * or carries a permission annotation.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.PanelBandwidthDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.template.PortGlobalSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "PanelBandwidth", description = "PanelBandwidth Restful API")
public class PortGlobalSettingController {
    private static final Logger log = LoggerFactory.getLogger(PortGlobalSettingController.class);
    @Autowired
    private PortGlobalSettingService portGlobalSettingService;

    @GetMapping("/template/device/panel/bandwidth/all")
    @ApiOperation(value = "Query all panel bandwidth.")
    public Result<List<PanelBandwidthDTO>> listBandwidthAll() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/panel/bandwidth/all");
        }

        List<PanelBandwidthDTO> rs = new ArrayList<>();
        // The empty list created above is replaced by the service's list and serves only as an
        // initial value.
        rs = portGlobalSettingService.queryAll();
        return Utils.success(rs);
    }

    @PutMapping("/template/device/panel/bandwidth")
    @ApiOperation(value = "Modify panel bandwidth.")
    public Result<List<PanelBandwidthDTO>> batchModify(@ApiParam("Device type info.") @RequestBody List<PanelBandwidthDTO> inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/panel/bandwidth --{}", inDto);
        }
        List<PanelBandwidthDTO> outList = new ArrayList<>();
        // Responds with the list the service returns after modifying, not the request body, so
        // callers see what the service reports back.
        outList = portGlobalSettingService.batchModify(inDto);
        return Utils.success(outList);
    }
}
