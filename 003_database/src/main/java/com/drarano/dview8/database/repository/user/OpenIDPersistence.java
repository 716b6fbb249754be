/*
 * Declares OpenID storage on the generic String-keyed repository. It adds a list lookup that takes
 * no arguments, a single lookup by vendor type or URL, and a removal that reports a Boolean.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of OpenID documents.
 */
public interface OpenIDPersistence extends DViewPersistenceRepository<OpenID, String> {

    List<OpenID> selectByUser();

    OpenID selectByUrl(String vendorTypeOrUrl);

    Boolean removeMigrationData();
}
