/*
 * Spring service that creates, looks up, updates and marks used verification codes through
 * VerificationCodePersistence; only update adds an id check.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.VerificationCodePersistence;
import com.drarano.dview8.database.service.user.VerificationCodeDBService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerificationCodeDBServiceImpl implements VerificationCodeDBService {

    @Autowired
    private VerificationCodePersistence verificationCodePersistence;
    
    @Override
    public void create(VerificationCode verificationCode) {
        verificationCodePersistence.insert(verificationCode);
    }

    @Override
    public VerificationCode queryByReceiveAndType(String receive, Integer type) {
        // The receiver and type are passed through unchecked.
        return verificationCodePersistence.selectByReceiveAndType(receive, type);
    }

    @Override
    public void useVerificationCode(String userId) {
        // Marks a code as used by writing isUse true through updateById; the argument is passed as
        // the record id.
        Map<String, Object> map = new HashMap<>();
        map.put("isUse", true);
        verificationCodePersistence.updateById(userId, map);
    }

    @Override
    public void update(VerificationCode verificationCode) {
        // A code whose id is empty is ignored, so update is only reached with an id present.
        if (Utils.isEmpty(verificationCode.getId())) {
            return ;
        }
        verificationCodePersistence.update(verificationCode);
    }

}
