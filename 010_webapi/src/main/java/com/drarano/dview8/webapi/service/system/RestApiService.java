/*
 * Declares a single check that takes a CheckTrail and answers with ReturnData.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.model.system.CheckTrail;
import com.drarano.dview8.webapi.dto.output.license.ReturnData;

public interface RestApiService {

    ReturnData checkTrial(CheckTrail checkTrail);
}
