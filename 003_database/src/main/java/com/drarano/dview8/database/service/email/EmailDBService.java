package com.drarano.dview8.database.service.email;

import com.drarano.dview8.common.model.email.EmailInfo;

/**
 * Storage operations for Email records.
 */
public interface EmailDBService {

    /**
     * Looks up one record by name; no other key is taken.
     */
    EmailInfo queryByName(String name);
}
