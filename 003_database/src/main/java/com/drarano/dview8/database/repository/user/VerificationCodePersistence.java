/*
 * Declares VerificationCode storage on the generic String-keyed repository. It adds a single
 * lookup by receiver and integer type, and an update that takes a whole code record.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

/**
 * Storage of VerificationCode documents.
 */
public interface VerificationCodePersistence extends DViewPersistenceRepository<VerificationCode, String> {

    VerificationCode selectByReceiveAndType(String receive, Integer type);

    void update(VerificationCode verificationCode);
}
