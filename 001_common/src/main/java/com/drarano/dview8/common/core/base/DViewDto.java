/*
 * Abstract serializable base that every data transfer object extends; its only member is
 * serialVersionUID.
 */
package com.drarano.dview8.common.core.base;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

/**
 * 
 * 所有数据传输对象的基类.
 *
 * 
 */
public abstract class DViewDto implements Serializable {

    @Transient
    private static final long serialVersionUID = -2692018056605142853L;
}
