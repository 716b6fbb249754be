/*
 * Declares the SNMP operations on a device: single, batch, next, bulk, walk, table and column
 * reads, and single and batch writes. Every request names the device by IP, carries a Credit and
 * answers with an SnmpReturn. setSnmpListen yields the snmp4j Snmp session that closeSnmpListen
 * closes.
 */
package com.drarano.dview8.common.utils.snmp;

import java.io.IOException;
import java.util.List;

import org.snmp4j.Snmp;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;

/**
 * SNMP operations on a device (Snmp4jProvider implements them with snmp4j).
 */
public interface SnmpService {

    Snmp setSnmpListen() throws IOException;

    void closeSnmpListen() throws IOException;

    SnmpReturn snmpGet(String ip, String oid, Credit credit, String syntaxByUser);

    SnmpReturn snmpBatchGet(String ip, Credit credit, List<VariableBind> getList);

    SnmpReturn snmpGetNext(String ip, String oid, Credit credit, String syntaxByUser);

    SnmpReturn snmpGetBulk(String ip, String oid, Credit credit);

    SnmpReturn snmpWalk(String ip, String oid, Credit credit);

    SnmpReturn snmpWalkStep(String ip, Credit credit, String oid, String walkOid);

    SnmpReturn snmpWalkV1(String ip, String oid, Credit credit);

    SnmpReturn snmpTable(String ip, String oid, Credit credit);

    SnmpReturn snmpColumn(String ip, String oid, Credit credit, String syntaxByUser);

    SnmpReturn snmpColumns(String ip, List<VariableBind> getList, Credit credit, String simulatorIp);

    SnmpReturn snmpSet(String ip, String oid, String syntax, String setValue, Credit credit);

    SnmpReturn snmpBatchSet(String ip, List<VariableBind> setList, Credit credit);
}
