/*
 * Wraps one page of results of type T with an overall total. Lombok generates accessors and
 * constructors, and equals and hashCode also compare DViewDto's fields.
 */
package com.drarano.dview8.webapi.dto.output.common;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-arg constructor leaves list as an empty ArrayList, but the all-args constructor
 * overwrites it with whatever is passed, including null.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PageOutDto<T> extends DViewDto {


    private static final long serialVersionUID = -4304307333135996288L;

    /**
     * 数据的列表
     */
    private List<T> list = new ArrayList<>();

    /**
     * 总数
     */
    private long total;

    private String orgId;


}
