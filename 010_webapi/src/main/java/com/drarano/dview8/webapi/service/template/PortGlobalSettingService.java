package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.dto.template.PanelBandwidthDTO;

import java.util.List;

/**
 * The interface Port global setting service.
 */
public interface PortGlobalSettingService {
    /**
     * Query all list.
     *
     * @return the list
     */
    public List<PanelBandwidthDTO> queryAll();

    /**
     * Batch modify list.
     *
     * @param panelBandwidths the panel bandwidths
     * @return the list
     * @throws Exception the exception
     */
    public List<PanelBandwidthDTO> batchModify(List<PanelBandwidthDTO> panelBandwidths) throws Exception;
}
