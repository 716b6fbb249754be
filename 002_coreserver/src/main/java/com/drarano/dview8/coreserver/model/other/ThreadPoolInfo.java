/*
 * Snapshot of a named thread pool's queue size and remaining capacity, thread counts, task counts
 * and thread priority; Lombok supplies accessors, equals/hashCode and no-arg and all-args
 * constructors.
 */
package com.drarano.dview8.coreserver.model.other;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ThreadPoolInfo {
    private String name;
    private int queueSize;
    private int queueRemainingCapacity;
    private int activeCount;
    private long completedTaskCount;
    private int corePoolSize;
    private int largestPoolSize;
    private int maximumPoolSize;
    private int currentPoolSize;
    private long taskCount;
    private int threadPriority;
}
