/*
 * Declares storage calls for VerificationCode records: create and update, a lookup by receiver
 * together with an Integer type, and useVerificationCode, which is keyed by a user id.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.VerificationCode;

/**
 * Storage operations for VerificationCode records.
 */
public interface VerificationCodeDBService {

    void create(VerificationCode verificationCode);

    VerificationCode queryByReceiveAndType(String receive, Integer type);

    void useVerificationCode(String userId);

    void update(VerificationCode verificationCode);
}
