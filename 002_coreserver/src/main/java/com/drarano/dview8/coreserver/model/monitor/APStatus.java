/*
 * Lombok data holder grouping three lists of managed AP status records, per AP, per radio and per
 * VAP, with an all-args constructor taking them in that order.
 */
package com.drarano.dview8.coreserver.model.monitor;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class APStatus {
    private List<ManagedAPStatus> managedAPStatuss;
    private List<ManagedAPRadioStatus> managedAPRadioStatuss;
    private List<ManagedAPVAPStatus> managedAPVAPStatuss;
}
