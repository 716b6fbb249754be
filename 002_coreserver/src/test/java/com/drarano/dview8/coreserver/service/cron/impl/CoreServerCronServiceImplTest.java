/*
 * Checks that the port status run reaches every interface when the table spans several pages and
 * the last one is only partly filled. The interface service mock answers by method name: it
 * returns the table size for the count and a slice of an in-memory table for each page. The cache
 * mock collects the ifIndex of every PortStatus put under "PortStatus". The private run method is
 * invoked by reflection.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.database.service.device.InterfaceDBService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The eight-hour port status run reads the interface table page by page (page numbers from 1,
 * offset (page - 1) * size, as the Postgres paging does).
 */
class CoreServerCronServiceImplTest {

    @Test
    @SuppressWarnings("unchecked")
    void portStatusRunReachesEveryPortOfALastPartPage() {
        List<Interface> table = new ArrayList<>();
        // Indexes 1 to 4500 are distinct, so the size of the set below counts how many different
        // ports were reached.
        for (int i = 1; i <= 4500; i++) {
            Interface port = new Interface();
            port.setDeviceId("device-1");
            port.setIndex(i);
            port.setAdminStatus("1");
            port.setLinkStatus("1");
            table.add(port);
        }
        // The default answer dispatches on method name; every other method returns null.
        InterfaceDBService interfaceDBService = mock(InterfaceDBService.class, invocation -> {
            switch (invocation.getMethod().getName()) {
                case "countAll":
                    return (long) table.size();
                case "queryInterfaceByPage":
                    int page = invocation.getArgument(0);
                    int size = invocation.getArgument(1);
                    // Page 2 with size 1000 gives the slice 1000 to 2000, page 5 gives 4000 to
                    // 4500, and a page past the end gives an empty list, because both bounds are
                    // capped at the table size.
                    int from = Math.min((page - 1) * size, table.size());
                    return new ArrayList<>(table.subList(from, Math.min(from + size, table.size())));
                default:
                    return null;
            }
        });
        // A set, so a port reported twice still counts once.
        Set<Integer> updated = new HashSet<>();
        CoreServerCacheService cacheService = mock(CoreServerCacheService.class);
        doAnswer(invocation -> {
            for (JSONObject data : (List<JSONObject>) invocation.getArgument(1)) {
                for (PortStatus status : (List<PortStatus>) data.get("portStatuses")) {
                    updated.add(status.getIfIndex());
                }
            }
            return null;
        }).when(cacheService).putMonitorResultData(eq("PortStatus"), anyList());

        CoreServerCronServiceImpl service = new CoreServerCronServiceImpl();
        ReflectionTestUtils.setField(service, "interfaceDBService", interfaceDBService);
        ReflectionTestUtils.setField(service, "cacheService", cacheService);
        ReflectionTestUtils.invokeMethod(service, "updateAllPortStatus");

        // 4500 is reached only if the run kept paging through the partly filled last page.
        assertEquals(4500, updated.size());
    }
}
