package com.drarano.dview8.common.utils;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

public class GroovyUtils {

    /**
     * A new shell with an empty binding, for parsing monitor expressions into scripts.
     */
    public static GroovyShell getGroovyShell() {
        // A new shell and binding on each call, so callers share no script variables.
        return new GroovyShell(new Binding());
    }
}
