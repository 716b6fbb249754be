/*
 * Groups the string constants used by template management into static nested holder classes: OID
 * permission codes, the method names applied to monitor OIDs, the kinds of monitor result, and the
 * method names for config OIDs. Each value is a public static final String set from a literal, so
 * Java treats it as a compile-time constant and copies it into every class that reads it. Changing
 * a value therefore only takes effect in callers that are recompiled. Code matches these values as
 * text, so a value must stay spelled exactly as it is stored or compared elsewhere.
 * MonitorOidMethod and ConfigOidMethod both define N_A with the same text "N/A", so a check
 * against either one matches the same string.
 */
package com.drarano.dview8.common.constant;

/**
 * @ClassName: TemplateConstant
 * @Description: Related constant of template management
 */
public final class TemplateConstant {

    // the options means the OID permission
    public static final class Options {
        /**
         * {@value}
         * read and write
         */
        public static final String RW="RW";
        /**
         * {@value}
         * no permission
         */
        public static final String N="N";
        /**
         * {@value}
         */
        public static final String R="R";
    }

    // the related constant of OID methods in monitor part
    public static final class MonitorOidMethod{
        /**
         * {@value}
         */
        public static final String N_A = "N/A";
        /**
         * {@value}
         */
        public static final String Relational = "Relational";
        /**
         * {@value}
         */
        public static final String RelationalMatch="RelationalMatch";
        /**
         * {@value}
         */
        public static final String Key = "Key";
        /**
         * {@value}
         */
        public static final String MatchKey = "MatchKey";
        /**
         * {@value}
         */
        public static final String TwoIndexTurn2String_MatchKey = "TwoIndexTurn2String_MatchKey";
        /**
         * {@value}
         */
        public static final String Value = "Value";
        /**
         * {@value}
         */
        public static final String Hex2StringValue = "Hex2StringValue";
        /**
         * {@value}
         */
        public static final String GetLastIndexTranslateValue = "GetIndexTranslateValue";
        /**
         * {@value}
         */
        public static final String TranslateValue = "TranslateValue";
        /**
         * {@value}
         */
        public static final String RxPackets = "RxPackets";
        /**
         * {@value}
         */
        public static final String TxPackets = "TxPackets";
        /**
         * {@value}
         */
        public static final String RxBytes = "RxBytes";
        /**
         * {@value}
         */
        public static final String RxErrors = "RxErrors";
        /**
         * {@value}
         */
        public static final String TxErrors = "TxErrors";
        /**
         * {@value}
         */
        public static final String TxBytes = "TxBytes";
        /**
         * {@value}
         */
        public static final String Get = "Get";
        /**
         * {@value}
         */
        public static final String GetIndex = "GetIndex";
        /**
         * {@value}
         */
        public static final String GetLastIndex = "GetLastIndex";
        /**
         * {@value}
         */
        public static final String GetDECIndex2MAC = "GetDECIndex2MAC";
        /**
         * {@value}
         */
        public static final String GetIpAddressIndex = "GetIpAddressIndex";
        /**
         * {@value}
         */
        public static final String GetDECIndex2MAC8_2 = "GetDECIndex2MAC8_2";
        /**
         * {@value}
         */
        public static final String GetIndex2_1TranslateValue = "GetIndex2_1TranslateValue";
        /**
         * {@value}
         */
        public static final String GetDECIndex2MAC7_1 = "GetDECIndex2MAC7_1";
        /**
         * {@value}
         */
        public static final String PrefixName = "PrefixName";
        /**
         * {@value}
         */
        public static final String TwothIndex2String_MatchKey = "TwothIndex2String_MatchKey";
        /**
         * {@value}
         */
        public static final String GetAVG = "GetAVG";


    }

    // 监控结果的类型
    public static final class MonitorResultType{
        /**
         * The stored text is the camel-case "SingleValue", not the constant's upper-case name, so
         * anything that compares result types must use this value.
         */
        public static final String SINGLE_VALUE ="SingleValue";
        /**
         * This is the counterpart of SINGLE_VALUE, and its text is likewise camel-case,
         * "TableValue".
         */
        public static final String TABLE_VALUE="TableValue";
    }

    /**
     * Holds the method names for config OIDs, kept apart from MonitorOidMethod; its N_A has the
     * same text as the monitor one.
     */
    public static final class ConfigOidMethod{
        /**
         * {@value}
         */
        public static final String N_A = "N/A";

        /**
         * {@value}
         */
        public static final String COUNT_ASCII="COUNT_ASCII";
    }



}
