/*
 * Builds and forwards SNMP traps over UDP. createPDU turns a PDUMessage into either a PDUv1
 * carrying enterprise, trap codes, agent address and timestamp, or a plain PDU of the message's
 * type. It converts each content entry through createVariableBind, which maps a type name to an
 * SNMP value class and parses the text value to match. send then opens a fresh UDP transport and
 * sends each PDU to one community target whose version follows that PDU's type. getTimeTicks,
 * getOctetValue and hexStringToBytes are the text parsers behind those conversions.
 */
package com.drarano.dview8.common.utils.snmp;

import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpUtils {

    private static final Logger log = LoggerFactory.getLogger(SnmpUtils.class);

    private static final String DEFAULT_COMMUNITY = "public";

    private static final int DEFAULT_VERSION = SnmpConstants.version2c;

    private static final long DEFAULT_TIMEOUT = 3 * 1000L;

    private static final int DEFAULT_RETRY = 3;

    /**
     * Each call opens and closes its own UDP transport, so no socket is shared between calls. The
     * finally block closes both Snmp and the transport even when a send throws, and the
     * IOException still reaches the caller.
     */
    public static void send(String ip, Integer port, List<PDU> pdus) throws IOException {

        TransportMapping transport = new DefaultUdpTransportMapping();
        Snmp snmp = new Snmp(transport);
        try {
            transport.listen();

            CommunityTarget target = createTarget(ip, port);
            for (PDU pdu : pdus) {
                // The target is shared across the loop, so its version is set again for every PDU.
                if (PDU.V1TRAP == pdu.getType()) {
                    target.setVersion(SnmpConstants.version1);
                    pdu = (PDUv1) pdu;
                } else {
                    target.setVersion(DEFAULT_VERSION);
                }
                snmp.send(pdu, target);
                log.debug("forward trap, ip " + ip);
            }
        } finally {
            snmp.close();
            snmp = null;
            transport.close();
            transport = null;
        }
    }

    /**
     * Points at "udp:ip/port" with the "public" community, a 3000 ms timeout, 3 retries and
     * version 2c; send overrides the version for v1 traps.
     */
    private static CommunityTarget createTarget(String ip, int port) {

        CommunityTarget target = new CommunityTarget();

        // udp:ip/port just UDP, can also support TCP
        String address = "udp:" + ip + "/" + port;
        target.setAddress(GenericAddress.parse(address));

        target.setCommunity(new OctetString(DEFAULT_COMMUNITY));
        target.setTimeout(DEFAULT_TIMEOUT);
        target.setRetries(DEFAULT_RETRY);
        target.setVersion(DEFAULT_VERSION);

        return target;
    }

    /**
     * V1TRAP gives "snmpv1", TRAP gives "snmpv2c/v3", and any other type gives null.
     */
    public static String getSNMPVersion(final int type) {

        String version = null;
        if (PDU.V1TRAP == type) {
            version = "snmpv1";
        } else if (PDU.TRAP == type) {
            version = "snmpv2c/v3";
        }
        return version;
    }

    /**
     * Returns null for null input. A plain PDU is the default, and a PDUv1 replaces it only for v1
     * traps; other types keep the plain PDU.
     */
    public static PDU createPDU(PDUMessage input) {

        if (null == input) {
            return null;
        }

        PDU sendPdu = new PDU();

        int type = input.getType();
        if (PDU.V1TRAP == type) {

            PDUv1 temp = new PDUv1();

            temp.setGenericTrap(input.getGenericTrap());
            temp.setEnterprise(new OID(input.getEnterprise()));
            temp.setSpecificTrap(input.getSpecificTrap());
            temp.setAgentAddress(new IpAddress(input.getIpAddress()));
            temp.setTimestamp(input.getTimeTicks());
            sendPdu = temp;
        }

        // Set after the v1 branch so the PDUv1 also carries the requested type.
        sendPdu.setType(type);

        List<VariableBinding> vbs = new ArrayList<VariableBinding>();

        List<TrapBindingVariable> contents = input.getContents();

        if (!Utils.isEmpty(contents)) {
            for (TrapBindingVariable content : contents) {
                String oid = content.getOid();
                String value = content.getValue();
                String valueType = content.getValueDescription();
                VariableBinding vb = createVariableBind(oid, value, valueType);
                // Entries with a blank type name come back null and are dropped instead of failing
                // the whole PDU.
                if (null != vb) {
                    vbs.add(vb);
                }
            }
        }

        // 创建PDU，版本V2或V3有这样的功能选择
        if (PDU.TRAP == type) {
            // For TRAP PDUs the snmpTrapOID binding and the agent address binding are added after
            // the content bindings. The request ID is parsed from text, so a non-numeric ID throws
            // NumberFormatException.
            VariableBinding vb = new VariableBinding(SnmpConstants.snmpTrapOID, new OID(input.getTrapOid()));
            vbs.add(vb);

            sendPdu.setRequestID(new org.snmp4j.smi.Integer32(Integer.valueOf(input.getRequestId())));

            // snmpTrapAddress.0 carries the original agent address
            VariableBinding variableBinding111 = new VariableBinding();
            variableBinding111.setOid(new OID("1.3.6.1.6.3.18.1.3.0"));
            variableBinding111.setVariable(new IpAddress(input.getIpAddress()));

            vbs.add(variableBinding111);
        }
        sendPdu.setVariableBindings(vbs);

        return sendPdu;
    }

    /**
     * Returns null when the type name is null or empty. The name is upper-cased before lookup, and
     * a name with no enum match falls back to the value as a text OctetString, as the default
     * branch does. Numeric types parse with Integer.parseInt or Long.parseLong, so a malformed
     * number throws NumberFormatException to the caller.
     */
    private static VariableBinding createVariableBind(final String oId, String value, final String type) {
        if (null == type || type.isEmpty()) {
            return null;
        }

        VariableBinding varBinding = null;
        OID oid = new OID(oId);

        OIDDataTypeEnum setValueType = OIDDataTypeEnum.getByType(type.toUpperCase());
        if (null == setValueType) {

            OctetString setdefaultValue = new OctetString(value);
            varBinding = new VariableBinding(oid, setdefaultValue);
            return varBinding;
        }
        // create VarBind object as defined type.
        switch (setValueType) {
        case INTEGER:
        case INTEGER32:
        case INETADDRESSTYPE:
        case ROWSTATUS:

            Integer intValue = Integer.parseInt(value);
            Integer32 setInteger32Value = new Integer32(intValue);
            varBinding = new VariableBinding(oid, setInteger32Value);
            break;

        // Counter32, Counter64, Gauge32 and Unsigned32 all parse through Long.parseLong, so a
        // value above Long.MAX_VALUE fails to parse.
        case COUNTER32:
            Long valuetoset = Long.parseLong(value);
            Counter32 setCounter32Value = new Counter32(valuetoset);
            varBinding = new VariableBinding(oid, setCounter32Value);
            break;

        case COUNTER64:
            valuetoset = Long.parseLong(value);
            Counter64 setCounter64Value = new Counter64(valuetoset);
            varBinding = new VariableBinding(oid, setCounter64Value);
            break;

        case GAUGE32:
            valuetoset = Long.parseLong(value);
            Gauge32 setGauge32Value = new Gauge32(valuetoset);
            varBinding = new VariableBinding(oid, setGauge32Value);
            break;

        case UNSIGNED32:
            valuetoset = Long.parseLong(value);
            UnsignedInteger32 setUnsignedInteger32Value = new UnsignedInteger32(valuetoset);
            varBinding = new VariableBinding(oid, setUnsignedInteger32Value);
            break;

        // Date-and-time and timeticks values both go through getTimeTicks, yielding hundredths of
        // a second.
        case DATEANDTIME:
        case TIMETICKS:
            long timeStamp = getTimeTicks(value);
            TimeTicks setTimeTicksValue2 = new TimeTicks(timeStamp);
            varBinding = new VariableBinding(oid, setTimeTicksValue2);
            break;

        // getOctetValue keeps text without colons as characters and decodes colon-separated text
        // as hex bytes.
        case STRING:
        case OCTETSTRING:
        case OCTETS:
        case DISPLAYSTRING:
        case STRINGIPADDRESS:
            OctetString octetValue = getOctetValue(value);
            varBinding = new VariableBinding(oid, octetValue);
            break;

        // Utils.convertPortList rewrites the value, using the OID as context, into text that is
        // then decoded as hex into bytes.
        case PORTLIST:
            value = Utils.convertPortList(value, oId, null);
            OctetString setValue = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, setValue);
            break;

        case IPADDRESSHEX:
        case IPV6ADDRESSHEX:
        case IPV6ADDRESS:
        case STRINGHEX:
        case INETAddress:
            // Dashes become colons, so "00-1A-2B" is read as "00:1A:2B".
            if (value.contains("-")) {
                value = value.replace("-", ":");
            }
            if (IpUtils.isIPAddress(value)) {

                StringBuilder sb = new StringBuilder();
                String[] arr = value.split("\\.");

                for (int i = 0; i < arr.length; i++) {
                    sb.append(Integer.toHexString(Integer.valueOf(arr[i])));
                    if (i < arr.length - 1) {
                        sb.append(":");
                    }
                }
                value = sb.toString();
            } else if (IpUtils.isIPV6Address(value)) {
                value = IpUtils.parseAbbreviationToFullIPv6(value);
                StringBuilder sb = new StringBuilder();
                String[] arr = value.split("\\:");
                for (int i = 0; i < arr.length; i++) {

                    sb.append(arr[i].substring(0, 2) + ":" + arr[i].substring(2, 4));
                    if (i < arr.length - 1) {
                        sb.append(":");
                    }
                }
                value = sb.toString();
            }
            OctetString hexValue = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, hexValue);
            break;

        case OID:
            OID setOIDValue = new OID(value);
            varBinding = new VariableBinding(oid, setOIDValue);
            break;

        case IPADDRESS:
            IpAddress setIpAddressValue = new IpAddress(value);
            varBinding = new VariableBinding(oid, setIpAddressValue);
            break;

        case TCPADDRESS:
            TcpAddress setTcpAddressValue = new TcpAddress(value);
            varBinding = new VariableBinding(oid, setTcpAddressValue);
            break;

        case UDPADDRESS:
            UdpAddress setUdpAddressValue = new UdpAddress(value);
            varBinding = new VariableBinding(oid, setUdpAddressValue);
            break;

        case BITS:
            StringBuilder sb = new StringBuilder();
            char[] chars = value.replaceFirst("^\\s*0[xX]", "").toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Drops a "0x" prefix and any separators and decodes the hex digits into bytes, for
                // example "0x1F" and "1f:00" become {0x1F} and {0x1F, 0x00}.
                if ((chars[i] >= 48 && chars[i] <= 57) || (chars[i] >= 97 && chars[i] <= 102)
                        || (chars[i] >= 65 && chars[i] <= 70)) {
                    sb.append(chars[i]);
                }
            }
            varBinding = new VariableBinding(oid, OctetString.fromHexStringPairs(sb.toString()));
            break;

        // The value goes straight to fromHexString with none of the rewriting done for the address
        // types.
        case NORMALHEX:
            OctetString normalHex = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, normalHex);
            break;

        default:
            OctetString setdefaultValue = new OctetString(value);
            varBinding = new VariableBinding(oid, setdefaultValue);
            break;
        }// end switch

        return varBinding;

    }

    /**
     * convert string value to Octetstring value or hex value
     *
     * @param value
     * @return
     */
    private static OctetString getOctetValue(String value) {
        if (Utils.isEmpty(value) || !value.contains(":")) {
            return new OctetString(value);
        }
        String[] val = value.split(":");
        byte[] bytes = new byte[val.length];
        bytes = hexStringToBytes(value.replace(":", ""));
        return new OctetString(bytes);
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString
     *            the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c
     *            char
     * @return byte
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Returns TimeTicks in hundredths of a second. Text without a dot is taken as a raw tick
     * count. With a dot, a value containing "day" is read as day count, word, then h:m:s.hh; any
     * other value is read as h:m:s.hh alone.
     */
    private static long getTimeTicks(String value) {
        long timeStamp = 0;
        if (value.contains(".")) {
            String[] timeArr = value.split(" ");
            String day;
            String hour;
            String minute;
            String seconds;
            long secondMill = 0;
            if (value.contains("day")) {
                day = timeArr[0];

                hour = timeArr[2].split(":")[0];
                minute = timeArr[2].split(":")[1];
                seconds = timeArr[2].split(":")[2].split("\\.")[0];
                secondMill = Long.parseLong(timeArr[2].split(":")[2].split("\\.")[1]);

                timeStamp = Long.parseLong(day) * 24 * 3600 + Long.parseLong(hour) * 3600 + Long.parseLong(minute) * 60
                        + Long.parseLong(seconds);
            } else {
                hour = timeArr[0].split(":")[0];
                minute = timeArr[0].split(":")[1];
                seconds = timeArr[0].split(":")[2].split("\\.")[0];
                secondMill = Long.parseLong(timeArr[0].split(":")[2].split("\\.")[1]);
                timeStamp = Long.parseLong(hour) * 3600 + Long.parseLong(minute) * 60 + Long.parseLong(seconds);

            }
            // Seconds become hundredths and the fraction digits are added. "1 day 2:03:04.56"
            // gives 86400 + 7200 + 180 + 4 = 93784 seconds, then 93784 * 100 + 56 = 9378456 ticks,
            // and "2:03:04.56" gives 7384 * 100 + 56 = 738456.
            timeStamp = timeStamp * 100 + secondMill;
        } else {
            timeStamp = Long.parseLong(value);
        }
        return timeStamp;
    }
}
