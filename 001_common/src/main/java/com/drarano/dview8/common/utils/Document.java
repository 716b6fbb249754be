package com.drarano.dview8.common.utils;

import java.util.LinkedHashMap;

/**
 * A free-form document (field name to value, in insertion order), stored as one JSON object.
 */
public class Document extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty. Fields keep the order in which they are put.
     */
    public Document() {
        super();
    }
}
