/*
 * Declares a user lookup by username and password that returns a list, plus two writes addressed
 * by user name or email: one sets an error count, the other sets a status together with an error
 * count.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.UserExpand;

import java.util.List;

/**
 * Storage of UserExpand documents.
 */
public interface LoginPersistence {

    List<UserExpand> queryUser(String username, String password);

    void updateErrorCountByUserNameOrEmail(String userNameOrEmail, Integer errorCount);

    void updateStatusByUserNameOrEmail(String userNameOrEmail, Integer status, Integer errorCount);
}
