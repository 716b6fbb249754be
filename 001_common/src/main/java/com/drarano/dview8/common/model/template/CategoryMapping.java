/*
 * Maps a category's default name and category type to a category id, one
 * DView8_Cfg_CategoryMapping document per mapping.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分类名称到分类ID的映射
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Cfg_CategoryMapping")
public class CategoryMapping implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * This id is the Mongo _id. The name-and-type pair identifies what is being mapped, and
     * categoryId gives the target it resolves to.
     */
    @Id
    private String id;

    /**
     * 分类名称
     */
    private String defaultName;

    /**
     * 分类类型: Device / Monitor / Attribute
     */
    private String categoryType;

    /**
     * 映射到的分类ID
     */
    private String categoryId;
}
