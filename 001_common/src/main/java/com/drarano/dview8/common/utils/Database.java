/*
 * Runtime-retained annotation naming a class's table, read through reflection by
 * FieldNamesUtils.getTableName.
 */
package com.drarano.dview8.common.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Database {
    public String tableName() default "";
}
