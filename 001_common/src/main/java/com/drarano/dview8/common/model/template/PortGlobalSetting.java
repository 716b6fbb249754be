/*
 * Lists the PanelRate bandwidths a port type may use, with its sort order and timestamps. Each
 * document in DView8_PortGlobalSetting covers one type value.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 端口全局设置（各端口类型的带宽）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_PortGlobalSetting")
public class PortGlobalSetting implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * The _id is id, not type, so this mapping itself does not keep type values unique.
     */
    @Id
    private String id;

    /**
     * 端口类型
     */
    private String type;

    /**
     * 排序
     */
    private Integer order;

    /**
     * 端口类型可选的带宽
     */
    private List<PanelRate> bandwidths;
    private Date createTime;
    private Date updateTime;
}
