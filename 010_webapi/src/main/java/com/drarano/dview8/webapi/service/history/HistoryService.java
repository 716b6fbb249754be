/*
 * Declares the service contract that turns a device-count request into a list of timestamp/value
 * pairs.
 */
package com.drarano.dview8.webapi.service.history;

import com.drarano.dview8.webapi.dto.input.history.DeviceNumberInDto;
import com.drarano.dview8.webapi.dto.output.common.TimeStampValuePairOutDto;

import java.util.List;

public interface HistoryService {

  List<TimeStampValuePairOutDto> countDeviceNumber(DeviceNumberInDto inDto);
}
