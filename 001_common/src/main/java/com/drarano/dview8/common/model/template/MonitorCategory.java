/*
 * Maps one monitor category to a document in the DView8_MonitorCategory MongoDB collection, keyed
 * by monitorCategoryId, with Lombok generating accessors, equals, hashCode, toString and both
 * constructors. The isUnchanged flag starts as false only through the no-argument constructor; the
 * all-arguments constructor stores whatever is passed, null included, so code reading the Boolean
 * flags should allow for null.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @class description:MonitorCategory 监测类型模板实体
 */
@Document(collection = "DView8_MonitorCategory")
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MonitorCategory implements Serializable {

    /**
     * Pins the Java serialization version; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 监测类型唯一标识
     */
    @Id
    private String monitorCategoryId;

    /**
     * 监测类型名称
     */
    private String monitorCategoryName;

    /**
     * 关联主协议ID
     */
    private String protocol;

    /**
     * 监测类型描述
     */
    private String description;

    /**
     * 默认数值单位，Info为无数值单位
     */
    private String valueUnit;

    /**
     * 是否系统内置
     */
    private Boolean isBuiltIn;

    /**
     * 针对需要做数据合并的监测类型可以使用该字段暂时关闭该类型数值的自动计算
     */
    private Boolean isUnchanged = false;

    /**
     * 当当前类型下存在某些特定子功能项时可以在此处配置默认值，如果没有可以置空
     */
    private List<MonitorTemplateOID> defaultValues;

    /**
     * 是否支持数据合并
     */
    private Boolean isSupportDataMerge;

    /**
     * 创建数据时间
     */
    private Date createTime;

    /**
     * 修改数据时间
     */
    private Date updateTime;
}
