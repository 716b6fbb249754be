package com.drarano.dview8.common.utils.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The variable a SET sends for a value and the syntax chosen for it.
 */
class Snmp4jProviderSetTest {

    @Test
    void aDateAndTimeIsSentAsItsEightByteOctetString() {
        VariableBinding vb = ReflectionTestUtils.invokeMethod(new Snmp4jProvider(), "createVariableBind",
                "1.3.6.1.2.1.25.1.2.0", "2024-03-05 14:07:09", "DateAndTime");
        // 2024 is 0x07E8; then month, day, hour, minute, second and deci-seconds.
        assertEquals(OctetString.fromHexString("07:e8:03:05:0e:07:09:00"), vb.getVariable());
        // Text of another form is refused, not sent as a wrong date.
        assertThrows(DateTimeParseException.class, () -> ReflectionTestUtils.invokeMethod(new Snmp4jProvider(),
                "createVariableBind", "1.3.6.1.2.1.25.1.2.0", "07E803050E070900", "DateAndTime"));
    }
}
