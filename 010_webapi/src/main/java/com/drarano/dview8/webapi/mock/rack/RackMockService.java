/*
 * Declares one operation that returns the rack panel items for the device named by deviceId.
 */
package com.drarano.dview8.webapi.mock.rack;

import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;

import java.util.List;

@Deprecated
public interface RackMockService {

	public List<RackItemOutDto> verticalPanel(String deviceId) throws Exception;

}
