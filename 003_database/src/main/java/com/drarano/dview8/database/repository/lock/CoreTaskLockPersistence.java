/*
 * Merge-log calls keyed by action and mergeMode, some also by execution time: count, insert, two
 * removals, and a time-based removal.
 */
package com.drarano.dview8.database.repository.lock;

import java.util.Date;

public interface CoreTaskLockPersistence {
    long countMergeLog(String action, double mergeMode, Date execTime);

    void insertMergeLog(String action, double mergeMode, Date execTime);

    void removeMergeLog(String action, double mergeMode);

    void removeMergeLog(String action, double mergeMode, Date execTime);

    void removeByOneDay(Date time);
}
