/*
 * Declares storage calls for OpenID records: create, modify and remove by id, lookups by id or by
 * URL, full and per-user listings, and a removal of migration data that returns a Boolean.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.OpenID;

import java.util.List;

/**
 * Storage operations for OpenID records.
 */
public interface OpenIDDBService {

    void create(OpenID openid);

    void modify(OpenID openID);

    void removeById(String id);

    OpenID queryById(String id);

    List<OpenID> queryAll();

    List<OpenID> queryByUser();

    OpenID queryByUrl(String url);

    Boolean removeMigrationData();
}
