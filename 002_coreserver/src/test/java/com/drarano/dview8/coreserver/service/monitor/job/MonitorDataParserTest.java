/*
 * Checks two properties of MonitorDataParser.execMonitorScript: a formula is rejected the same way
 * whether it is written on one line or several, and runs on different threads each see their own
 * variable map. A rejected formula returns a string starting with 'Dangerous pattern detected'
 * instead of a value.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Monitor formulas are Groovy scripts run with the job's values as variables.
 */
class MonitorDataParserTest {

    @Test
    void aFormulaOverSeveralLinesIsCheckedLikeAOneLineFormula() {
        Map<String, Object> vars = new HashMap<>();
        vars.put("b", 1);
        // The rejected part is on the first line and the second line is only 'b', so a check that
        // read just the last line would let it through.
        assertTrue(String.valueOf(MonitorDataParser.execMonitorScript("import java.net.InetAddress\nb", vars))
            .startsWith("Dangerous pattern detected"));
        assertTrue(String.valueOf(MonitorDataParser.execMonitorScript("def s = \"v${b}\"\ns", vars))
            .startsWith("Dangerous pattern detected"));
    }

    @Test
    void aFormulaRunningOnAnotherThreadKeepsItsOwnVariables() {
        // While job 1 is inside the formula, job 2 runs the same formula with b = 2.
        String formula = "a.run(); b";
        // Holds job 2's result, set on the other thread and read after join.
        AtomicReference<Object> other = new AtomicReference<>();
        Map<String, Object> job2 = new HashMap<>();
        job2.put("a", (Runnable) () -> { });
        job2.put("b", 2);
        Map<String, Object> job1 = new HashMap<>();
        // Job 1's runnable starts job 2 and joins it, so job 2 runs to completion while job 1's
        // formula is paused inside a.run().
        job1.put("a", (Runnable) () -> {
            Thread thread = new Thread(() -> other.set(MonitorDataParser.execMonitorScript(formula, job2)));
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        job1.put("b", 1);

        // Job 1 must still read b = 1 after job 2 ran with b = 2; a result of 2 would mean job 2's
        // variables replaced job 1's.
        assertEquals(1, MonitorDataParser.execMonitorScript(formula, job1));
        assertEquals(2, other.get());
    }
}
