package com.drarano.dview8.common.model.basic;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One condition of a query on the older version's data: the key, the kind of match (type, e.g.
 * "is", "in", "map") and the value or values to match.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryParam<T> {

    private String key;

    /**
     * type is a free string. Nothing here checks that value or values suits it.
     */
    private String type;

    private T value;

    private List<T> values;

}
