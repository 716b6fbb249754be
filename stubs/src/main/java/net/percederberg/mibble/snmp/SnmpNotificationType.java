/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;

public class SnmpNotificationType extends MibType {

    private final ArrayList<MibValue> objects;

    public SnmpNotificationType(ArrayList<MibValue> objects) {
        super("NOTIFICATION-TYPE", null, null);
        this.objects = objects;
    }

    /**
     * The OBJECTS of the notification, as OID values.
     */
    public ArrayList<MibValue> getObjects() {
        return objects;
    }
}
