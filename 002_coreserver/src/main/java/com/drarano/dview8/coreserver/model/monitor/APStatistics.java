/*
 * Lombok data holder grouping three lists of managed AP statistics: per AP, per radio and per VAP.
 * The all-args constructor takes the lists in that same order.
 */
package com.drarano.dview8.coreserver.model.monitor;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APStatistics {
    private List<ManagedAPStatistics> managedAPStatisticss;
    private List<ManagedAPRadioStatistics> managedAPRadioStatisticss;
    private List<ManagedAPVAPStatistics> managedAPVAPStatisticss;
}
