/*
 * Resolves a request's scope into network ids, reads device counts summed per creation time, and
 * returns them as timestamp/value pairs in time order. The id type picks the scope: network ids
 * are used as given, site names are looked up into their networks, and an empty type selects every
 * network id. When the network lookup finds networks, they are passed to the history database
 * service's add call before the grouped count query runs. The query rows are sorted by their
 * createTime and mapped one-to-one into output DTOs.
 */
package com.drarano.dview8.webapi.service.history.impl;

import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.history.DeviceNumberInDto;
import com.drarano.dview8.webapi.dto.output.common.TimeStampValuePairOutDto;
import com.drarano.dview8.webapi.service.history.HistoryService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryServiceImpl implements HistoryService {

  private static final Logger LOG = LoggerFactory.getLogger(HistoryServiceImpl.class);

  @Autowired
  private DeviceNumberHistoryDBService deviceNumberHistoryDBService;
  @Autowired
  private NetworkDBService networkDBService;

  /**
   * count device number by network, or site
   */
  @Override
  public List<TimeStampValuePairOutDto> countDeviceNumber(DeviceNumberInDto inDto) {
    LOG.debug("count  network history number start ");
    String idType = inDto.getIdType();
    List<String> ids = inDto.getIds();
    String deviceType = inDto.getDeviceType();
    List<TimeStampValuePairOutDto> rs = Lists.newArrayList();
    List<Map<String, Object>> mapList = null;

    List<String> networkIds = null;
    List<Network> networks = null;
    // The comparison ignores case, so "network" also matches, and the ids are copied into a new
    // list rather than used directly.
    if ("Network".equalsIgnoreCase(idType)) {
      networkIds = new ArrayList<>();
      networkIds.addAll(ids);
    }

    // An id type other than Network, Site or empty leaves networkIds null.
    if ("Site".equalsIgnoreCase(idType)) {
      networks = networkDBService.queryAllBySiteNames(ids);
      networkIds = new ArrayList<>();
      for (Network network : networks) {
        networkIds.add(network.getNetworkId());
      }
    } else if (Utils.isEmpty(idType)) {
      networkIds = networkDBService.queryAllNetworkIds();
    }

    networks = networkDBService.queryAllNetworksByNetworkIds(networkIds);
    if (!Utils.isEmpty(networks)) {
      deviceNumberHistoryDBService.addDeviceNumberHistoryToAllNetwork(networks);
    }
    if (!Utils.isEmpty(networkIds)) {
      // sum all devices count by time for each network
      mapList = deviceNumberHistoryDBService
          .queryByNetworkIdsAndTypeGroupByCreateTime(networkIds, "1", deviceType);
    }
    // No rows leaves the result an empty list, never null.
    if (!Utils.isEmpty(mapList)) {
      // sort by time
      if (mapList.size() > 1) {
        // Sorts ascending by epoch milliseconds, e.g. rows at 2000 and 1000 come out as 1000 then
        // 2000.
        Collections.sort(mapList, new Comparator<Map<String, Object>>() {
          @Override
          public int compare(Map<String, Object> o1, Map<String, Object> o2) {
            // Each row must carry a Date under "createTime"; a missing key throws
            // NullPointerException here.
            Long time1 = ((Date) o1.get("createTime")).getTime();
            Long time2 = ((Date) o2.get("createTime")).getTime();
            return time1.compareTo(time2);
          }
        });
      }
      for (Map<String, Object> map : mapList) {
        TimeStampValuePairOutDto dto = new TimeStampValuePairOutDto();
        dto.setTime(((Date) map.get("createTime")).getTime());
        // The count is passed through with whatever type the query returned.
        dto.setValue(map.get("count"));
        rs.add(dto);
      }
    }
    LOG.debug("count network history number , result --{},", rs);
    return rs;
  }

}
