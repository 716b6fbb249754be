/*
 * Looks up and updates user documents in DView8_UserExpand by user name or email for the login
 * flow. Each query matches either field, ignoring case, against an anchored pattern that
 * escapeRegex builds from the input. The whole value must therefore match literally, apart from
 * case. The update methods then change only the named fields of the first matching user.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.user.LoginPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LoginPostgresDB extends DViewPersistencePostgresDB<UserExpand, String> implements LoginPersistence {
    @Override
    public List<UserExpand> queryUser(String username, String password) {
        String sql = " SELECT document FROM DView8_UserExpand " +
                " WHERE ( document->>'userName' ~* ? OR document->>'email' ~* ? )" +
                " AND document ->> 'password' = ? ";
        // For example, a.b becomes ^a\.b$, which matches A.B but not axb. A null name becomes
        // ^null$, because string concatenation turns null into that text.
        String pattern = escapeRegex(username);
        return this.executeQuery(new ArrayList<>(),sql,  "^"+pattern+"$", "^"+pattern+"$", password);
    }

    @Override
    public void updateErrorCountByUserNameOrEmail(String userNameOrEmail, Integer errorCount) {
        String sql = " SELECT document FROM DView8_UserExpand " +
                " WHERE ( document->>'userName' ~* ? OR document->>'email' ~* ? )";
        String pattern = escapeRegex(userNameOrEmail);
        List<UserExpand> userExpands = this.executeQuery(new ArrayList<>(),sql,  "^"+pattern+"$", "^"+pattern+"$");
        // When no user matches, nothing is changed and no error is raised.
        if(userExpands.size() == 0) {
            return;
        }
        // The timestamp uses the JVM's default time zone and includes its offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String lastErrorTime = sdf.format(new Date());
        Map<String, Object> attrValueMap = new HashMap<>();
        attrValueMap.put("errorCount", errorCount == null ? 0 : errorCount);
        attrValueMap.put("lastErrorTime", lastErrorTime);
        // If several users match, only the first one's errorCount and lastErrorTime change.
        super.updateById(userExpands.get(0).getUserId(), attrValueMap);
    }

    @Override
    public void updateStatusByUserNameOrEmail(String userNameOrEmail, Integer status, Integer errorCount) {
        String sql = " SELECT document FROM DView8_UserExpand " +
                " WHERE ( document->>'userName' ~* ? OR document->>'email' ~* ? )";
        String pattern = escapeRegex(userNameOrEmail);
        List<UserExpand> userExpands = this.executeQuery(new ArrayList<>(),sql,   "^"+pattern+"$", "^"+pattern+"$");
        if(userExpands.size() == 0) {
            return;
        }
        Map<String, Object> attrValueMap = new HashMap<>();
        attrValueMap.put("errorCount", errorCount == null ? 0 : errorCount);
        // errorCount is always written, with null stored as 0, while status is left unchanged when
        // null.
        if(status != null) {
            attrValueMap.put("status", status);
        }
        super.updateById(userExpands.get(0).getUserId(), attrValueMap);
    }

    // Escapes regex metacharacters so the value is matched literally by ~*
    private static String escapeRegex(String value) {
        if (value == null) {
            return null;
        }
        // $0 is the whole match, so each listed character gets a backslash in front of it: a+b
        // becomes a\+b.
        return value.replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0");
    }

}
