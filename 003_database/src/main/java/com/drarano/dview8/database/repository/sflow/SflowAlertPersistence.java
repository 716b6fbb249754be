/*
 * Declares storage for SflowAlert records on top of the generic DViewPersistenceRepository typed
 * to SflowAlert with String keys. It adds paging and counting by a condition string, and list
 * create, update and remove. Lookups go by status, id, name, one or many device ids, or a list of
 * ids with optional columns.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of SflowAlert documents.
 */
public interface SflowAlertPersistence extends DViewPersistenceRepository<SflowAlert, String> {

    Long likeCount(String condition);

    /**
     * Takes the same condition string as likeCount, so the two calls together give a page and its
     * total. pageIndex and pageSize set the window and orderbyFields the sort.
     */
    List<SflowAlert> querySflowAlertByPage(String condition, Integer pageIndex, Integer pageSize, Map<String, String> orderbyFields);

    void removeSflowAlert(List<String> ids);

    void updateSflowAlertes(List<SflowAlert> sflowAlertes);

    void createSflowAlertes(List<SflowAlert> sflowAlertes);

    List<SflowAlert> queryAllByStatus(String status);

    SflowAlert querySflowAlert(String id);

    SflowAlert querySflowAlertByName(String name);

    List<SflowAlert> querySflowAlertByDevcieId(String deviceId);

    List<SflowAlert> querySflowAlertByDevcieIds(List<String> deviceIds);

    /**
     * The columns varargs can be left out, leaving only the id list.
     */
    List<SflowAlert> querySflowAlerts(List<String> ids, String... columns);
}
