package com.drarano.dview8.common.dto.basic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * One page of query results with the total count of matching records.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PageResultDto<T> {

    private List<T> list;

    /**
     * Primitive, so it reads 0 when never set. It counts all matches, not just this page.
     */
    private long total;
}
