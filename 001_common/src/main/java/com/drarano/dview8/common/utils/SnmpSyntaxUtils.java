/*
 * Runs one SNMP operation described by an SnmpImmediate and returns its SnmpReturn. The input
 * command string picks which SnmpService method to call, on a Snmp4jProvider created for this
 * call. The destination IP, credential, OID, syntax and varbind list are taken from the element as
 * each operation needs them. An exception or an unmatched command yields an empty SnmpReturn
 * instead of propagating.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;

import org.springframework.stereotype.Component;

@Component
public class SnmpSyntaxUtils {

    /**
     * simulatorIp is only forwarded for snmpColumns and is ignored by every other command.
     */
    public SnmpReturn executeSnmp(SnmpImmediate element, String simulatorIp)
    {
        SnmpReturn sr;
        SnmpService snmpService = new Snmp4jProvider();

        try {
            String command = element.getInputCommand();
            // A null command makes the String switch throw NullPointerException, which the catch
            // below absorbs, so it ends in the same empty result as an unknown command.
            switch (command) {
                case "snmpGet":
                    sr = snmpService.snmpGet(element.getDstIp(), element.getInputOid(), element.getCredit(), element.getSyntax());
                    return sr;
                case "snmpBatchGet":
                    sr = snmpService.snmpBatchGet(element.getDstIp(), element.getCredit(), element.getInputVbList());
                    return sr;
                case "snmpGetNext":
                    sr = snmpService.snmpGetNext(element.getDstIp(), element.getInputOid(), element.getCredit(), element.getSyntax());
                    return sr;
                case "snmpGetBulk":
                    sr = snmpService.snmpGetBulk(element.getDstIp(), element.getInputOid(), element.getCredit());
                    return sr;
                case "snmpWalk":
                    sr = snmpService.snmpWalk(element.getDstIp(), element.getInputOid(), element.getCredit());
                    return sr;
                case "snmpWalkStep":
                    // The argument order differs here: credential comes before the input OID, and
                    // walkOid follows it.
                    sr = snmpService.snmpWalkStep(element.getDstIp(), element.getCredit(), element.getInputOid(), element.getWalkOid());
                    return sr;
                case "snmpTable":
                    sr = snmpService.snmpTable(element.getDstIp(), element.getInputOid(),  element.getCredit());
                    return sr;
                case "snmpColumn":
                    // The fourth argument is fixed to null here, while snmpColumns passes
                    // simulatorIp in the matching slot.
                    sr = snmpService.snmpColumn(element.getDstIp(), element.getInputOid(), element.getCredit(), null);
                    return sr;
                case "snmpColumns":
                    sr = snmpService.snmpColumns(element.getDstIp(), element.getInputVbList(), element.getCredit(), simulatorIp);
                    return sr;
                case "snmpSet":
                    sr = snmpService.snmpSet(element.getDstIp(), element.getInputOid(), element.getSyntax(), element.getSetValue(), element.getCredit());
                    return sr;
                case "snmpBatchSet":
                    sr = snmpService.snmpBatchSet(element.getDstIp(), element.getInputVbList(), element.getCredit());
                    return sr;
            }
        } catch (Exception exception) {

        }

        // Reached only when no case returned, meaning an unmatched command or an exception from a
        // getter or the service call.
        sr = new SnmpReturn();
        return sr;
    }

}
