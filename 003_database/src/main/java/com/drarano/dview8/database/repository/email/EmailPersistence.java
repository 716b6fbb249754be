/*
 * Declares one lookup that returns a single EmailInfo for a given name.
 */
package com.drarano.dview8.database.repository.email;

import com.drarano.dview8.common.model.email.EmailInfo;

/**
 * Storage of EmailInfo documents.
 */
public interface EmailPersistence {

    EmailInfo selectByName(String name);
}
