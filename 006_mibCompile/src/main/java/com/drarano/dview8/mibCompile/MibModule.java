/*
 * Bean holding a loaded MIB's module name, root OID text and node count, serialized by fastjson as
 * each MibInfo's mibModule part.
 */
package com.drarano.dview8.mibCompile;

public class MibModule {

    /***
     * mib name
     */
    private String moduleName;

    /***
     * mib root oid
     */
    private String rootOid;

    /**
     * node count
     */
    private int nodeCount;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getRootOid() {
        return rootOid;
    }

    public void setRootOid(String rootOid) {
        this.rootOid = rootOid;
    }

    public int getNodeCount() {
        return nodeCount;
    }

    /**
     * analysisMib sets this to the number of MibNode entries it collected for the module.
     */
    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }

}
