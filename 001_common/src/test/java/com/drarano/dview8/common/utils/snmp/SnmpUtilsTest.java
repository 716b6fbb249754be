/*
 * Builds a SET message with two BITS bindings and checks that SnmpUtils.createPDU sends each hex
 * value as its raw bytes. It covers both the "0x"-prefixed form and the colon-separated form.
 */
package com.drarano.dview8.common.utils.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.smi.OctetString;

/**
 * The PDU built from a message's bindings and the syntax named for each.
 */
class SnmpUtilsTest {

    @Test
    void bitsGivenAsHexTextAreSentAsTheirBytes() {
        PDUMessage message = new PDUMessage();
        message.setType(PDU.SET);
        // Each binding's fourth argument holds the value text and the fifth names the syntax.
        message.setContents(Arrays.asList(new TrapBindingVariable("1", "1.3.6.1.4.1.9.1.0", null, "0x1F", "BITS"),
                new TrapBindingVariable("2", "1.3.6.1.4.1.9.2.0", null, "80:01", "BITS")));
        PDU pdu = SnmpUtils.createPDU(message);
        // pdu.get(i) follows the order of the message's contents list.
        assertEquals(OctetString.fromHexString("1f"), pdu.get(0).getVariable());
        assertEquals(OctetString.fromHexString("80:01"), pdu.get(1).getVariable());
    }
}
