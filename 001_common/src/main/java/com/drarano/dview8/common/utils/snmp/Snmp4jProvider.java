/*
 * Implements SnmpService on top of SNMP4J. Each public operation first checks the address and the
 * credential. It then builds a Target and a PDU from the Credit and sends a GET, GETNEXT, GETBULK,
 * walk, table or SET request over UDP. The reply becomes a SnmpReturn, with each binding rendered
 * as text by getFormatValue. The Snmp session is kept in a field: after setSnmpListen opens one,
 * every call reuses it until closeSnmpListen, and otherwise each call opens its own session and
 * closes it in finally. The last Target and the cached TableUtils also live in fields, so one
 * instance carries state from call to call, and public operations report failures through the
 * returned message and error code.
 */
package com.drarano.dview8.common.utils.snmp;

import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditTypeEnum;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Snmp4j的具体实现
 */
public class Snmp4jProvider implements SnmpService {
    private static final Logger log = LoggerFactory.getLogger(Snmp4jProvider.class);

    /**
     * Version used by createDefault when the authentication type matches none of its known
     * strings. In SNMP4J's numbering, 1 is SNMPv2c.
     */
    public static final int DEFAULT_VERSION = 1;
    public static final String DEFAULT_PROTOCOL = "udp";
    public static final int DEFAULT_PORT = 161;
    /**
     * Also a ceiling: createDefault caps any longer per-credit timeout at this value.
     */
    public static final long DEFAULT_TIMEOUT = 3 * 1000L; // 默认为3秒
    /**
     * Used when the credit gives no retry count. A credit value replaces it as given, with no
     * bounds applied.
     */
    public static final int DEFAULT_RETRY = 2; // 默认重试次数
    /**
     * Default max-repetitions for every GETBULK built here, so a bulk reply carries up to this
     * many successors of the requested OID. A non-null credit.getMaxRepeaters() overrides it per
     * request.
     */
    private static final int MAX_REPETITIONS = 10; // 第二种模式的值
    /**
     * Zero non-repeaters makes every binding in a GETBULK a repeating one.
     */
    private static final int NON_REPEAERS = 0; // 第二种模式的值
    /**
     * Soft row cap for snmpWalkStep. It is tested only before each request, so the list can
     * overrun it by up to one bulk page.
     */
    public static final int WALK_MAX = 1000;

    /**
     * Shared session. When it is null, each public call opens a private session and closes and
     * clears it in finally. When it is non-null, calls reuse it and leave it open.
     */
    private Snmp snmp = null;
    /**
     * Target built by the latest createDefault call. handleSimulator reads it, so the caller must
     * set it first.
     */
    private Target target = null;
    /**
     * TableUtils cached by snmpColumn, one for GETNEXT and one for GETBULK. Each is bound to the
     * session it was built with, so both are nulled whenever that session is closed.
     */
    private TableUtils tbUtilsV1 = null;
    private TableUtils tbUtilsV2 = null;

    // 用于打印日志的tagId
    private String tagId;

    /**
     * 初始化Snmp并开始监听
     *
     * @throws IOException
     */
    @Override
    public Snmp setSnmpListen() throws IOException {
        // 初始化Snmp
        TransportMapping transport = new DefaultUdpTransportMapping();
        // Stores the new session in the field. From here on, public calls reuse it and never close
        // it, so closeSnmpListen must be called to release the socket.
        snmp = new Snmp(transport);
        snmp.listen();
        return snmp;
    }

    /**
     * 关闭发送
     * @throws IOException
     */
    @Override
    public void closeSnmpListen() throws IOException {
        // The cached TableUtils are dropped before closing because they hold this session and
        // would otherwise be handed to later calls after it is gone.
        if (snmp != null) {
            tbUtilsV1 = null;
            tbUtilsV2 = null;
            snmp.close();
            snmp = null;
        }
    }

    /**
     * 创建Target实例
     * 
     * @param ip
     * @param credit
     * @param community
     * @return
     */
    private Target createDefault(String ip, Credit credit, String community) throws Exception {
        // 根据给定的SNMP版本设置不同的值并返回Target实例
        InetAddress inetAddress = InetAddress.getByName(ip);
        // The port comes from the credit, not DEFAULT_PORT; checkCredit has already required it to
        // be non-null. Callers pass only validated IPv4 or IPv6 literals, so getByName parses the
        // literal rather than resolving a name.
        UdpAddress address = new UdpAddress(inetAddress, credit.getPort());

        Target target = null;
        String authenticationType = credit.getAuthenticationType();

        // Version numbers follow SNMP4J: 0 for v1, 1 for v2c and for the shared v1/v2 type, 3 for
        // v3. The authentication-type strings are compared exactly and are case-sensitive.
        Integer version = DEFAULT_VERSION;
        // A v1 credential gets a CommunityTarget. The community is whichever string the caller
        // passed, the read one for queries or the write one for SETs.
        if ("snmpv1".equals(authenticationType)) {
            target = new CommunityTarget();
            version = 0;
            ((CommunityTarget) target).setCommunity(new OctetString(community));
        }
        if ("snmpv2c".equals(authenticationType)) {
            target = new CommunityTarget();
            version = 1;
            ((CommunityTarget) target).setCommunity(new OctetString(community));
        }
        // v1v2共用
        if (CreditTypeEnum.SNMP_V1_V2.getValue().equals(authenticationType)) {
            // The shared v1/v2 credential type is sent as v2c, so it can use GETBULK in the walk
            // and table code.
            target = new CommunityTarget();
            version = 1;
            ((CommunityTarget) target).setCommunity(new OctetString(community));
        }
        // SNMPv3 uses a UserTarget and needs the snmp field to be open already, because the user
        // is added to that session's USM below.
        if ("snmpv3".equals(authenticationType)) {
            version = 3;

            // 本地USM不存在或为测试请求时，重新创建本地ENGINEID
            if (snmp.getUSM() == null || credit.isIsTest()) {
                // A USM with a newly generated local engine ID is registered in the SecurityModels
                // singleton, replacing any USM held there. This happens when the session has no
                // USM yet, or for every test credential.
                USM usm = new USM(SecurityProtocols.getInstance(),
                        new OctetString(MPv3.createLocalEngineID()), 0);

                SecurityModels.getInstance().addSecurityModel(usm);

                if(LogPrintUtils.LogPing){
                    log.info("[{} @ generateLocalEngineId{}] IP:{},localEngineId:{}",tagId, credit.isIsTest()?".Test":"", ip,usm.getLocalEngineID());
                    printUSM();
                }
            }

            target = new UserTarget();
            String authPass = "12345678";
            String privPass = "12345678";
            OID authId = AuthMD5.ID;
            OID privId = PrivDES.ID;
            // 1: noAuthNoPriv, 2: authNoPriv, 3: authPriv
            int securityLevel = 1;
            // A mode other than AuthNoPriv or AuthPriv leaves level 1 (noAuthNoPriv) and does not
            // set the security model. Only the passphrases that the mode needs are read from the
            // credit; the others keep their preset values.
            if ("AuthNoPriv".equals(credit.getMode())) {
                authPass = credit.getAuthPassword();
                securityLevel = 2;
                // 3: USM安全模型
                ((UserTarget) target).setSecurityModel(3);
            } else if ("AuthPriv".equals(credit.getMode())) {
                authPass = credit.getAuthPassword();
                privPass = credit.getPrivacyPassword();
                securityLevel = 3;
                ((UserTarget) target).setSecurityModel(3);
            }
            // The algorithms default to MD5 and DES. Only the exact strings SHA and AES switch
            // them, to SHA and AES-128.
            if ("SHA".equals(credit.getAuthAlgorithm())) {
                authId = AuthSHA.ID;
            }
            if ("AES".equals(credit.getPrivacyAlgorithm())) {
                privId = PrivAES128.ID;
            }
            // The user is added to the session USM under its name each time a v3 target is built,
            // so every request registers the credential it carries.
            UsmUser user = new UsmUser(new OctetString(credit.getUserName()), authId, new OctetString(authPass), privId,
                    new OctetString(privPass));
            snmp.getUSM().addUser(new OctetString(credit.getUserName()), user);
            ((UserTarget) target).setSecurityName(new OctetString(credit.getUserName()));
            ((UserTarget) target).setSecurityLevel(securityLevel);
        }

        // These settings apply to every version. The timeout is in milliseconds.
        target.setVersion(version);
        target.setAddress(address);
        target.setTimeout(DEFAULT_TIMEOUT);
        // The credit timeout is in seconds and is capped at DEFAULT_TIMEOUT. For example, 2 gives
        // 2000 ms, while 10 gives 10000 ms, which is then cut to 3000 ms.
        if (credit.getTimeout() != null) {
            long timeOut = credit.getTimeout() * 1000;
            if (timeOut > DEFAULT_TIMEOUT) {
                timeOut = DEFAULT_TIMEOUT;
            }
            target.setTimeout(timeOut);
        }
        target.setRetries(DEFAULT_RETRY);
        // A credit retry count replaces DEFAULT_RETRY as given, including 0, which means a single
        // attempt per send.
        if (credit.getRetry() != null) {
            target.setRetries(credit.getRetry());
        }
        return target;
    }

    private void clearUsmUserByUserName(Snmp snmp, String userName) {
        if (userName == null || snmp == null || snmp.getUSM() == null || snmp.getUSM().getUserTable() == null) return;
        UsmUserTable userTable = snmp.getUSM().getUserTable();
        List<UsmUserEntry> uues = userTable.getUserEntries();
        if (!Utils.isEmpty(uues)) {
            for (UsmUserEntry uue : uues) {
                if (userName.equals(uue.getUserName().toString())) {
                    OctetString engId = uue.getEngineID();
                    OctetString usNe = uue.getUserName();
                    userTable.removeUser(engId, usNe);
                }
            }
        }
    }

    /**
     * Logs each USM user name with its engine ID, one per line. It does nothing when the session,
     * USM or user table is missing or the table is empty. It is called only while LogPing logging
     * is on.
     */
    private void printUSM(){
        if (snmp == null || snmp.getUSM() == null || snmp.getUSM().getUserTable() == null) return;
        UsmUserTable userTable = snmp.getUSM().getUserTable();
        List<UsmUserEntry> uues = userTable.getUserEntries();
        if (!Utils.isEmpty(uues)) {
            StringBuilder sb = new StringBuilder();
            for (UsmUserEntry uue : uues) {
                OctetString engId = uue.getEngineID();
                OctetString usNe = uue.getUserName();
                sb.append("   ").append(usNe).append(" : ").append(engId).append("\n");
            }
            log.info("[PrintUSM] {}",sb.toString());
        }
    }

    /**
     * 创建PDU数据报
     * 
     * @param credit
     * @return
     */
    private PDU createPDU(Credit credit) {
        // v3 requests must be ScopedPDUs so that the context name can travel with them; other
        // versions use a plain PDU.
        if ("snmpv3".equals(credit.getAuthenticationType())) {
            PDU pdu = new ScopedPDU();
            // Request IDs are random in the range -32768 to 32766, because nextInt excludes its
            // upper bound. Every PDU built here gets a new ID, so a rebuilt request never repeats
            // the previous one.
            pdu.setRequestID(new Integer32(ThreadLocalRandom.current().nextInt(-0x8000, 0x7fff)));
            ScopedPDU scopedPDU = (ScopedPDU) pdu;
            // A null context leaves the context name unset.
            if (credit.getContext() != null) {
                scopedPDU.setContextName(new OctetString(credit.getContext()));
            }
            pdu = scopedPDU;
            return pdu;
        } else {
            PDU pdu = new PDU();
            pdu.setRequestID(new Integer32(ThreadLocalRandom.current().nextInt(-0x8000, 0x7fff)));
            return pdu;
        }
    }

    /**
     * 判断SNMPv3请求是否成功
     * 
     * @param credit
     * @param result
     * @param resultPdu
     * @return
     */
    private boolean snmpv3RequestIsSuccess(Credit credit, SnmpReturn result, PDU resultPdu) {
        // Replies to v1 and v2c are judged only by the caller's null and error-status checks, so
        // this check always passes them.
        if (!"snmpv3".equals(credit.getAuthenticationType())) {
            return true;
        }
        boolean success = true;
        ScopedPDU scopedPDU = (ScopedPDU) resultPdu;
        // A null reply to a v3 request sets error code 16 and leaves the message untouched.
        if (scopedPDU == null) {
            result.setSnmpErrorCode(16);
            return false;
        }
        // A reply without a context engine ID counts as a failed v3 exchange. The message is
        // written only when the PDU's own error status reads Success, so an agent error text is
        // not overwritten.
        if (scopedPDU.getContextEngineID() == null || Utils.isEmpty(scopedPDU.getContextEngineID().toString())) { // 验证信息
            result.setSnmpErrorCode(16);
            if ("Success".equals(scopedPDU.getErrorStatusText())) {
                result.setMessage("Authentication failed");
            }
            success = false;
        }
        return success;
    }

    /**
     * 判断SNMPv3请求是否成功
     * 
     * @param credit
     * @param result
     * @param pdu
     * @param resultPdu
     * @return
     */
    private boolean snmpv3RequestIsSuccess(Credit credit, SnmpReturn result, PDU pdu, PDU resultPdu) {
        // Stricter variant for GET and SET replies. Besides the engine ID, it requires at least
        // one binding, and every returned OID must be one the request asked for. GETNEXT and
        // GETBULK replies name later OIDs, so those paths use the variant without the request PDU.
        if (!"snmpv3".equals(credit.getAuthenticationType())) {
            return true;
        }
        boolean success = true;
        ScopedPDU scopedPDU = (ScopedPDU) resultPdu;
        if (scopedPDU == null) {
            result.setSnmpErrorCode(16);
            return false;
        }
        if (scopedPDU.getContextEngineID() == null || Utils.isEmpty(scopedPDU.getContextEngineID().toString())
                || Utils.isEmpty(scopedPDU.getVariableBindings())) { // 验证信息
            result.setSnmpErrorCode(16);
            if ("Success".equals(scopedPDU.getErrorStatusText())) {
                result.setMessage("Authentication failed");
            }
            success = false;
        } else {
            // Holds the requested OID strings. The first reply binding with no OID, or with an OID
            // not in this set, fails the check. For example, a GET for 1.3.6.1.2.1.1.5.0 answered
            // with 1.3.6.1.2.1.1.6.0 fails.
            Set<String> requestOids = Sets.newHashSet();
            for (VariableBinding variableBinding : pdu.getVariableBindings()) {
                requestOids.add(variableBinding.getOid().toString());
            }
            for (VariableBinding vb : scopedPDU.getVariableBindings()) {
                if (vb.getOid() == null || !requestOids.contains(vb.getOid().toString())) {
                    result.setSnmpErrorCode(16);
                    if ("Success".equals(scopedPDU.getErrorStatusText())) {
                        result.setMessage("Authentication failed");
                    }
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Table variant: judges a v3 table read by its first TableEvent only. An empty event list
     * fails without setting any code or message. A negative status on the first event sets code 16
     * and the authentication-failed message.
     */
    private boolean snmpv3RequestIsSuccess(Credit credit, List<TableEvent> rowvalues, SnmpReturn result) {
        if (!"snmpv3".equals(credit.getAuthenticationType())) {
            return true;
        }
        boolean success = true;
        if (Utils.isEmpty(rowvalues)) {
            return false;
        }
        TableEvent te = rowvalues.get(0);
        if (te.getStatus() < 0) {
            result.setSnmpErrorCode(16);
            result.setMessage("Authentication failed");
            success = false;
        }
        return success;
    }

    /**
     * 使用oid对指定设备，执行get请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpGet(String ip, String oid, Credit credit, String syntaxByUser) {
        // A failed GET is retried, unlike the other reads. First it pauses 5 s and tries again
        // with a fresh target and PDU. If that also fails, it pauses another 5 s and tries once
        // more after generating a new local engine ID. A call that fails every time can block for
        // 10 s of sleeps plus three request timeouts.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        // Both IPv4 and IPv6 literals are accepted; host names and empty input are refused before
        // any socket is opened.
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        // Reads require the read community, or a v3 user name and mode; the write community is not
        // checked here.
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            // isNewSnmp records that this call opened the session. finally then closes only a
            // session the call owns and leaves a listener from setSnmpListen open.
            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }
            // createDefault must run after the session exists, because for v3 it registers the
            // user in this session's USM.
            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GET);
            // send blocks until a reply arrives or the target's timeout and retries are used up. A
            // timeout yields a null response rather than an exception.
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();
            // Any nonzero error status takes the retry path, not only a timeout or a failed v3
            // check.
            if (resultPdu == null || resultPdu.getErrorStatus() != 0 || !snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                if (LogPrintUtils.LogPing) {
                    log.info("[{} @ SnmpGetFailed] IP:{}\ncredit:{}\ntarget:{}\npdu:{}\nresultPdu:{}\n",
                            tagId, ip,
                            credit.getAuthenticationType(),
                            target.getAddress(),
                            Utils.obj2JsonStr(pdu),
                            resultPdu==null?"":Utils.obj2JsonStr(resultPdu));
                }

                // The pause comes before the second attempt. Target and PDU are rebuilt, so the
                // request carries a new request ID and, for v3, a newly registered user.
                Thread.sleep(5*1000);

                // 再试一次
                target = createDefault(ip, credit, credit.getReadCommunity());
                pdu = createPDU(credit);
                pdu.add(new VariableBinding(new OID(oid)));
                pdu.setType(PDU.GET);
                responseEvent = snmp.send(pdu, target);
                resultPdu = responseEvent.getResponse();

                if(LogPrintUtils.LogPing) log.info("[{} @ SnmpGetAgain] IP:{},resultPdu:{}\n",tagId, ip, resultPdu==null?"":Utils.obj2JsonStr(resultPdu));

                if (resultPdu == null || resultPdu.getErrorStatus() != 0 || !snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                    if (LogPrintUtils.LogPing) {
                        log.info("[{} @ SnmpGetFailed2] IP:{}\ncredit:{}\ntarget:{}\npdu:{}\nresultPdu:{}\n",
                                tagId, ip,
                                credit.getAuthenticationType(),
                                target.getAddress(),
                                Utils.obj2JsonStr(pdu),
                                resultPdu==null?"":Utils.obj2JsonStr(resultPdu));
                    }

                    Thread.sleep(5*1000);

                    // 本地ENGINEID需要重新创建
                    USM usm = new USM(SecurityProtocols.getInstance(),
                            new OctetString(MPv3.createLocalEngineID()), 0);
                    // This engine-ID regeneration runs on the second failure for every version,
                    // not only for v3 credentials.
                    SecurityModels.getInstance().addSecurityModel(usm);
                    if(LogPrintUtils.LogPing){
                        log.info("[{} @ generateLocalEngineId{}] IP:{},localEngineId:{}",tagId, credit.isIsTest()?".Test":"", ip,usm.getLocalEngineID());
                        printUSM();
                    }

                    // 再试一次
                    target = createDefault(ip, credit, credit.getReadCommunity());
                    pdu = createPDU(credit);
                    pdu.add(new VariableBinding(new OID(oid)));
                    pdu.setType(PDU.GET);
                    responseEvent = snmp.send(pdu, target);
                    resultPdu = responseEvent.getResponse();

                    if(LogPrintUtils.LogPing) log.info("[{} @ SnmpGetAgain2] IP:{},resultPdu:{}\n",tagId, ip, resultPdu==null?"":Utils.obj2JsonStr(resultPdu));
                }
            }
            // The result is rebuilt from scratch so that codes and messages written by the v3
            // checks during earlier attempts do not carry over. The final response is then judged
            // again by the same checks.
            result = new SnmpReturn();
            if (null != resultPdu) {
                boolean isResponded = false;
                // An agent error status is passed through as the error code, together with its
                // text.
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                } else if (!snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                    if(LogPrintUtils.LogPing) log.info("[{} @ SnmpGetFailedAgain] IP:{},rs:{}\n",tagId, ip, resultPdu == null? "NULL" : Utils.obj2JsonStr(resultPdu));
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        try {
                            List<VariableBind> list = new ArrayList<VariableBind>();
                            // Index loop over the Vector. Null bindings are skipped, and each
                            // value is rendered with the caller's syntax hint.
                            for (int i = 0; i < vbs.size(); i++) {
                                VariableBinding vb = vbs.elementAt(i);

                                if (vb != null) {
                                    Variable variable = vb.getVariable();

                                    String value = getFormatValue(variable, syntaxByUser, vb.getOid().toString());
                                    list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                                }
                            }
                            result.setResultObject(list);
                            isResponded = true;
                        } catch (Exception e) {
                            result.setMessage("SNMP parse error: " + e.getMessage());
                            log.info("({}) snmpGet ({}) result({}) Exception -{}", ip, oid, Utils.obj2JsonStr(vbs), Utils.getErrorMsg(e));
                        }
                    }
                    // A reply with no usable bindings is reported as code 5 with the
                    // invalid-response message.
                    if (!isResponded) {
                        result.setMessage("invalid responsed");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                // No response even after the retries is reported as code -1.
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (Exception e) {
            // Exceptions, including interruption of the sleeps and unparsable OIDs, become a
            // message; the error code is left as it was.
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.info("({}) snmpGet ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            // Closes and clears only a session this call opened. An IOException on close still
            // clears the field, so the next call opens a fresh session.
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行批量Get操作
     * 
     * @param ip
     * @param credit
     * @param getList
     * @return
     */
    @Override
    public SnmpReturn snmpBatchGet(String ip, Credit credit, List<VariableBind> getList) {
        // Sends every requested OID in one GET, with no retry. Each returned binding gets the
        // syntax hint of the request entry with the same OID text.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);
            // Keyed by the OID text as given. If getList repeats an OID, both bindings are sent,
            // but the later entry's syntax is used for both replies.
            Map<String, VariableBind> vbMap = Maps.newHashMap();
            for (VariableBind vb : getList) {
                pdu.add(new VariableBinding(new OID(vb.getOid())));
                vbMap.put(vb.getOid(), vb);
            }
            pdu.setType(PDU.GET);

            // No retry here: a timeout goes straight to code -1.
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();
            if (null != resultPdu) {
                boolean isResponded = false;
                // The error status is tested first, then the strict v3 check. A failed v3 check
                // has already written its code into result, which is why its branch is empty.
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                } else if (!snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        List<VariableBind> list = new ArrayList<>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String syntaxByUser = null;
                                String oid = vb.getOid().toString();
                                if (vbMap.containsKey(oid)) {
                                    syntaxByUser = vbMap.get(oid).getSyntax();
                                }
                                String value = getFormatValue(variable, syntaxByUser, vb.getOid().toString());
                                list.add(new VariableBind(oid, variable.getSyntaxString(), value));
                                // isResponded turns true on the first non-null binding. A reply
                                // holding only null entries still gets code 5, along with the
                                // empty list.
                                isResponded = true;
                            }
                        }
                        result.setResultObject(list);
                    }
                    if (!isResponded) {
                        result.setMessage("invalid responsed");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpBatchGet ({}) meet Exception -{}", ip, getList.toString(), Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式， 对指定设备执行一次SNMP GETNEXT请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpGetNext(String ip, String oid, Credit credit, String syntaxByUser) {
        // Single GETNEXT, with no retry. The reply names the first OID after oid, so syntaxByUser
        // is applied to that successor, not to oid itself.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {

            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }
            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GETNEXT);
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();
            if (null != resultPdu) {
                boolean isResponded = false;
                // The engine-ID-only v3 check is used because the OID returned by GETNEXT never
                // equals the one requested.
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        List<VariableBind> list = new ArrayList<VariableBind>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();

                                String value = getFormatValue(variable, syntaxByUser, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                                isResponded = true;
                            }
                        }
                        result.setResultObject(list);
                    }
                    if (!isResponded) {
                        result.setMessage("invalid responsed");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpGetNext ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式， 对指定设备执行一次SNMP GETBULK请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpGetBulk(String ip, String oid, Credit credit) {
        // One request only. It returns whatever the agent sends, which may run past the subtree of
        // oid, because it applies none of the walk's end checks. Values are rendered with no
        // syntax hint.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {

            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);

            // SNMPv1 has no GETBULK, so a v1 credential sends a GETNEXT and gets one binding back.
            if ("snmpv1".equals(credit.getAuthenticationType())) {
                pdu.setType(PDU.GETNEXT);
            } else {
                pdu.setType(PDU.GETBULK);
                // With one requested OID and zero non-repeaters, the agent returns up to
                // max-repetitions successors: 10 by default, or the credit's value.
                pdu.setMaxRepetitions(MAX_REPETITIONS);
                if (credit.getMaxRepeaters() != null) {
                    pdu.setMaxRepetitions(credit.getMaxRepeaters());
                }
                pdu.setNonRepeaters(NON_REPEAERS);
            }
            pdu.add(new VariableBinding(new OID(oid)));
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();
            if (null != resultPdu) {
                boolean isResponded = false;
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        List<VariableBind> list = new ArrayList<VariableBind>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String value = getFormatValue(variable, null, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                                isResponded = true;
                            }
                        }
                        result.setResultObject(list);
                    }
                    if (!isResponded) {
                        result.setMessage("invalid responsed");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpGetBulk ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行一次SNMP WALK请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpWalk(String ip, String oid, Credit credit) {
        // Walks the subtree under oid page by page. It stops when checkWalkFinished reports the
        // end, when a returned OID does not increase, or when no reply arrives. An agent error or
        // a failed v3 check returns early without the rows gathered so far. A missing reply keeps
        // those rows and sets code -1.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);
            OID targetOID = new OID(oid);
            if ("snmpv1".equals(credit.getAuthenticationType())) {
                pdu.setType(PDU.GETNEXT);
            } else {
                pdu.setType(PDU.GETBULK);
                pdu.setMaxRepetitions(MAX_REPETITIONS);
                if (credit.getMaxRepeaters() != null) {
                    pdu.setMaxRepetitions(credit.getMaxRepeaters());
                }
                pdu.setNonRepeaters(NON_REPEAERS);
            }
            pdu.add(new VariableBinding(targetOID));

            List<VariableBind> list = new ArrayList<VariableBind>();
            boolean finished = false;
            // There is no size limit, so the walk runs until checkWalkFinished stops it, an OID
            // does not increase, or the agent stops answering.
            OID lastOid = targetOID;
            while (!finished) {
                VariableBinding vb = null;
                // Each iteration sends one request and works through its whole reply page before
                // deciding whether to continue.
                ResponseEvent responseEvent = snmp.send(pdu, target);
                PDU resultPdu = responseEvent.getResponse();
                VariableBinding nextVb = null;
                if (null != resultPdu) {
                    if (resultPdu.getErrorStatus() != 0) {
                        result.setSnmpErrorCode(resultPdu.getErrorStatus());
                        result.setMessage(resultPdu.getErrorStatusText());
                        return result;
                    } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                        return result;
                    } else {
                        Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                        if (null != vbs && !vbs.isEmpty()) {
                            for (VariableBinding vb1 : vbs) {
                                vb = vb1;
                                // The increase check against lastOid stops an agent that repeats
                                // or steps backwards, which this uncapped walk would otherwise
                                // follow forever. Example: with target 1.3.6.1.2.1.2.2.1.2,
                                // replies .1 and .2 under it are kept, and 1.3.6.1.2.1.2.2.1.3.1
                                // leaves the subtree and ends the walk with two rows.
                                finished = checkWalkFinished(targetOID, pdu, vb) || vb.getOid().compareTo(lastOid) <= 0;
                                if (!finished) {
                                    lastOid = vb.getOid();
                                    Variable variable = vb.getVariable();

                                    String value = getFormatValue(variable, null, vb.getOid().toString());
                                    list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                                    nextVb = vb;
                                } else {
                                    break;
                                }
                            }
                        }
                        // The next request starts from the last accepted binding. v1 reuses the
                        // PDU and replaces its only binding. v2c and v3 build a fresh PDU, because
                        // a bulk reply carries many bindings and the next page needs just one
                        // start OID.
                        if (!finished && nextVb != null) {
                            if ("snmpv1".equals(credit.getAuthenticationType())) {
                                pdu.setType(PDU.GETNEXT);
                                pdu.setRequestID(new Integer32(0));
                                pdu.set(0, nextVb);
                            } else {
                                pdu = createPDU(credit);
                                pdu.setType(PDU.GETBULK);
                                pdu.setMaxRepetitions(MAX_REPETITIONS);
                                if (credit.getMaxRepeaters() != null) {
                                    pdu.setMaxRepetitions(credit.getMaxRepeaters());
                                }
                                pdu.setNonRepeaters(NON_REPEAERS);
                                pdu.add(new VariableBinding(nextVb.getOid()));
                            }
                        } else {
                            // Reaching the end stops the walk. A session this call created is
                            // closed here as well as in finally.
                            finished = true;
                            if (isNewSnmp) {
                                snmp.close();
                            }
                        }
                    }
                } else {
                    result.setMessage("Response null");
                    result.setSnmpErrorCode(-1);
                    finished = true;
                }
            }
            result.setResultObject(list);
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpWalk ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 从oid开始，在walkOid子树内执行WALK，最多返回WALK_MAX条
     * 
     * @param ip
     * @param credit
     * @param oid
     * @param walkOid
     * @return
     */
    @Override
    public SnmpReturn snmpWalkStep(String ip, Credit credit, String oid, String walkOid) {
        // Walk that starts after oid but keeps only bindings inside walkOid, so the last OID of
        // one call can serve as oid for the next. Rows are capped by WALK_MAX, checked before each
        // request. For example, with 995 rows and a 10-binding page, the call returns 1005 rows.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());

            PDU pdu = createPDU(credit);
            // OID1 is the starting point sent in the first request; targetOID is the subtree that
            // bounds the results.
            OID OID1 = new OID(oid);
            OID targetOID = new OID(walkOid);
            if ("snmpv1".equals(credit.getAuthenticationType())) {
                pdu.setType(PDU.GETNEXT);
            } else {
                pdu.setType(PDU.GETBULK);
                pdu.setMaxRepetitions(MAX_REPETITIONS);
                if (credit.getMaxRepeaters() != null) {
                    pdu.setMaxRepetitions(credit.getMaxRepeaters());
                }
                pdu.setNonRepeaters(NON_REPEAERS);
            }
            pdu.add(new VariableBinding(OID1));

            List<VariableBind> list = new ArrayList<VariableBind>();

            boolean finished = false;
            while (!finished && list.size() < WALK_MAX) {
                VariableBinding vb = null;
                ResponseEvent responseEvent = snmp.send(pdu, target);
                PDU resultPdu = responseEvent.getResponse();
                VariableBinding nextVb = null;
                if (null != resultPdu) {
                    if (resultPdu.getErrorStatus() != 0) {
                        result.setSnmpErrorCode(resultPdu.getErrorStatus());
                        result.setMessage(resultPdu.getErrorStatusText());
                        return result;
                    } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                        return result;
                    } else {
                        Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                        if (null != vbs && !vbs.isEmpty()) {
                            for (VariableBinding vb1 : vbs) {
                                vb = vb1;
                                // 是否已经走出targetOID子树
                                finished = checkWalkFinished(targetOID, pdu, vb);

                                // Unlike snmpWalk, there is no check that OIDs increase between
                                // bindings. Progress relies on checkWalkFinished, which requires
                                // each OID to lie past walkOid, and on the WALK_MAX cap.
                                if (!finished) {
                                    Variable variable = vb.getVariable();

                                    String value = getFormatValue(variable, null, vb.getOid().toString());
                                    list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                                    nextVb = vb;
                                } else {
                                    break;
                                }
                            }
                        }
                        // Paging works as in snmpWalk: the last accepted binding seeds the next
                        // request.
                        if (!finished && nextVb != null) {
                            if ("snmpv1".equals(credit.getAuthenticationType())) {
                                pdu.setType(PDU.GETNEXT);
                                pdu.setRequestID(new Integer32(0));
                                pdu.set(0, nextVb);
                            } else {
                                pdu = createPDU(credit);
                                pdu.setType(PDU.GETBULK);
                                pdu.setMaxRepetitions(MAX_REPETITIONS);
                                if (credit.getMaxRepeaters() != null) {
                                    pdu.setMaxRepetitions(credit.getMaxRepeaters());
                                }
                                pdu.setNonRepeaters(NON_REPEAERS);
                                pdu.add(new VariableBinding(nextVb.getOid()));
                            }
                        } else {
                            // A page that yields no accepted binding also ends the walk, even
                            // though finished was still false.
                            finished = true;
                            if (isNewSnmp) {
                                snmp.close();
                            }
                        }
                    }
                } else {
                    result.setMessage("Response null");
                    result.setSnmpErrorCode(-1);
                    finished = true;
                }
            }
            result.setResultObject(list);
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpWalk ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    @Override
    public SnmpReturn snmpWalkV1(String ip, String oid, Credit credit) {
        // Walks with one GETNEXT per round trip, whatever the credit version, and takes only the
        // first binding of each reply. It stops on the same end checks as snmpWalk, including the
        // OID-increase check.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {

            // Creates a new session only when none is shared, and closes it in finally.
            if (snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());

            // The PDU type from createPDU is left as it is; snmp.getNext sends the PDU as a
            // GETNEXT.
            PDU pdu = createPDU(credit);

            OID targetOID = new OID(oid);

            pdu.add(new VariableBinding(targetOID));

            List<VariableBind> list = new ArrayList<VariableBind>();
            boolean finished = false;
            OID lastOid = targetOID;
            while (!finished) {
                VariableBinding vb = null;
                ResponseEvent respEvent = snmp.getNext(pdu, target);
                PDU resultPdu = respEvent.getResponse();

                if (null != resultPdu) {
                    if (resultPdu.getErrorStatus() != 0) {
                        result.setSnmpErrorCode(resultPdu.getErrorStatus());
                        result.setMessage(resultPdu.getErrorStatusText());
                        return result;
                    } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                        return result;
                    } else {
                        Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                        if (null != vbs && !vbs.isEmpty()) {
                            // Only the first binding is used; a GETNEXT with a single request
                            // binding is answered with one.
                            vb = vbs.firstElement();
                        }
                        finished = checkWalkFinished(targetOID, pdu, vb) || vb.getOid().compareTo(lastOid) <= 0;
                        if (!finished) {
                            if (vb != null) {
                                lastOid = vb.getOid();
                                Variable variable = vb.getVariable();

                                String value = getFormatValue(variable, null, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            }
                            // The request PDU is reused with its binding replaced by the returned
                            // one, so the next GETNEXT asks for the successor of the last OID.
                            pdu.setRequestID(new Integer32(0));
                            pdu.set(0, vb);
                        } else {
                            if (isNewSnmp) {
                                snmp.close();
                            }
                        }
                    }
                } else {
                    result.setMessage("Response null");
                    result.setSnmpErrorCode(-1);
                    finished = true;
                }
            }
            result.setResultObject(list);
        } catch (Exception e) {
            // Unlike the other operations, an exception here is only logged: the result gets no
            // message, and the collected list is not attached.
            log.error("({}) snmpWalkV1 ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行一次SNMP TABLE请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpTable(String ip, String oid, Credit credit) {
        // Reads one column through SNMP4J TableUtils and groups its cells by row index in
        // insertion order. A new TableUtils is built on every call, not the cached one that
        // snmpColumn uses.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            // Uses a new session only when none is shared, which finally then closes and sets to
            // null.
            if (snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());
            TableUtils tableUtils = null;
            if ("snmpv1".equals(credit.getAuthenticationType())) {
                tableUtils = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
            } else {
                // GETBULK is used for v2c and v3, and GETNEXT for v1, which has no bulk request.
                tableUtils = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
            }
            OID[] columnOids = new OID[] { new OID(oid) };
            // Null lower and upper bounds make getTable read the whole column.
            @SuppressWarnings("unchecked")
            List<TableEvent> rowvalues = tableUtils.getTable(target, columnOids, null, null);
            // A failed v3 check leaves the codes it set and attaches no result hash. For v1 and
            // v2c every event list passes this check, and events without columns are skipped
            // below.
            if (!snmpv3RequestIsSuccess(credit, rowvalues, result)) {
            } else {
                // LinkedHashMap keeps the rows in the order TableUtils returned them.
                Map<String, List<VariableBind>> hash = new LinkedHashMap<>();
                for (int i = 0; i < rowvalues.size(); i++) {
                    TableEvent tableEvent = rowvalues.get(i);
                    VariableBinding[] vbs = tableEvent.getColumns();
                    if (vbs != null) {
                        // The key is the index with its first component removed: index 1.5 gives
                        // 5. An index with no dot is kept whole, because indexOf returns -1 and
                        // substring then starts at 0. Events whose keys match after the cut are
                        // merged into one list.
                        String index = tableEvent.getIndex().toString();
                        String rowIndex = index.substring(index.indexOf('.') + 1);

                        List<VariableBind> list = new ArrayList<>();
                        if (hash.containsKey(rowIndex)) {
                            list = hash.get(rowIndex);
                        }
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();

                                String value = getFormatValue(variable, null, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            }
                        }
                        hash.put(rowIndex, list);
                    }
                }
                result.setResultHash(hash);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpTable ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行一次SNMP getColumn请求
     * 
     * @param ip
     * @param oid
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpColumn(String ip, String oid, Credit credit, String syntaxByUser) {
        // Reads one column as a flat list of bindings, each rendered with the caller's syntax
        // hint. Unlike snmpTable, it refuses an empty OID up front and reuses the cached
        // TableUtils of the current session.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        if (Utils.isEmpty(oid)) {
            result.setMessage("OID parameter error");
            return result;
        }
        try {
            if(snmp == null){
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());
            TableUtils tableUtils = null;
            if ("snmpv1".equals(credit.getAuthenticationType())) {

                // Creates the cached GETNEXT utility for v1 on first use. It stays bound to the
                // session that existed when it was created, which is why every close also clears
                // it.
                if(tbUtilsV1 == null){
                    tbUtilsV1 = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
                }
                tableUtils = tbUtilsV1;
            } else {
                if(tbUtilsV2 == null){
                    tbUtilsV2 = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
                }
                tableUtils = tbUtilsV2;
            }
            OID[] columnOids = new OID[] { new OID(oid) };
            List<VariableBind> list = new ArrayList<>();
            @SuppressWarnings("unchecked")
            List<TableEvent> rowvalues = tableUtils.getTable(target, columnOids, null, null);
            if (!snmpv3RequestIsSuccess(credit, rowvalues, result)) {
            } else {
                // Row order is kept and rows without columns are skipped. No separate row key is
                // stored; each binding keeps its full OID.
                for (int i = 0; i < rowvalues.size(); i++) {
                    TableEvent tableEvent = rowvalues.get(i);
                    VariableBinding[] vbs = tableEvent.getColumns();
                    if (vbs != null) {
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();

                                String value = getFormatValue(variable, syntaxByUser, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            }
                        }
                    }
                }
                result.setResultObject(list);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpColumn ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    // Cleared here as well, because this call may have created them on the session
                    // it is about to close.
                    tbUtilsV1 = null;
                    tbUtilsV2 = null;
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行多个列组合的get请求
     * 
     * @param ip
     * @param getList
     * @param credit
     * @return
     */
    @Override
    public SnmpReturn snmpColumns(String ip, List<VariableBind> getList, Credit credit, String simulatorIp) {
        // Reads several columns together and returns one map entry per row, keyed by the full row
        // index string (no component is dropped, unlike snmpTable). Each entry holds the cells
        // present in that row.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        if (!checkCredit(credit, false)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {
            if (snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getReadCommunity());
            TableUtils utils = null;
            if ("snmpv1".equals(credit.getAuthenticationType())) {
                utils = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
            } else {
                utils = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
            }
            // Column order follows getList, so cells within each row come back in the same order.
            OID[] columnOids = new OID[getList.size()];
            for (int i = 0; i < getList.size(); i++) {
                columnOids[i] = new OID(getList.get(i).getOid());
            }
            Map<String, List<VariableBind>> hash = new LinkedHashMap<>();
            @SuppressWarnings("unchecked")
            List<TableEvent> rowvalues = new ArrayList<>();
            // Requests to simulatorIp are read one column at a time, and that result is returned
            // immediately, so neither the usual combined read nor the v3 check runs for them.
            if (ip.equals(simulatorIp)) {
                hash = handleSimulator(getList, utils);
                result.setResultHash(hash);
                return result;
            }
            // For real devices, all columns are read in one getTable call. Each TableEvent then
            // holds one row with a cell per column, null where the agent returned no value.
            rowvalues = utils.getTable(target, columnOids, null, null);

            if (!snmpv3RequestIsSuccess(credit, rowvalues, result)) {
            } else {
                for (int i = 0; i < rowvalues.size(); i++) {
                    TableEvent tableEvent = rowvalues.get(i);
                    VariableBinding[] vbs = tableEvent.getColumns();
                    if (vbs != null) {

                        List<VariableBind> list = new ArrayList<>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String syntax = null;
                                // The hint comes from the first getList entry whose OID text is a
                                // prefix of the cell's OID. List order therefore decides the match
                                // when one requested OID is a textual prefix of another; for
                                // example, ...2.2.1.1 is also a prefix of ...2.2.1.10.3.
                                for (VariableBind item : getList) {
                                    if (vb.getOid().toString().startsWith(item.getOid())) {
                                        syntax = item.getSyntax();
                                        break;
                                    }
                                }
                                String value = getFormatValue(variable, syntax, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            }
                        }
                        // Each event is one row; a repeated index string replaces the earlier row.
                        hash.put(tableEvent.getIndex().toString(), list);
                    }
                }
                result.setResultHash(hash);
            }
        } catch (Exception e) {
            result.setMessage("SNMP Exception:" + e.getMessage());
            log.error("({}) snmpColumns ({}) meet Exception -{}", ip, getList.toString(), Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * Builds the row map from separate single-column reads, using the target field set by the
     * caller. Rows come from the first column only: later columns add cells just to rows already
     * present, so a row missing from the first column is dropped. Only first-column cells get a
     * syntax hint, and a formatting failure stores a null value instead of aborting.
     */
    private Map<String, List<VariableBind>> handleSimulator(List<VariableBind> getList, TableUtils utils) {
        Map<String, List<VariableBind>> hash = new LinkedHashMap<>();
        List<List<TableEvent>> valuesList = new ArrayList<List<TableEvent>>();
        for (int i = 0; i < getList.size(); i++) {
            OID[] itemOid = new OID[1];
            itemOid[0] = new OID(getList.get(i).getOid());
            @SuppressWarnings("unchecked")
            List<TableEvent> values = utils.getTable(target, itemOid, null, null);
            valuesList.add(values);
        }
        // The first column's results seed the map and fix the row order of the result.
        for (int i = 0; i < valuesList.size(); i++) {
            List<TableEvent> values = valuesList.get(i);
            if (i == 0) {
                for (TableEvent tableEvent : values) {
                    VariableBinding[] vbs = tableEvent.getColumns();
                    if (vbs == null) {
                        continue;
                    } else {
                        List<VariableBind> list = new ArrayList<>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String syntax = null;
                                for (VariableBind item : getList) {
                                    if (vb.getOid().toString().startsWith(item.getOid())) {
                                        syntax = item.getSyntax();
                                        break;
                                    }
                                }
                                String data;
                                try{
                                    data = getFormatValue(variable, syntax, vb.getOid().toString());
                                }catch (Exception e){
                                    e.printStackTrace();
                                    data = null;
                                }
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), data));
                            }
                        }
                        hash.put(tableEvent.getIndex().toString(), list);
                    }

                }
            } else {
                for (TableEvent tableEvent : values) {
                    VariableBinding[] vbs = tableEvent.getColumns();
                    if (vbs == null) {
                        continue;
                    } else {
                        List<VariableBind> list = new ArrayList<>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String data;
                                try{
                                    data = getFormatValue(variable, null, vb.getOid().toString());
                                }catch (Exception e){
                                    e.printStackTrace();
                                    data = null;
                                }
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), data));
                            }
                        }
                        String key = tableEvent.getIndex().toString();
                        if (hash.containsKey(key)) {
                            hash.get(key).addAll(list);
                        }
                    }
                }
            }
        }

        return hash;
    }

    /**
     * 使用会话模式，对指定设备执行一次SNMP Set请求,返回值为SnmpReturn snmpErrorCode取值：0成功执行； 其他，失败
     * 
     * @param ip
     *            :执行的IP地址
     * @param oid
     *            :设置的OID字段
     * @param syntax
     *            ：类型
     * @param setValue
     *            ： 设置的值
     * @param credit
     * @return: 0成功执行； 其他，失败
     * 
     */
    @Override
    public SnmpReturn snmpSet(String ip, String oid, String syntax, String setValue, Credit credit) {
        // Sends one SET using the write community. If the first reply fails, it waits 5 s and
        // sends the same SET once more, without regenerating the engine ID. A SET that took effect
        // but whose reply was lost is therefore sent to the agent twice.
        boolean isNewSnmp = false;
        SnmpReturn result = new SnmpReturn();
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            return result;
        }
        // Writes check the write community instead of the read one.
        if (!checkCredit(credit, true)) {
            result.setMessage("Credit parameter error");
            return result;
        }
        try {

            if(snmp == null) {
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getWriteCommunity());
            PDU pdu = createPDU(credit);
            // createVariableBind turns the text value into the SNMP type named by syntax. Parse
            // failures throw and are caught below, each with its own message prefix.
            VariableBinding varBinding = createVariableBind(oid, setValue, syntax);
            pdu.setType(PDU.SET);
            pdu.add(varBinding);
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();

            if (resultPdu == null || resultPdu.getErrorStatus() != 0 || !snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                if (LogPrintUtils.LogPing) {
                    log.info("[{} @ SnmpSetFailed] IP:{}\ncredit:{}\ntarget:{}\npdu:{}\nresultPdu:{}\n",
                            tagId, ip,
                            credit.getAuthenticationType(),
                            target.getAddress(),
                            Utils.obj2JsonStr(pdu),
                            resultPdu==null?"":Utils.obj2JsonStr(resultPdu));
                }

                Thread.sleep(5*1000);

                // 再试一次
                target = createDefault(ip, credit, credit.getWriteCommunity());
                pdu = createPDU(credit);
                varBinding = createVariableBind(oid, setValue, syntax);
                pdu.setType(PDU.SET);
                pdu.add(varBinding);
                responseEvent = snmp.send(pdu, target);
                resultPdu = responseEvent.getResponse();

                if(LogPrintUtils.LogPing) log.info("[{} @ SnmpSetAgain] IP:{},resultPdu:{}\n",tagId, ip, resultPdu==null?"":Utils.obj2JsonStr(resultPdu));
            }
            // Rebuilt as in snmpGet, so only the final reply decides the outcome.
            result = new SnmpReturn();
            if (null != resultPdu) {
                boolean isResponded = false;
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                    // 把报文内容也输出，方便查看问题
                    result.setResultPdu(resultPdu.toString());
                } else if (!snmpv3RequestIsSuccess(credit, result, pdu, resultPdu)) {
                    // 记录状况，便于排查snmpv3不通的问题
                    if(LogPrintUtils.LogPing) log.info("[{} @ SnmpSetFailedAgain] IP:{},rs:{}\n",tagId, ip, resultPdu == null? "NULL" : Utils.obj2JsonStr(resultPdu));
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        VariableBinding vb = vbs.firstElement();
                        if (vb != null) {
                            List<VariableBind> list = new ArrayList<VariableBind>();
                            Variable variable = vb.getVariable();

                            String value = getFormatValue(variable, null, vb.getOid().toString());
                            list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            result.setResultObject(list);
                            // This is the only path that sets code 0 explicitly. The first binding
                            // of the reply is echoed back as the result.
                            result.setSnmpErrorCode(0);
                            isResponded = true;
                        }
                    }
                    if (!isResponded) {
                        result.setMessage("Response received from device is not valid");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (NumberFormatException e) {
            // NumberFormatException must be caught before its superclass IllegalArgumentException;
            // the reverse order would not compile.
            result.setMessage("NumberFormatException: " + e.getMessage());
            log.error("({}) snmpSet ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } catch (IllegalArgumentException e) {
            result.setMessage("IllegalArgumentException: " + e.getMessage());
            log.error("({}) snmpSet ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } catch (Exception e) {
            result.setMessage("Exception: " + e.getMessage());
            log.error("({}) snmpSet ({}) meet Exception -{}", ip, oid, Utils.getErrorMsg(e));
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }
        return result;
    }

    /**
     * 使用会话模式，对指定设备执行多个对象的批量SNMP Set请求
     * 
     * @param ip
     *            :执行的IP地址
     * @param setList
     *            :要设置的OID、类型和值
     * @param credit
     * @return: 0成功执行； 其他，失败
     * 
     */
    @Override
    public SnmpReturn snmpBatchSet(String ip, List<VariableBind> setList, Credit credit) {
        // Sends every entry that has a non-null value in a single SET, with no retry. Input
        // failures set code -1 here, unlike the other operations.
        SnmpReturn result = new SnmpReturn();
        boolean isNewSnmp = false;
        if (Utils.isEmpty(ip) || (!IpUtils.isIPAddress(ip) && !IpUtils.isIPV6Address(ip))) {
            result.setMessage("IP Address error");
            result.setSnmpErrorCode(-1);
            return result;
        }
        if (!checkCredit(credit, true)) {
            result.setMessage("Credit parameter error");
            result.setSnmpErrorCode(-1);
            return result;
        }

        try {

            if(snmp == null){
                isNewSnmp = true;
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
            }

            target = createDefault(ip, credit, credit.getWriteCommunity());
            PDU pdu = createPDU(credit);
            pdu.setType(PDU.SET);

            // If every entry has a null value, the SET is sent with no bindings.
            for (VariableBind vb : setList) {
                // 跳过值为null的项
                if (vb.getValueStr() == null) {
                    continue;
                }
                // Each entry's own syntax decides the SNMP type of its value.
                VariableBinding varBinding = createVariableBind(vb.getOid(), vb.getValueStr(), vb.getSyntax());

                pdu.add(varBinding);
            }

            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU resultPdu = responseEvent.getResponse();
            if (null != resultPdu) {
                boolean isResponded = false;
                // The engine-ID-only v3 check is used in this method, so returned OIDs are not
                // compared with the ones sent.
                if (resultPdu.getErrorStatus() != 0) {
                    result.setSnmpErrorCode(resultPdu.getErrorStatus());
                    result.setMessage(resultPdu.getErrorStatusText());
                    // 把报文内容也输出，方便查看问题
                    result.setResultPdu(resultPdu.toString());
                } else if (!snmpv3RequestIsSuccess(credit, result, resultPdu)) {
                } else {
                    Vector<? extends VariableBinding> vbs = resultPdu.getVariableBindings();
                    if (null != vbs && !vbs.isEmpty()) {
                        List<VariableBind> list = new ArrayList<VariableBind>();
                        for (VariableBinding vb : vbs) {
                            if (vb != null) {
                                Variable variable = vb.getVariable();
                                String value = getFormatValue(variable, null, vb.getOid().toString());
                                list.add(new VariableBind(vb.getOid().toString(), variable.getSyntaxString(), value));
                            }
                        }
                        result.setResultObject(list);
                        // Any non-empty reply counts as answered, even if all of its bindings were
                        // null.
                        isResponded = true;
                    }
                    if (!isResponded) {
                        result.setMessage("Response received from device is not valid");
                        result.setSnmpErrorCode(5);
                    }
                }
            } else {
                result.setMessage("Response null");
                result.setSnmpErrorCode(-1);
            }
        } catch (NumberFormatException e) {
            // Exceptions keep only the raw exception message, with no prefix and no error code.
            log.error("({}) snmpBatchSet ({}) meet Exception -{}", ip, setList.toString(), Utils.getErrorMsg(e));
            result.setMessage(e.getMessage());
        } catch (IllegalArgumentException e) {
            log.error("({}) snmpBatchSet ({}) meet Exception -{}", ip, setList.toString(), Utils.getErrorMsg(e));
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            log.error("({}) snmpBatchSet ({}) meet Exception -{}", ip, setList.toString(), Utils.getErrorMsg(e));
            result.setMessage(e.getMessage());
        } finally {
            if (snmp != null && isNewSnmp) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException e) {
                    snmp = null;
                }
            }
        }

        return result;
    }

    /**
     * Converts a text value into a typed binding for a SET. The type name is upper-cased and
     * looked up in OIDDataTypeEnum. A null or empty type yields null, and a name with no enum
     * entry sends the text as an OctetString. Parse errors from the numeric and address
     * constructors propagate to the caller.
     */
    private VariableBinding createVariableBind(final String oId, String value, final String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        VariableBinding varBinding = null;
        OID oid = new OID(oId);
        OIDDataTypeEnum setValueType = OIDDataTypeEnum.getByName(type.toUpperCase());
        if (null == setValueType) {
            OctetString setdefaultValue = new OctetString(value);
            varBinding = new VariableBinding(oid, setdefaultValue);
            return varBinding;
        }
        switch (setValueType) {
        case INTEGER:
        case INTEGER32:
        case INETADDRESSTYPE:
        case ROWSTATUS:
            // Integer-valued types, including row status and address-type codes, are parsed as a
            // 32-bit int. For example, 7 gives Integer32(7), while text outside the int range
            // throws NumberFormatException.
            Integer intValue = Integer.parseInt(value);
            Integer32 setInteger32Value = new Integer32(intValue);
            varBinding = new VariableBinding(oid, setInteger32Value);
            break;
        case OCTETSTRING:
        case OCTETS:
        case DISPLAYSTRING:
        case STRING:
        case STRINGIPADDRESS:
            varBinding = new VariableBinding(oid, new OctetString(value));

            break;
        case PORTLIST:
            // Port-list text is first converted by Utils.convertPortList, and the result is then
            // decoded with fromHexString.
            value = Utils.convertPortList(value, oId, null);
            OctetString setValue = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, setValue);
            break;
        case IPADDRESS:
            IpAddress setIpAddressValue = new IpAddress(value);
            varBinding = new VariableBinding(oid, setIpAddressValue);
            break;
        case OID:
            OID setOIDValue = new OID(value);
            varBinding = new VariableBinding(oid, setOIDValue);

            break;
        case TIMETICKS:
            // Time ticks are taken as a raw count in hundredths of a second, so 6000 means one
            // minute.
            Long valuetoset = Long.parseLong(value);
            TimeTicks setTimeTicksValue = new TimeTicks(valuetoset);
            varBinding = new VariableBinding(oid, setTimeTicksValue);
            break;
        case DATEANDTIME:
            // The text a GET gives, "YYYY-MM-DD HH:NN:SS", is sent as the 8-byte DateAndTime
            // OCTET STRING (RFC 2579) with zero deci-seconds; other text throws and is refused.
            LocalDateTime date = LocalDateTime.parse(value.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            // The year fills the first two bytes, high byte first. Month, day, hour, minute and
            // second follow in one byte each.
            byte[] dateBytes = new byte[] { (byte) (date.getYear() >> 8), (byte) date.getYear(), (byte) date.getMonthValue(),
                    (byte) date.getDayOfMonth(), (byte) date.getHour(), (byte) date.getMinute(), (byte) date.getSecond(), 0 };
            varBinding = new VariableBinding(oid, new OctetString(dateBytes));
            break;
        case COUNTER32:
            // Counter, gauge and unsigned values are parsed as long. Text that is not a decimal
            // number throws NumberFormatException.
            Long valuetoset1 = Long.parseLong(value);
            Counter32 setCounter32Value = new Counter32(valuetoset1);
            varBinding = new VariableBinding(oid, setCounter32Value);
            break;
        case COUNTER64:
            Long valuetoset2 = Long.parseLong(value);
            Counter64 setCounter64Value = new Counter64(valuetoset2);
            varBinding = new VariableBinding(oid, setCounter64Value);
            break;
        case GAUGE32:
            Long valuetoset3 = Long.parseLong(value);
            Gauge32 setGauge32Value = new Gauge32(valuetoset3);
            varBinding = new VariableBinding(oid, setGauge32Value);
            break;
        case TRUTHVALUE:
            // TruthValue: true sends 1 and false sends 2, ignoring case. Any other text leaves the
            // binding null.
            if (value.toLowerCase().compareTo("true") == 0) {
                varBinding = new VariableBinding(oid, new Integer32(1));
            } else if (value.toLowerCase().compareTo("false") == 0) {
                varBinding = new VariableBinding(oid, new Integer32(2));
            }
            break;
        case UNSIGNED32:
            Long valuetoset4 = Long.parseLong(value);
            UnsignedInteger32 setUnsignedInteger32Value = new UnsignedInteger32(valuetoset4);
            varBinding = new VariableBinding(oid, setUnsignedInteger32Value);
            break;
        case INETAddress:
        case STRINGHEX:
        case IPV6ADDRESSHEX:
        case IPADDRESSHEX:
        case IPV6ADDRESS:
            // IPv4/IPv6地址转换为以冒号分隔的十六进制字节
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
            // Any other text, such as a plain colon-separated hex string, is decoded as it stands.
            OctetString hexValue = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, hexValue);
            break;
        case NORMALHEX:
            // Hex text is decoded directly, without the dash or address handling of the cases
            // above.
            OctetString normalHex = OctetString.fromHexString(value);
            varBinding = new VariableBinding(oid, normalHex);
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
            // Example: 0x1F 00 keeps the digits 1F00, which are sent as the two bytes 1F and 00.
            char[] chars = value.replaceFirst("^\\s*0[xX]", "").toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // A "0x" prefix and separators are dropped; the hex digits are sent as decoded
                // bytes, as a GET shows them ("1f:00").
                if ((chars[i] >= '0' && chars[i] <= '9') || (chars[i] >= 'a' && chars[i] <= 'f') || (chars[i] >= 'A' && chars[i] <= 'F')) {
                    sb.append(chars[i]);
                }
            }
            varBinding = new VariableBinding(oid, OctetString.fromHexStringPairs(sb.toString()));
            break;
        default:
            // Enum values without a case of their own are sent as OctetString text, like unknown
            // names.
            OctetString setdefaultValue = new OctetString(value);
            varBinding = new VariableBinding(oid, setdefaultValue);
            break;
        }
        return varBinding;
    }

    /**
     * 检查SNMPWalk调用是否结束
     * 
     * @param targetOID
     * @param pdu
     * @param vb
     * @return
     */
    private static boolean checkWalkFinished(OID targetOID, PDU pdu, VariableBinding vb) {
        // The tests run in order, and the first hit ends the walk. A returned OID shorter than
        // targetOID, or with a different prefix, has left the subtree; for example, target
        // 1.3.6.1.2.1.1 and reply 1.3.6.1.2.1.2.1.0 differ in the seventh component. An OID that
        // is not after targetOID also ends it.
        boolean isFinished = false;
        if (pdu.getErrorStatus() != 0) {
            isFinished = true;
        } else if (vb.getOid() == null) {
            isFinished = true;
        } else if (vb.getOid().size() < targetOID.size()) {
            isFinished = true;
        } else if (targetOID.leftMostCompare(targetOID.size(), vb.getOid()) != 0) {
            // 返回的OID前缀与targetOID不同，已超出targetOID子树
            isFinished = true;
        } else if (Null.isExceptionSyntax(vb.getVariable().getSyntax())) {
            // Exception syntaxes such as end of MIB view mark a reply with no real value, so it is
            // neither stored nor used to continue the walk.
            isFinished = true;
        } else if (vb.getOid().compareTo(targetOID) <= 0) {
            // 不在targetOID之后的，就终止
            isFinished = true;
        }

        return isFinished;
    }

    /**
     * Minimal credential check made before any network work. Port and authentication type are
     * required. v3, matched here ignoring case, also needs a user name and mode; other types need
     * the write community for SETs or the read community for reads. Passwords and algorithms are
     * not checked.
     */
    private boolean checkCredit(Credit credit, boolean write) {
        if (credit == null) {
            return false;
        }
        if (credit.getPort() == null || credit.getAuthenticationType() == null) {
            return false;
        }

        if (credit.getAuthenticationType().equalsIgnoreCase("snmpv3")) {

            if (Utils.isEmpty(credit.getUserName())) {
                return false;
            }
            if (Utils.isEmpty(credit.getMode())) {
                return false;
            }
        } else {
            if (write) {
                if (Utils.isEmpty(credit.getWriteCommunity())) {
                    return false;
                }
            } else {
                if (Utils.isEmpty(credit.getReadCommunity())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Renders a variable as text according to its syntax tag, using the caller's syntax hint only
     * to reinterpret OCTET STRING and Opaque values. rs is set to toString() before the switch, so
     * an unknown tag, which throws inside the try, is logged and still returns that text.
     * Afterwards, MAC, date and IP hints are checked for a plausible result, with one IP re-parse;
     * a mismatch is only logged.
     */
    private String getFormatValue(final Variable variable, final String syntaxByUser, final String oid) throws Exception {
        String rs = "";
        try{
            int syntax = variable.getSyntax();
            // 默认从toString赋值
            rs = variable.toString();
            switch (syntax) {
                // Tag 4 is OCTET STRING, which the cast relies on, and the hint picks how to
                // reinterpret the bytes. Example: bytes C0 A8 01 0A with an IP hint give the
                // toHexString text c0:a8:01:0a, which parseIPAddress turns into 192.168.1.10.
                case 4:
                    OctetString os = (OctetString) variable;
                    if (OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(syntaxByUser)
                            || OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(syntaxByUser)
                            || OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(syntaxByUser)
                            || OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parseIPAddress(os.toHexString());
                    } else if (OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(syntaxByUser)
                            || OIDDataTypeEnum.INETADDRESSIPV6.getType().equalsIgnoreCase(syntaxByUser)
                            || OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parseIPAddress(os.toHexString());
                    } else if (OIDDataTypeEnum.DATEANDTIME.getType().equalsIgnoreCase(syntaxByUser)) {
                        // With a DateAndTime hint, the raw bytes are decoded rather than the
                        // display text.
                        rs = parseDateAndTime(os.getValue());
                    } else if (OIDDataTypeEnum.MACADDRESS.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parseMacAddress(variable.toString());
                    } else if (OIDDataTypeEnum.PORTLIST.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parsePortList(variable.toString());
                    } else if (OIDDataTypeEnum.STRINGHEX.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parseStringHex(variable.toString());
                    } else if (OIDDataTypeEnum.OCTETSTRING.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = variable.toString();
                    } else if (OIDDataTypeEnum.BITS.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = variable.toString();
                    } else {
                        rs = variable.toString();
                    }
                    break;
                // These tags are returned in their SNMP4J text form, the same as the value
                // assigned before the switch.
                case 2:
                case 3:
                case 6:
                case 65:
                case 66:
                case 70:
                case 130:
                    rs = variable.toString();
                    break;
                case 67:
                    // For TimeTicks, toString gives a formatted duration, while toLong gives the
                    // raw hundredths, so one minute renders as 6000.
                    Long time = variable.toLong();
                    if (null != time) {
                        rs = time.toString();
                    }
                    break;
                case 64:
                    IpAddress ipAddress = (IpAddress) variable;
                    // Tag 64 is IpAddress, rendered in dotted form through InetAddress, for
                    // example 10.1.2.3.
                    rs = ipAddress.getInetAddress().getHostAddress();
                    break;
                case 5:
                case 128:
                case 129:
                    rs = variable.toString();
                    break;
                case 68:
                    // Opaque values are decoded as hex text only when the hint is OPAQUE. Every
                    // Opaque value is logged at info level.
                    if (OIDDataTypeEnum.OPAQUE.getType().equalsIgnoreCase(syntaxByUser)) {
                        rs = parseStringHex(variable.toString());
                    } else {
                        rs = variable.toString();
                    }
                    log.info("[SyntaxConversion] OID:{},Result:{},SyntaxByUser:{},Syntax:{},Variable:{}",oid,rs,syntaxByUser,variable.getSyntaxString(), Utils.obj2JsonStr(variable));
                    break;
                default:
                    throw new Exception("syntax is unknown.");
            }

            // The post-checks skip tags 5, 128 and 129, the null and no-such values, whose text is
            // not a real value.
            if(syntax!=129 && syntax!=128 && syntax!=5) {
                boolean print = false;
                // For MAC and date hints, the result is only validated, never reworked; an
                // implausible result is logged.
                if(OIDDataTypeEnum.MACADDRESS.getType().equalsIgnoreCase(syntaxByUser)){
                    print = !Utils.isValidMAC(rs);
                }
                if (OIDDataTypeEnum.DATEANDTIME.getType().equalsIgnoreCase(syntaxByUser)) {
                    print = Utils.convertString2Date(rs) == null;
                }

                if ((OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.INETADDRESSIPV4.getType().equalsIgnoreCase(syntaxByUser))
                        && !IpUtils.isIPAddress(rs)) {
                    rs = parseIPAddress(variable.toString());
                    print = !IpUtils.isIPAddress(rs);
                }

                // This IPv6 branch accepts an empty result, which parseIPAddress returns when the
                // address abbreviates to ::.
                if ((OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.INETADDRESSIPV6.getType().equalsIgnoreCase(syntaxByUser)
                        || OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(syntaxByUser)
                ) && !Utils.isEmpty(rs) && !IpUtils.isIPV6Address(rs)) {
                    rs = parseIPAddress(variable.toString());
                    print = !(Utils.isEmpty(rs) || IpUtils.isIPV6Address(rs));
                }

                if(print){
                    try {
                        log.info("[SyntaxConversionFailure] OID:{},Result:{},ToString:{},SyntaxByUser:{},Syntax:{},Variable:{}", oid, rs, variable.toString(), syntaxByUser, variable.getSyntaxString(), Utils.obj2JsonStr(variable));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){
            // Any failure inside the try is logged, and rs is returned as it stood: the toString
            // text, or the initial empty string if toString itself failed.
            log.error("[SyntaxConversionException] OID:{},SyntaxByUser:{},Syntax:{},Variable:{},Exception:{}",oid,syntaxByUser,variable.getSyntaxString(), rs, Utils.obj2JsonStr(variable),e.getMessage());
        }
        return rs;
    }

    /**
     * 处理mac地址，mac转换--1.3.6.1.4.1.2272.1.4.15.1.2.2.103.118
     * 
     * @param value
     * @return
     */
    private String parseMacAddress(Object value) {
        // Turns dotted-decimal bytes into an upper-case, colon-separated hex MAC: 10.32.255.1.2.3
        // becomes 0A:20:FF:01:02:03. Text with fewer than six dot-separated parts, such as a MAC
        // already in hex, is returned trimmed and unchanged. Null or blank input gives null.
        String str = null;
        if (value == null || Utils.isEmpty(value.toString().trim())) {
            return str;
        }

        // 1.3.6.1.2.1.17.4.3.1.1.0.4.221.164.27.221.28
        String orgValueStr = value.toString().trim();
        String[] strs = orgValueStr.split("\\.");
        if (strs != null && strs.length >= 6) {
            StringJoiner rs = new StringJoiner(":");
            for (int i = 0; i < strs.length; i++) {
                String hexString = "00";
                // Non-numeric parts become 00 instead of failing, and every part is used, so seven
                // parts yield seven octets.
                if (!Utils.isEmpty(strs[i]) && Utils.isNumeric(strs[i])) {
                    hexString = Integer.toHexString(Integer.parseInt(strs[i]));
                    if (!Utils.isEmpty(hexString) && hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                }
                rs.add(hexString.toUpperCase());
            }
            str = rs.toString();
        } else {
            return orgValueStr;
        }
        return str;
    }

    /**
     * 将DateAndTime字节解析为 YYYY-MM-DD HH:NN:SS 格式的字符串
     * 
     * @param bts
     * @return
     */
    private String parseDateAndTime(byte[] bts) {
        /** 日期和时间字符串解析后的输出长度 */
        byte[] format_str = new byte[128];

        int year = ((int) bts[0]) * 0x100 + 0x100 + ((int) bts[1]);
        // Only the first seven bytes are read, so deci-seconds and any time-zone bytes are
        // dropped. Fewer than seven bytes throws ArrayIndexOutOfBoundsException, which
        // getFormatValue catches and logs.
        int month = (int) bts[2];
        int day = (int) bts[3];
        int hour = (int) bts[4];
        int minute = (int) bts[5];
        int second = (int) bts[6];

        // 按 YYYY-MM-DD HH:NN:SS 格式填充缓冲区
        int temp;
        int index;

        // Each field is written right to left by repeated division by ten into a fixed width. So
        // month 3 becomes 03, and a value too wide for its field keeps only its low digits; 123 in
        // a two-digit field gives 23.
        index = 3;
        temp = year;
        while (index >= 0) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }
        format_str[4] = '-';

        index = 6;
        temp = month;
        while (index >= 5) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }
        format_str[7] = '-';

        index = 9;
        temp = day;
        while (index >= 8) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }
        format_str[10] = ' ';

        index = 12;
        temp = hour;
        while (index >= 11) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }
        format_str[13] = ':';

        index = 15;
        temp = minute;
        while (index >= 14) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }
        format_str[16] = ':';

        index = 18;
        temp = second;
        while (index >= 17) {
            format_str[index] = (byte) (0x30 + (temp - (temp / 10) * 10));
            temp = temp / 10;
            index--;
        }

        // The buffer is 128 bytes but only 19 are written. trim() drops the trailing zero bytes,
        // leaving YYYY-MM-DD HH:NN:SS.
        return new String(format_str).trim();
    }

    /**
     * 处理portlist--1.3.6.1.2.1.17.7.1.4.2.1.4.1.51-0x0008000001ff</br>
     * 1.3.6.1.2.1.17.7.1.4.3.1.4.1.51-0x0000000001ff
     * 
     * @param orgValue
     * @return
     */
    private String parsePortList(Object orgValue) {
        // Decodes a PortList bitmap into a sorted, comma-separated list of 1-based ports. Bytes
        // are read most significant bit first, and port = byte index × 8 + bit position + 1.
        // Example: 80:01 gives 1,16.
        String value = "";
        List<Integer> list = new ArrayList<>();

        if (orgValue == null || Utils.isEmpty(orgValue.toString().trim())) {
            return value;
        }
        // 1.3.6.1.2.1.17.1.4.1.2.3-0x0008000000000000
        // 1.3.6.1.2.1.17.7.1.4.2.1.4.1.159-0xffffffffffffffff
        // 1.3.6.1.2.1.17.7.1.4.2.1.4.1.51-0x0008000001ff
        if ("0".equalsIgnoreCase(orgValue.toString().trim())) {
            // A lone 0 means no ports and gives an empty string.
            return value;
        }
        String orgValueStr = orgValue.toString().trim();
        String[] portStrs = null;
        // Colon separators are tried before dots. Text with neither separator gives an empty
        // string.
        if (orgValueStr.contains(":")) {
            portStrs = orgValueStr.split(":");
        } else if (orgValueStr.contains(".")) {
            portStrs = orgValueStr.split("\\.");
        }
        if (portStrs == null || portStrs.length < 1) {
            return value;
        }
        int indexHex = 0;
        for (String hex : portStrs) {
            int length = 0;
            // A byte token of odd length gives null and contributes no ports, but indexHex still
            // advances, so later bytes keep their port numbers.
            String binArray = hexString2binaryString(hex);
            if (binArray != null) {
                length = binArray.length();
            }
            for (int i = 0; i < length; i++) {
                char b = binArray.charAt(i);
                if (b == '1') {
                    int port = indexHex * 8 + i + 1;
                    if (!list.contains(port)) {
                        list.add(port);
                    }
                }
            }
            indexHex++;
        }

        if (!Utils.isEmpty(list)) {
            Collections.sort(list);
            value = list.stream().map(String::valueOf).collect(Collectors.joining(","));
        }

        return value;
    }

    /**
     * Expands each hex digit into four bits, padded with leading zeros: a5 gives 10100101. Null or
     * odd-length input gives null, and a non-hex digit throws NumberFormatException.
     */
    private String hexString2binaryString(String hexString) {
        if (hexString == null || (hexString.length() % 2 != 0)) {
            return null;
        }
        StringBuffer bString = new StringBuffer();
        for (int i = 0; i < hexString.length(); i++) {
            String tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString.append(tmp.substring(tmp.length() - 4));
        }
        return bString.toString();
    }

    /**
     * 将十六进制字节字符串转换为字符
     * 
     * @param orgValue
     * @return
     */
    private String parseStringHex(Object orgValue) {
        // Decodes hex byte tokens into characters, one char per byte with no charset decoding:
        // 48:69 gives Hi. Dots are tried before colons as separators. A single token that is not
        // hex is returned as it is; a single hex token such as 41 becomes one character, here A.
        // The result is trimmed, so leading and trailing spaces and control bytes are lost.
        String value = null;
        if (orgValue == null || Utils.isEmpty(orgValue.toString().trim())) {
            return value;
        }

        String orgValueStr = orgValue.toString().trim();
        String[] strs = null;
        if (orgValueStr.contains(".")) {
            strs = orgValueStr.split("\\.");
        } else if (orgValueStr.contains(":")) {
            strs = orgValueStr.split(":");
        } else {
            // 非十六进制内容原样返回
            strs = new String[1];
            strs[0] = orgValueStr;
            String regex = "-?[0-9a-fA-F]+";
            if (!strs[0].matches(regex)) {
                return strs[0];
            }
        }

        if (strs == null || strs.length < 1) {
            return orgValueStr;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            // A non-hex token in separated text throws NumberFormatException up to getFormatValue,
            // which logs it.
            sb.append((char) Integer.parseInt(strs[i], 16));
        }
        value = sb.toString().trim();

        return value;
    }

    /**
     * 对于ipv4为10-15-225-81,20类型还是ip....统一转化为这种格式 1.3.6.1.4.1.8886.17.1.1.1.4.1.1.7-0x0a0f002c
     * 1.3.6.1.4.1.8886.17.1.1.1.4.1.1.7-0xfe8000000000000067c0b9e2701dd801
     * 
     * @param orgValue
     * @return
     */
    private String parseIPAddress(Object orgValue) {
        // Converts colon-separated hex bytes into an address. Four bytes give dotted decimal, so
        // c0:a8:56:f7 gives 192.168.86.247. Sixteen bytes give IPv6, abbreviated and lower-cased.
        // Any other byte count returns null, and text without a colon goes to parseIPAddress2.
        String value = null;
        if (orgValue == null || Utils.isEmpty(orgValue.toString().trim())) {
            return value;
        }

        String orgValueStr = orgValue.toString().trim();
        String[] strs = orgValueStr.split(":");

        if (strs == null || strs.length <= 1) {
            return parseIPAddress2(orgValue);
        }
        int len = strs.length;

        if (len == 4) {
            // 1.3.6.1.2.1.75.1.2.3.1.14.1.1-C0A856F7
            StringJoiner rs = new StringJoiner(".");
            for (int i = 0; i < strs.length; i++) {
                int a = Integer.parseInt(strs[i], 16);
                rs.add(String.valueOf(a));
            }
            value = rs.toString();
        } else if (len == 16) {
            // fd58:ae09:5c50:39:0:1:208:1
            StringBuilder sb = new StringBuilder();
            // Pairs of bytes are joined into the eight 16-bit groups; for example, fe and 80
            // become fe80. If the joined text is not a valid IPv6 address, null is returned.
            for (int i = 0; i < strs.length; i += 2) {
                sb.append(strs[i] + strs[i + 1]);
                if (i < strs.length - 2) {
                    sb.append(":");
                }
            }
            value = sb.toString();
            if (!IpUtils.isIPV6Address(value)) {
                return null;
            }
            value = IpUtils.parseFullIPv6ToAbbreviation(value).toLowerCase();
            // When the address abbreviates to ::, an empty string is returned instead.
            if (value.equalsIgnoreCase("::")) {
                value = "";
            }
        }
        return value;
    }

    // 处理以'-'分隔的IPv4地址
    private String parseIPAddress2(Object orgValue) {
        // Handles four dash-separated hex bytes, each with an optional 0x prefix:
        // 0x0a-0x00-0x00-0x01 gives 10.0.0.1. A single part is returned trimmed and unchanged, and
        // any other count returns null.
        String value = null;
        if (orgValue == null || Utils.isEmpty(orgValue.toString().trim())) {
            return value;
        }

        String orgValueStr = orgValue.toString().trim();
        String[] strs = orgValueStr.split("-");

        if (strs == null || strs.length <= 1) {
            return orgValueStr;
        }

        int len = strs.length;

        if (len == 4) {
            // [0x10]-[0xff]-[0x75]-[0xBB]
            StringJoiner rs = new StringJoiner(".");
            for (int i = 0; i < strs.length; i++) {
                int a = Integer.parseInt(strs[i].replace("0x", ""), 16);
                rs.add(String.valueOf(a));
            }
            value = rs.toString();
        }
        return value;
    }

    public String getTagId() {
        return tagId;
    }

    /**
     * Set by the caller before sending requests. It appears only in the LogPing log lines, to tell
     * apart the output of different callers.
     */
    public void setTagId(final String tagId) {
        this.tagId = tagId;
    }
}
