/*
 * Bean pairing one MIB module summary with its node list; fastjson serializes it through the
 * getters in analysisMib.
 */
package com.drarano.dview8.mibCompile;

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

    public void setMibNode(List<MibNode> mibNode) {
        this.mibNode = mibNode;
    }

}
