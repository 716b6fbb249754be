/*
 * Reads and updates verification codes kept as documents in DView8_Verification_Code, using the
 * inherited PostgreSQL helpers and SqlConditionBuilder for lookups.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.VerificationCodePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VerificationCodePostgresDB extends DViewPersistencePostgresDB<VerificationCode, String> implements VerificationCodePersistence

{
    @Override
    public VerificationCode selectByReceiveAndType(String receive, Integer type)
    {
        Map<Object, Object> queryParam = new HashMap<>();
        // receive is matched with the builder's regex2 operator and type by equality. Both
        // conditions are added even when an argument is null.
        queryParam.put(new String[] { "receive", "regex2" }, receive);
        queryParam.put(new String[] { "type", "equal" }, type);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions((Map) queryParam);
        String statement = conditionBuilder.getWhereClause();
        Object[] sqlParams = conditionBuilder.getParameters();

        // Sorting by expirationTime text in descending order puts the code with the latest
        // expiration first. Only that one is returned, or null when nothing matches.
        String sql = " SELECT document FROM DView8_Verification_Code " + statement + " ORDER BY document ->> 'expirationTime' DESC ";
        List<VerificationCode> verificationCodes = executeQuery(new ArrayList<>(), sql, sqlParams);

        return (verificationCodes.size() == 0) ? null : verificationCodes.get(0);
    }

    @Override
    public void update(VerificationCode verificationCode)
    {
        // The whole code object is converted with bean2Map and written under its own id.
        super.updateById(verificationCode.getId(), super.bean2Map(verificationCode));
    }
}
