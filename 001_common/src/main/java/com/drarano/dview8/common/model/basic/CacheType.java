package com.drarano.dview8.common.model.basic;

import com.drarano.dview8.common.enums.CacheTypeEnum;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Which cache to refresh, and for which ids. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CacheType {

    /**
     * Not persisted. The all-args constructor takes ids first, then type.
     */
    private List<String> ids;

    private CacheTypeEnum type;

}
