/*
 * Exercises the merge-log claims that CoreTaskLockPostgresDB keeps in DView8_Merge_Log, as the
 * sim-traffic and sflow merge services use them. Before each test, reflection gives both services
 * the real claim repository on the test data source and a mocked merge persistence, so only the
 * claim rows reach the database. One test lets a merge throw and checks that the next call merges
 * again while an earlier claim stays. Another runs three flow merges with failures at chosen calls
 * and counts merges by packet class, and the third calls removeByOneDay from eight threads against
 * a mocked statement.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.lock.postgresdb.CoreTaskLockPostgresDB;
import com.drarano.dview8.database.repository.monitor.SIMTrafficPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.service.monitor.impl.SIMTrafficDBServiceImpl;
import com.drarano.dview8.database.service.sflow.impl.SflowPacketOneHourDBServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** The merge log claim (DView8_Merge_Log) a roll-up writes before it merges a period, with the merge itself stood in by a mock. */
class MergeLogClaimTest extends PostgresRepositoryTest {

    @Autowired
    HikariCPDataSource dataSource;
    /**
     * Real claim repository with no data source until connect() hands it the Spring pool, so it
     * can only be used inside a test.
     */
    final CoreTaskLockPostgresDB claims = new CoreTaskLockPostgresDB();
    /**
     * Mocked merge persistence: it writes nothing, and its calls are what the tests count.
     */
    final SIMTrafficPersistence merges = mock(SIMTrafficPersistence.class);
    /**
     * Made with new rather than by Spring, so its collaborators exist only after connect() injects
     * them.
     */
    final SIMTrafficDBServiceImpl service = new SIMTrafficDBServiceImpl();
    final SflowPacketOneHourPersistence flows = mock(SflowPacketOneHourPersistence.class);
    final SflowPacketOneHourDBServiceImpl flowService = new SflowPacketOneHourDBServiceImpl();

    /**
     * removeRows finds claim rows by a plain text equality between execTime and this pattern's
     * output, so the pattern has to give the same text the claims are stored with, or the rows
     * stay behind.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    final Date earlier = new Date(981172800000L); // 2001-02-03T04:00:00Z, clear of any other claims
    /**
     * The period to merge begins 900,000 ms, a quarter hour, after earlier.
     */
    final Date period = new Date(earlier.getTime() + 900_000L);

    @BeforeAll
    static void mergeLogTable() throws Exception {
        createTables("DView8_Merge_Log");
    }

    @BeforeEach
    void connect() {
        claims.setPostgresConnectionObj(dataSource);
        // setField finds the field by name and throws IllegalArgumentException when the service
        // has no such field, so renaming a service field breaks this wiring first.
        ReflectionTestUtils.setField(service, "coreTaskLockPersistence", claims);
        ReflectionTestUtils.setField(service, "simTrafficPersistence", merges);
        ReflectionTestUtils.setField(flowService, "coreTaskLockPersistence", claims);
        ReflectionTestUtils.setField(flowService, "sflowPacketOneHourPersistence", flows);
    }

    @AfterEach
    void removeRows() throws Exception {
        // Both times are cleared: earlier holds the claim inserted up front, and period is the
        // time passed to the services.
        deleteRows("DView8_Merge_Log", "execTime", sdf.format(earlier));
        deleteRows("DView8_Merge_Log", "execTime", sdf.format(period));
    }

    @Test
    void aMergeThatThrowsGivesUpOnlyItsOwnPeriodSoTheNextCallMergesIt() {
        // Marks earlier as already merged before either call, so the count at the end shows
        // whether its claim survived.
        claims.insertMergeLog("simTraffic", DataMergeEnum.Hour_To_Day.getCode(), earlier);
        // Consecutive stubbing: the first dataMerge call throws, and the second and any later ones
        // do nothing.
        doThrow(new IllegalStateException("merge failed")).doNothing()
                .when(merges).dataMerge(any(), any(), any(), any(), any(), any());

        // Both calls pass the same arguments, so the second can only merge if the first gave up
        // the claim on its own period. The mock's exception must not escape handleDataMerge, or
        // the test stops here.
        service.handleDataMerge(DataMergeEnum.Hour_To_Day, period, earlier, period, new Date(0L), null);
        service.handleDataMerge(DataMergeEnum.Hour_To_Day, period, earlier, period, new Date(0L), null);

        // Two merges mean the second call retried the period the first failed on; one merge would
        // mean the failed period stayed claimed.
        verify(merges, times(2)).dataMerge(any(), any(), any(), any(), any(), any());
        // the earlier period, merged before, keeps its claim
        assertEquals(1, claims.countMergeLog("simTraffic", DataMergeEnum.Hour_To_Day.getCode(), earlier));
    }

    @Test
    void aFlowMergeThatThrowsBeforeItsSflowRowsAreWrittenIsMergedAgainButNeverWritesThemTwice() {
        // the first call's sflow merge throws, the second call's netflow merge throws
        doThrow(new IllegalStateException("merge failed")).doNothing().doThrow(new IllegalStateException("merge failed"))
                .when(flows).dataMerge(any(), any(), any(), any(), any(), any());

        // The answers above run throw, nothing, throw, and Mockito repeats the last answer, so a
        // fourth dataMerge call would throw as well.
        for (int call = 0; call < 3; call++) {
            // Every call gets the same arguments, so only the claim rows carry state from one call
            // to the next.
            flowService.handleDataMerge(DataMergeEnum.Hour_To_Day, period, earlier, period, new Date(0L), null);
        }

        // Exactly two sflow merges are allowed: the one that threw and one that succeeded. A third
        // would mean the sflow rows were written again.
        verify(flows, times(2)).dataMerge(any(), any(), any(), any(), eq(SflowPacketOneHour.class), any());
        // One netflow merge, so across the three calls the mock saw three dataMerge calls in all.
        verify(flows, times(1)).dataMerge(any(), any(), any(), any(), eq(NetflowPacketOneHour.class), any());
    }

    @Test
    void claimsRemovedOnSeveralThreadsAtOnceEachGoByTheirOwnDayBefore() throws Exception {
        // the delete runs on a mocked statement that keeps the day each thread bound
        ThreadLocal<Object> removedBefore = new ThreadLocal<>();
        // Every delete goes to this one mock. Its setObject answer stores the bound value
        // (argument 1, not the index) in the calling thread's ThreadLocal, so threads never read
        // each other's values. If a delete binds several values, the last one is compared.
        PreparedStatement delete = mock(PreparedStatement.class);
        doAnswer(call -> {
            removedBefore.set(call.getArgument(1));
            return null;
        }).when(delete).setObject(anyInt(), any());
        Connection connection = mock(Connection.class);
        // Any SQL text gets the same statement, so the check does not depend on the delete's
        // wording.
        when(connection.prepareStatement(anyString())).thenReturn(delete);
        HikariCPDataSource source = mock(HikariCPDataSource.class);
        when(source.getConn()).thenReturn(connection);
        // A separate repository on the mocked source, so this test never touches the real
        // database.
        CoreTaskLockPostgresDB cleaner = new CoreTaskLockPostgresDB();
        cleaner.setPostgresConnectionObj(source);

        // Eight tasks of 2,000 removals each share the one cleaner.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<Integer>> wrongDays = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // t is an int but the constant is long, so the product is computed as a long without
            // overflow. Thread t starts t × 7,000,000,000 ms after earlier, which keeps the
            // threads' times apart.
            long first = earlier.getTime() + t * 7_000_000_000L;
            wrongDays.add(threads.submit(() -> {
                // Each task formats with its own SimpleDateFormat, since that class keeps mutable
                // state and must not be shared between threads.
                SimpleDateFormat own = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                int wrong = 0;
                for (int i = 0; i < 2000; i++) {
                    // Steps of 3,600,001 ms (an hour and one millisecond) change both the hour and
                    // the millisecond fields; for example, i = 2 gives first + 7,200,002.
                    Date time = new Date(first + i * 3_600_001L);
                    cleaner.removeByOneDay(time);
                    // The expected text is the same pattern applied to time minus 86,400,000 ms,
                    // one day. A bound value from another thread, or text formatted differently,
                    // counts as wrong.
                    if (!own.format(new Date(time.getTime() - 86_400_000L)).equals(removedBefore.get())) {
                        wrong++;
                    }
                }
                return wrong;
            }));
        }
        // shutdown only refuses new tasks; the ones already submitted still run to the end.
        threads.shutdown();
        for (Future<Integer> wrong : wrongDays) {
            // get waits for each task and rethrows any exception it raised inside an
            // ExecutionException, so a removal that throws also fails the test.
            assertEquals(0, wrong.get());
        }
    }
}
