/*
 * Stubs the rack contract: verticalPanel ignores the device id and returns a new empty list.
 */
package com.drarano.dview8.webapi.mock.rack.impl;

import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.mock.rack.RackMockService;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RackMockServiceImpl implements RackMockService {

	@Override
	public List<RackItemOutDto> verticalPanel(String deviceId) throws Exception {
		// Callers get an empty, modifiable list, never null.
		List<RackItemOutDto> rs = new ArrayList<RackItemOutDto>();
		return rs;
	}

}
