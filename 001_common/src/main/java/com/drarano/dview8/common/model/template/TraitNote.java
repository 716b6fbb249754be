/*
 * Holds a note's content as raw bytes together with the MIME type needed to interpret them.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 配置分类/特性的说明文档
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TraitNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mimeType;
    /**
     * Lombok's equals and hashCode compare this array by its contents, not by reference.
     */
    private byte[] data;
}
