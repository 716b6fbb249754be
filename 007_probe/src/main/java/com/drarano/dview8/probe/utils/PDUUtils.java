/*
 * Turns a received SNMP trap event into a PDUMessage and, for link-up or link-down traps, queues
 * the sender's IP. createPDUMsg first asks getSNMPVersion whether the PDU type is a trap at all.
 * It then copies every variable binding except snmpTrapOID into the message contents. Version 1
 * traps take their trap OID and generic type from the generic-trap code, while later versions use
 * the snmpTrapOID binding and TrapUtils. Finally the peer address is cut down to its IP, and that
 * IP is offered to ProbeQueue's trap device IP queue.
 */
package com.drarano.dview8.probe.utils;

import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.utils.TrapUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.queues.ProbeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class PDUUtils {
    private static final Logger log = LoggerFactory.getLogger(PDUUtils.class);

    /**
     * Set once in the static block and used as the trap OID for generic-trap code 5, where the
     * other codes use SnmpConstants fields.
     */
    private static OID egpNeighborLoss;

    static {
        egpNeighborLoss = new OID(new int[] { 1, 3, 6, 1, 6, 3, 1, 1, 5, 6 });
    }

    /**
     * 对接收的 PDU消息进行解析
     */
    public static PDUMessage createPDUMsg(CommandResponderEvent trapEvent) {
        // Returns null for a missing PDU or a non-trap type, so callers must handle a null result.
        PDU pdu = trapEvent.getPDU();
        if (null == pdu) {
            log.info("Input is null.");
            return null;
        }
        // 获取消息类型
        int type = pdu.getType();
        String snmpVersion = getSNMPVersion(type);
        if (Utils.isEmpty(snmpVersion)) {
            log.error("Not trap message --{}", pdu.toString());
            return null;
        }
        PDUMessage rs = new PDUMessage();
        rs.setType(type);
        String trapOid = null;
        String genericType = null;
        List<TrapBindingVariable> contents = new ArrayList<>();
        rs.setContents(contents);
        @SuppressWarnings("rawtypes") Vector variableBindings = pdu.getVariableBindings();
        // 遍历所有的VB
        if (!Utils.isEmpty(variableBindings)) {
            for (Object variableBinding : variableBindings) {
                VariableBinding varBinding = (VariableBinding) variableBinding;
                if (varBinding == null)
                    continue;
                // Bindings are matched against snmpTrapOID by text, ignoring case. Every other
                // binding becomes a content entry with a fresh UUID, its OID, value text and
                // syntax name, kept in arrival order. When several snmpTrapOID bindings arrive,
                // the last one sets trapOid.
                OID oid = varBinding.getOid();
                // 非snmpTrapOID的VB作为内容保存
                if (oid != null && !SnmpConstants.snmpTrapOID.toString().equalsIgnoreCase(oid.toString())) {
                    Variable variable = varBinding.getVariable();
                    String vbOid = oid.toString();
                    String vbValue = variable.toString();
                    TrapBindingVariable content = new TrapBindingVariable(Utils.getUUID(),vbOid, null, vbValue,
                            variable.getSyntaxString());
                    contents.add(content);
                } else {
                    // snmpTrapOID的值即为trap Oid
                    trapOid = varBinding.getVariable().toString();
                }
            }
        }
        // 进行不同版本的PDU封装
        if ("snmpv1".equals(snmpVersion)) {
            // For version 1, the switch below replaces any trapOid taken from the bindings when
            // the code is 0 to 6; any other code keeps the binding value and leaves genericType
            // null.
            PDUv1 pdUv1 = (PDUv1) pdu;
            int genericTrap = pdUv1.getGenericTrap();
            String enterprise = pdUv1.getEnterprise().toString();
            int specificTrap = pdUv1.getSpecificTrap();
            rs.setGenericTrap(genericTrap);
            rs.setEnterprise(enterprise);
            rs.setSpecificTrap(specificTrap);
            //设置agentAddress和trapTime参数
            if(pdUv1.getAgentAddress() != null) {
                rs.setIpAddress(String.valueOf(pdUv1.getAgentAddress()));
            }
            rs.setTimeTicks(pdUv1.getTimestamp());
            //将可以自定义默认trap转为标准的trap类型
            switch (genericTrap) {
                // Code 6 builds enterprise + .0. + specific, so enterprise E with specific trap 3
                // gives E.0.3.
                case 0:
                    trapOid = SnmpConstants.coldStart.toString();
                    genericType = "ColdStart";
                    break;
                case 1:
                    trapOid = SnmpConstants.warmStart.toString();
                    genericType = "WarmStart";
                    break;
                case 2:
                    trapOid = SnmpConstants.linkDown.toString();
                    genericType = "LinkDown";
                    break;
                case 3:
                    trapOid = SnmpConstants.linkUp.toString();
                    genericType = "LinkUp";
                    break;
                case 4:
                    trapOid = SnmpConstants.authenticationFailure.toString();
                    genericType = "AuthenticationFailure";
                    break;
                case 5:
                    trapOid = egpNeighborLoss.toString();
                    genericType = "EGPNeighborLoss";
                    break;
                case 6:
                    trapOid = enterprise + ".0." + specificTrap;
                    genericType = "EnterpriseSpecific";
                    break;
                default:
                    break;
            }
        } else {
            // Later versions take the generic type from TrapUtils using the snmpTrapOID value,
            // which is still null if no such binding arrived. Only these versions record a request
            // ID.
            genericType = TrapUtils.getGenericType(trapOid);
            if (null != pdu.getRequestID()) {
                rs.setRequestId(String.valueOf(pdu.getRequestID()));
            }
            
        }
        rs.setSnmpVersion(snmpVersion);
        rs.setTrapOid(trapOid);
        rs.setGenericType(genericType);
        String peerIp = trapEvent.getPeerAddress().toString();
        int index = peerIp.indexOf("/");
        String ip = peerIp.substring(0, index);
        if (!Utils.isEmpty(ip) && !Utils.isEmpty(genericType) && 
                (genericType.equals("LinkDown") || genericType.equals("LinkUp"))) {
            ProbeQueue.getTrapDevIpQueue().offer(ip);
        }
        return rs;
    }

    /**
     * Maps the PDU type code to a version label: -92 gives snmpv1, -89 gives snmpv2c/v3, and any
     * other code gives null, which createPDUMsg treats as not a trap.
     */
    private static String getSNMPVersion(int type) {
        String version = null;
        if (-92 == type) {
            version = "snmpv1";
        } else if (-89 == type) {
            version = "snmpv2c/v3";
        }
        return version;
    }
}
