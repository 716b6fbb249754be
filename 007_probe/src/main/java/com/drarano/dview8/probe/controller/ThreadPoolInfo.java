/*
 * Holds one thread pool's statistics as a plain data object; Lombok generates accessors, equals,
 * hashCode, toString and both constructors, and CacheController fills it through setters and sorts
 * by queueSize.
 */
package com.drarano.dview8.probe.controller;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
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
