/*
 * Serves the port global settings, which are exposed as PanelBandwidthDTO, through
 * PortGlobalSettingDBService. queryAll reads every row, converts it and sorts by order ascending.
 * batchModify checks visitor access, then validates each DTO and fills in missing ids on it and
 * its bandwidth entries. It then replaces the whole table, removing every row before batch-adding
 * the new ones. It returns DTOs built from what batchAdd returns.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.PanelBandwidthDTO;
import com.drarano.dview8.common.model.template.PanelRate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.PortGlobalSettingDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.PortGlobalSettingService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PortGlobalSettingServiceImpl extends AbstractAuthorityService implements PortGlobalSettingService {
    private static final Logger log = LoggerFactory.getLogger(PortGlobalSettingServiceImpl.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private PortGlobalSettingDBService portGlobalSettingDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public List<PanelBandwidthDTO> queryAll() {
        List<PanelBandwidthDTO> outList = new ArrayList<>();

        List<PortGlobalSetting> panelBandwidthList = portGlobalSettingDBService.queryAll();
        if (!Utils.isEmpty(panelBandwidthList)) {
            for (PortGlobalSetting panelBandwidth : panelBandwidthList) {
                outList.add(AssemblerUtils.getPanelBandwidthDTOAssembler().toDto(panelBandwidth));
            }
        }

        // Sorts with the order value's own compareTo, so a row with a null order makes the
        // comparison throw.
        Collections.sort(outList, (s1, s2) -> s1.getOrder().compareTo(s2.getOrder()));

        return outList;
    }

    /**
     * Every DTO is validated before removeAll runs, so a validation failure leaves the stored rows
     * unchanged. Because the table is rebuilt, every row gets a fresh creation timestamp in epoch
     * milliseconds, even if it existed before.
     */
    @Override
    public List<PanelBandwidthDTO> batchModify(List<PanelBandwidthDTO> inDto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(inDto)) {
            log.error("Call service /template/device/type failed --{}", "Input is empty.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        List<PortGlobalSetting> panelBandwidthList = new ArrayList<>();
        for (PanelBandwidthDTO dto : inDto) {
            checkbatchModify(dto);

            dto.setCreateTimestamp(new Date().getTime());
            dto.setUpdateTimestamp(new Date().getTime());
            panelBandwidthList.add(AssemblerUtils.getPanelBandwidthDTOAssembler().toModel(dto));
        }

        List<PanelBandwidthDTO> outList = new ArrayList<>();

        //Clear all records and then insert.
        portGlobalSettingDBService.removeAll();
        // The list is replaced by batchAdd's return value, and the output is built from that
        // rather than from the input DTOs.
        panelBandwidthList = portGlobalSettingDBService.batchAdd(panelBandwidthList);
        if (!Utils.isEmpty(panelBandwidthList)) {
            for (PortGlobalSetting panelBandwidth : panelBandwidthList) {
                outList.add(AssemblerUtils.getPanelBandwidthDTOAssembler().toDto(panelBandwidth));
            }
        }

        return outList;
    }

    /**
     * Rejects a DTO whose bandwidth list is empty. Otherwise it fills missing ids on the DTO and
     * on each PanelRate with Utils.getUUID, changing them in place. It must therefore run before
     * toModel, so that the model carries the new ids.
     */
    private void checkbatchModify(PanelBandwidthDTO dto) {
        Locale locale = LocaleContextHolder.getLocale();

        List<PanelRate> bandwidths = dto.getBandwidths();
        if (Utils.isEmpty(bandwidths)) {
            log.error("Param(bandwidths)is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("panel.bandwidths.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "panel.bandwidths.empty", null);
        }

        if (Utils.isEmpty(dto.getId())) {
            dto.setId(Utils.getUUID());
        }

        for (PanelRate bandwidth : bandwidths) {
            if (Utils.isEmpty(bandwidth.getRateId())) {
                bandwidth.setRateId(Utils.getUUID());
            }
        }
    }
}
