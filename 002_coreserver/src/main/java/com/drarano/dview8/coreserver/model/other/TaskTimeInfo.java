/*
 * Records one thread's current execution time for a task type, with a queue of earlier execution
 * times as strings, stamped with a statistics time.
 */
package com.drarano.dview8.coreserver.model.other;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskTimeInfo {

    private String taskType;
    private String threadName;

    private long curExeTime;
    /**
     * A concurrent queue, so several threads can add or remove entries without outside locking.
     */
    private ConcurrentLinkedQueue<String> lastExeTimes;
    private Date statisticsTime;
}
