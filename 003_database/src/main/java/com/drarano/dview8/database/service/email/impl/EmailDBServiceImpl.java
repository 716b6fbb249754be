/*
 * Looks up stored email settings by name through the injected persistence layer, handing back an
 * empty EmailInfo instead of null when no record matches.
 */
package com.drarano.dview8.database.service.email.impl;

import com.drarano.dview8.common.model.email.EmailInfo;
import com.drarano.dview8.database.repository.email.EmailPersistence;
import com.drarano.dview8.database.service.email.EmailDBService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailDBServiceImpl implements EmailDBService {
    @Autowired
    private EmailPersistence emailPersistence;
    @Override
    public EmailInfo queryByName(String name) {
        EmailInfo emailInfo =emailPersistence.selectByName(name);
        // A miss becomes a fresh EmailInfo, so this method never returns null.
        return emailInfo==null?new EmailInfo():emailInfo;
    }
}
