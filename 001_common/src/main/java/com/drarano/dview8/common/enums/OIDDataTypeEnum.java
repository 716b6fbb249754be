/*
 * Pairs each constant with a type label string, such as "OCTET STRING" or "Counter64", and looks
 * constants up by label or by constant name. Both lookups ignore case and scan in declaration
 * order. When nothing matches, they return the NULL constant rather than null.
 */
package com.drarano.dview8.common.enums;

public enum OIDDataTypeEnum {

	INTEGER("INTEGER"),
	OCTETSTRING("OCTET STRING"),
	BITS("BITS"),
	OID("OBJECT IDENTIFIER"),
	NOSUCHOBJECT("NoSuchObject"),
	INTEGER32("Integer32"),
	/**
	 * smi-v2
	 * */
	UNSIGNED32("Unsigned32"),
	GAUGE32("Gauge32"),
	GAUGE("Gauge"),
	COUNTER32("Counter32"),
	COUNTER64("Counter64"),

	/**
	 * textual
	 * */
	OCTETS("Octets"),
	STRING("String"),
	DISPLAYSTRING("DisplayString"),
	IPADDRESSHEX("IPAddressHex"),
	IPV6ADDRESSHEX("IPv6AddressHex"),
	IPV6ADDRESS("IPv6Address"),
	STRINGHEX("StringHex"),
	INETAddress("InetAddress"),
	INETADDRESSIPV4("InetAddressIPv4"),
	INETADDRESSIPV6("InetAddressIPv6"),
	INETADDRESSTYPE("InetAddressType"),
	ROWSTATUS("RowStatus"),
	IPADDRESS("IpAddress"),
	TCPADDRESS("TcpAddress"),
	UDPADDRESS("UdpAddress"),
	NETWORKADDRESS("NetworkAddress"),
	PHYADDRESS("PhyAddress"),
	MACADDRESS("MacAddress"),
	STRINGIPADDRESS("StringIpAddress"),
	OPAQUE("Opaque"),
	AUTONOMOUSTYPE("AutonomousType"),
	DATEANDTIME("DateAndTime"),
	TIMETICKS("TimeTicks"),
	PORTLIST("PortList"),
	NORMALHEX("NormalHex"),
	NUMBER("Number"),
	NORMALSTRING("NormalString"),
	TRUTHVALUE("TruthValue"),


	/**
	 * Returned by every lookup method when no constant matches, including when the argument is
	 * null, because equalsIgnoreCase(null) is false.
	 */
	NULL("");

	private String type;


	OIDDataTypeEnum(String type) {
        this.type = type;
    }

    public String getType(){
		return this.type;
	}

    /**
     * Prints the label, not the constant name, so OCTETSTRING prints as "OCTET STRING".
     */
    public String toString() {
        return this.type;
    }

    /**
     * Returns the first constant whose label equals the argument ignoring case, so "octet string"
     * gives OCTETSTRING.
     */
    public static OIDDataTypeEnum getEnum(String type) {

        for (OIDDataTypeEnum item : OIDDataTypeEnum.values()) {

            if (item.type.equalsIgnoreCase(type)) {

                return item;

            }

        }

        return NULL;
    }

	/**
	 * Compares against the constant name, so "octetstring" gives OCTETSTRING but "OCTET STRING"
	 * gives NULL.
	 */
	public static OIDDataTypeEnum getByName(String name) {

		for (OIDDataTypeEnum item : OIDDataTypeEnum.values()) {

			if (item.name().equalsIgnoreCase(name)) {

				return item;

			}

		}

		return NULL;
	}
    /**
     * Uses the same label comparison as getEnum, despite the parameter being called name.
     */
    public static OIDDataTypeEnum getByType(String name) {

        for (OIDDataTypeEnum item : OIDDataTypeEnum.values()) {

            if (item.getType().equalsIgnoreCase(name)) {

                return item;

            }

        }

        return NULL;
    }

}
