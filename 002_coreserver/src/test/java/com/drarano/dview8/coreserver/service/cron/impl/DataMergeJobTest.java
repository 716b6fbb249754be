/*
 * Checks that the data merge job clears the cache's merging flag after setting it, even when the
 * hour-to-day merge throws.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.springframework.test.util.ReflectionTestUtils;

class DataMergeJobTest {

    /** The monitor results wait while the merging flag is set, so a failed merge must clear it. */
    @Test
    void failedMergeClearsMergingFlag() {
        CoreServerCacheService cacheService = mock(CoreServerCacheService.class);
        PingHourDBService pingHourDBService = mock(PingHourDBService.class);
        // Any arguments to the six-argument merge call make it throw.
        doThrow(new IllegalStateException("connection lost")).when(pingHourDBService)
                .handleDataMerge(any(), any(), any(), any(), any(), any());
        DataMergeJob job = new DataMergeJob();
        ReflectionTestUtils.setField(job, "coreServerCacheService", cacheService);
        ReflectionTestUtils.setField(job, "pingHourDBService", pingHourDBService);
        job.setNowDate(new Date());
        job.setMergeType(DataMergeEnum.Hour_To_Day);

        // The test passes only if handle returns without throwing, so the job must catch the
        // failure itself.
        job.handle();

        // The in-order check requires the flag to be set to true before it is set to false.
        InOrder order = inOrder(cacheService);
        order.verify(cacheService).setDateMerging(true);
        order.verify(cacheService).setDateMerging(false);
    }
}
