/*
 * Serializable description of a panel template: its id and name, an embedded single panel, size in
 * height and width, and Boolean layout and role flags, with Lombok supplying accessors,
 * constructors and toString.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

/**
 * PanelTemplateBasic class.
 * 面板模板基础信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PanelTemplateBasic implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;


    /**
     * 面板id
     */
    @Id
    protected String panelId;

    /**
     * 面板名称
     */
    protected String panelName;

    private SinglePanel panel;
    /**
     * 面板高度 U
     */
    private Integer height;
    /**
     * 面板宽度
     */
    private Float width;
    /**
     * 是否为自定义宽度
     */
    private Boolean  isCustomWidth;

    /**
     * 是否是水平布局
     */
    private Boolean isHorizontal;

     /**
     * 是否为buid in
     */
    private Boolean isBuiltIn;

    /**
     * 是否是可编辑
     */
    private Boolean isModifiable;

    /**
     * 是否是机箱面板
     */
    private Boolean isChassisPanel;

    /**
     * Identity rests on panelId and panelName alone, so two templates sharing both but differing
     * in height, width or flags are equal, and the getClass test keeps subclasses unequal to this
     * class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PanelTemplateBasic that = (PanelTemplateBasic) o;

        return Objects.equals(panelId, that.panelId) &&
                Objects.equals(panelName,that.panelName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so hash-based collections stay consistent with it.
        return Objects.hash(panelId, panelName);
    }
}
