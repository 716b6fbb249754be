/*
 * Holds one compiled MIB symbol as a plain bean of private fields with getters and setters and no
 * logic. MainTest reads the printed JSON by the keys these getters give, such as oid, parentName,
 * valueList and isScalar, so renaming a getter changes the output.
 */
package com.drarano.dview8.mibCompile;

import java.util.List;
import java.util.Map;

/**
 * One symbol of a MIB with an OID. The getter names become the JSON keys in the printed output.
 */
public class MibNode {

    /**
     * symbol name
     */
    private String name;

    /**
     * type of the symbol, e.g. OBJECT-TYPE
     */
    private String type;

    /**
     * last number of the OID
     */
    private int index;

    /**
     * name of the parent node
     */
    private String parentName;

    /**
     * Dotted OID string: testA at 1.3.6.1.4.1.99999 with index 1 gives testState the oid
     * 1.3.6.1.4.1.99999.1 in MainTest.
     */
    private String oid;

    /**
     * SNMP type name from the ASN.1 tag, e.g. Counter
     */
    private String numericalSyntax;

    /**
     * base type, e.g. INTEGER
     */
    private String baseSyntax;

    /**
     * named type the syntax refers to, e.g. DisplayString
     */
    private String composedSyntax;

    /**
     * size or range constraint
     */
    private String sizeList;

    /**
     * enumeration names in ascending value order
     */
    private Map<String, Integer> valueList;

    /**
     * MAX-ACCESS value as written in the MIB, e.g. read-only.
     */
    private String access;

    private String status;

    private String desc;

    /**
     * INDEX entries of a table row
     */
    private List<String> indexes;

    /**
     * Node-kind flags; a plain OBJECT-TYPE directly under the module identity, like MainTest's
     * testState, comes out with isScalar true.
     */
    private boolean isTable;

    private boolean isTableRow;

    private boolean isTableColumn;

    private boolean isScalar;

    /**
     * OBJECTS of a notification, as name:oid
     */
    private List<String> objectList;

    private String moduleName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Holds the arc from the ::= clause; testState, defined as { testA 1 }, gets 1.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Holds the symbol named in the ::= clause, e.g. testA for testState.
     */
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * A textual convention based on OCTET STRING gives Octets, as testName does in MainTest.
     */
    public String getNumericalSyntax() {
        return numericalSyntax;
    }

    public void setNumericalSyntax(String numericalSyntax) {
        this.numericalSyntax = numericalSyntax;
    }

    public String getBaseSyntax() {
        return baseSyntax;
    }

    public void setBaseSyntax(String baseSyntax) {
        this.baseSyntax = baseSyntax;
    }

    public String getComposedSyntax() {
        return composedSyntax;
    }

    public void setComposedSyntax(String composedSyntax) {
        this.composedSyntax = composedSyntax;
    }

    /**
     * SIZE (0..32) comes out as "(0..32)", with the parentheses kept.
     */
    public String getSizeList() {
        return sizeList;
    }

    public void setSizeList(String sizeList) {
        this.sizeList = sizeList;
    }

    /**
     * Enumeration labels map to their numbers, e.g. INTEGER { up(1), down(2) } gives up=1, down=2.
     */
    public Map<String, Integer> getValueList() {
        return valueList;
    }

    public void setValueList(Map<String, Integer> valueList) {
        this.valueList = valueList;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<String> indexes) {
        this.indexes = indexes;
    }

    /**
     * These boolean getters use the get prefix, so the bean property and JSON key keep the "is",
     * e.g. isTable; an isTable() getter would be read as the property table.
     */
    public boolean getIsTable() {
        return isTable;
    }

    public void setIsTable(boolean isTable) {
        this.isTable = isTable;
    }

    public boolean getIsTableRow() {
        return isTableRow;
    }

    public void setIsTableRow(boolean isTableRow) {
        this.isTableRow = isTableRow;
    }

    public boolean getIsTableColumn() {
        return isTableColumn;
    }

    public void setIsTableColumn(boolean isTableColumn) {
        this.isTableColumn = isTableColumn;
    }

    public boolean getIsScalar() {
        return isScalar;
    }

    public void setIsScalar(boolean isScalar) {
        this.isScalar = isScalar;
    }

    public List<String> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<String> objectList) {
        this.objectList = objectList;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
