/*
 * Carries the connection details of a source database and a list of entries to move, as a
 * serializable Lombok bean whose equality and hash use only these fields.
 */
package com.drarano.dview8.webapi.dto.input.basic;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @Description: 数据迁移的入参
 * @Po: DataMoveInDto
 */
@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class DataMoveInDto implements Serializable {

    /**
     * Java serialization checks this value when reading an instance back, so changing it makes
     * earlier serialized forms fail to load.
     */
    @Transient
    private static final long serialVersionUID = 4160427539208021536L;

    /**
     * 数据库的ip
     */
    private String serverIp;
    /**
     * 数据库的端口
     */
    private String port;
    /**
     * 数据库是否需要认证
     */
    private String authentication;
    /**
     * 数据库用户名
     */
    private String userName;
    /**
     * 数据库用户密码
     */
    private String password;
    /**
     * 数据库db
     */
    private String dbName;
    /**
     * 数据库验证db
     */
    private String authDbName;
    /**
     * 数据列表
     */
    private List<String> dataList;

}
