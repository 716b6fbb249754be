/*
 * Declares create, update, remove and query operations for SyslogKeyWords. countKeyWord repeats
 * the paged listing's filters (description, words text and a Long update-time range) without
 * start, size and sort fields.
 */
package com.drarano.dview8.database.repository.event;

import com.drarano.dview8.common.model.mib.SyslogKeyWords;

import java.util.List;
import java.util.Map;

/**
 * Storage of SyslogKeyWords documents.
 */
public interface SysLogKeyWordsPersistence {

    List<SyslogKeyWords> listKeyWordsByPage(String description, String wordsStr, Long updateTimeFrom, Long updateTimeTo, Integer start, Integer size, Map<String, String> sortFields);

    void updateKeyWords(SyslogKeyWords syslogKeyWords);

    void addKeyWords(SyslogKeyWords syslogKeyWords);

    void removeKeyWords(List<String> ids);

    long countKeyWord(String description, String wordsStr, Long updateTimeFrom, Long updateTimeTo);

    /**
     * The varargs selectKeys names the fields to load; the id-list lookup takes the same varargs.
     */
    SyslogKeyWords queryKeyWordsById(String keywordsId, String... selectKeys);

    List<SyslogKeyWords> queryAllKeyWords();

    long conutKeyWordByDes(String description);

    List<SyslogKeyWords> queryKeyWordsByIds(List<String> keywordsIds, String... selectKeys);
}
