/*
 * Serializable type with no fields, so under @Data every instance equals every other.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;

import lombok.Data;

/**
 * 权限
 */
@Data
public class Authority implements Serializable {

    private static final long serialVersionUID = 1L;
}
