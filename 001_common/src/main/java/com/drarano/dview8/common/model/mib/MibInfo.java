/*
 * Plain holder pairing one MIB module with a list of its nodes, reached only through getters and
 * setters.
 */
package com.drarano.dview8.common.model.mib;

import java.util.List;

public class MibInfo {
    private MibModule mibModule;
    private List<MibNode> mibNode;

    public MibModule getMibModule() {
        return mibModule;
    }

    public void setMibModule(MibModule mibModule) {
        this.mibModule = mibModule;
    }

    public List<MibNode> getMibNode() {
        return mibNode;
    }

    /**
     * Stores the given list reference itself, with no copy or null check.
     */
    public void setMibNode(List<MibNode> mibNode) {
        this.mibNode = mibNode;
    }
}
