package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.output.monitor.SflowProfileOutDto;

/**
 * Returns one profile for the given ID, not a list.
 */
public interface SflowProfileService {
    /**
     * 根据id查sflow
     *
     * @param profileId profileId
     * @return 特征库返回的sflow
     */
    SflowProfileOutDto querySflowProfileById(String profileId);
}
