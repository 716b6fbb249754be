package com.drarano.dview8.database.repository.lock;

import java.util.Date;

/**
 * Merge-log records keyed by action, merge mode and execution time.
 */
public interface CoreTaskLockPersistence {
    long countMergeLog(String seedType, double category, Date id);

    void insertMergeLog(String seedType, double category, Date id);

    void removeMergeLog(String seedType, double category);

    void removeByOneDay(Date id);
}
