/*
 * Pairs each login state with an integer code: online is 1, offline is 0.
 */
package com.drarano.dview8.common.model.user;

/**
 * LoginStatusEnum 登录状态描述
 *
 */
public enum LoginStatusEnum {
    ONLINE(1),
    OFFLINE(0);

    private int value;

    LoginStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
