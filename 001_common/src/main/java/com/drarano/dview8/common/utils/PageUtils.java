package com.drarano.dview8.common.utils;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a paged query: the query (entity, page number from 1, page size, sort field to
 * "asc"/"desc") and the result (the rows of the page and the total count).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageUtils<T> {
    private T entity;
    private Integer pageNo;
    private Integer pageSize;
    private Map<String, String> sorts;
    private Long total;
    private List<T> content;

    /**
     * Takes any whole number (a count of int or long).
     */
    public void setTotal(long total) {
        this.total = total;
    }
}
