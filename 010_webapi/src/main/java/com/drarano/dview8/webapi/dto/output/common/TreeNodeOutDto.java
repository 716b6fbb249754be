/*
 * Describes one node of a tree for API output, with children nested as further nodes and the
 * parent's id kept alongside. Lombok supplies accessors, constructors and toString.
 */
package com.drarano.dview8.webapi.dto.output.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: TreeNodeOutDto</p>
 * <p>Description: 树节点</p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TreeNodeOutDto implements Serializable {

    private static final long serialVersionUID = 8889708459910430327L;

    private String id;

    private String name;

    /**
     * 节点类型
     */
    private String type;

    /**
     * 是否支持模板点击右键
     */
    private boolean supportTemplate;

    /**
     * Nests the same type, so a whole tree is held from its root down, and a leaf may hold null or
     * an empty list.
     */
    private List<TreeNodeOutDto> children;

    private String parentId;

    /**
     * Boxed Boolean, so it may be null as well as true or false, unlike supportTemplate, which
     * defaults to false.
     */
    private Boolean readAuthoritied;

    private Boolean writeAuthoritied;


}
