/*
 * Parses one CSV line of an IP range, optionally followed by an SNMP credential, into a map
 * holding "ipRange" and, when a version field is present, "credit". The credential is first
 * searched for in credits. If no match is found, buildCredit creates a new one and appends it to
 * both creditsAdd and credits, so later lines in the same batch reuse it rather than creating
 * duplicates. Callers must therefore pass mutable lists and keep the same lists across the lines
 * of one import.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CreditUtils {
    public static Map<String,Object> parseIps(String line, List<Credit> creditsAdd, List<Credit> credits) throws Exception {
        Map<String,Object> rs = new HashMap<>();
        // 入参格式
        // {IP Range},Version,Read Community,Write Community
        // {IP Range},Version,User Name,Mode,Authentication Algorithm,Authentication Password,Privacy Algorithm,Privacy Password
        // "203.0.113.1-203.0.113.16",v2,public,public
        line = line.replace("\"", "");
        // Quotes are removed before splitting, so a quoted range keeps no quote characters. The
        // sample line gives four fields: the range, "v2", "public" and "public".
        String[] fields = line.split(",");

        rs.put("ipRange", fields[0]);
        // A line with only a range returns a map with no "credit" key, and neither list is
        // touched.
        if (fields.length == 1) {
            return rs;
        }
        Credit creditRs = null;

        String version = fields[1];
        if ("v1".equalsIgnoreCase(version) || "v2".equalsIgnoreCase(version)) {
            // The short CSV versions are mapped to the stored authentication type names. Here "V1"
            // and "v1" both become "snmpv1", and anything else in this branch becomes "snmpv2c".
            version = "v1".equalsIgnoreCase(version) ? "snmpv1" : "snmpv2c";
            String readCommunity = fields[2];
            String writeCommunity = fields[3];
            for (Credit credit : credits) {
                // The type is compared case-insensitively, but both communities must match
                // exactly, case included.
                if (version.equalsIgnoreCase(credit.getAuthenticationType()) && readCommunity.equals(credit.getReadCommunity()) && writeCommunity.equals(credit.getWriteCommunity())) {
                    creditRs = credit;
                    break;
                }
            }
            // creditsAdd collects only newly built credits. Adding to credits as well lets the
            // following lines match this one.
            if (null == creditRs) {
                creditRs = CreditUtils.buildCredit(version, readCommunity, writeCommunity, null, null, null, null, null, null);
                creditsAdd.add(creditRs);
                credits.add(creditRs);
            }
        } else if ("v3".equalsIgnoreCase(version)) {
            version = "snmpv3";
            String userName = fields[2];
            String mode = fields[3];
            String authAlgorithm = "";
            String authPassword = "";
            String privacyAlgorithm = "";
            String privacyPassword = "";
            // Each mode is rewritten to one fixed casing because equalsCredit compares the mode
            // with exact equals. For NoAuthNoPriv, the algorithms and passwords stay empty
            // strings.
            if ("NoAuthNoPriv".equalsIgnoreCase(mode)) {
                mode = "NoAuthNoPriv";
            } else if ("AuthNoPriv".equalsIgnoreCase(mode)) {
                mode = "AuthNoPriv";
                // Algorithms are normalised to upper case after reading, so "sha" is stored and
                // compared as "SHA".
                authAlgorithm = fields[4];
                authPassword = fields[5];
                if ("MD5".equalsIgnoreCase(authAlgorithm)) {
                    authAlgorithm = "MD5";
                } else if ("SHA".equalsIgnoreCase(authAlgorithm)) {
                    authAlgorithm = "SHA";
                } else {
                    throw new Exception("Invalid authAlgorithm");
                }
            } else if ("AuthPriv".equalsIgnoreCase(mode)) {
                mode = "AuthPriv";
                authAlgorithm = fields[4];
                authPassword = fields[5];
                privacyAlgorithm = fields[6];
                privacyPassword = fields[7];
                if ("MD5".equalsIgnoreCase(authAlgorithm)) {
                    authAlgorithm = "MD5";
                } else if ("SHA".equalsIgnoreCase(authAlgorithm)) {
                    authAlgorithm = "SHA";
                } else {
                    throw new Exception("Invalid authAlgorithm");
                }
                if ("AES".equalsIgnoreCase(privacyAlgorithm)) {
                    privacyAlgorithm = "AES";
                } else if ("DES".equalsIgnoreCase(privacyAlgorithm)) {
                    privacyAlgorithm = "DES";
                } else {
                    throw new Exception("Invalid privacyAlgorithm");
                }
            } else {
                throw new Exception("Invalid mode.");
            }
            // equalsCredit is used here because a new v3 line carries empty strings where a stored
            // credit may hold null.
            for (Credit credit : credits) {
                if (equalsCredit(version, userName, mode, authAlgorithm, authPassword, privacyAlgorithm, privacyPassword, credit)) {
                    creditRs = credit;
                    break;
                }
            }
            if (null == creditRs) {
                creditRs = CreditUtils.buildCredit(version, null, null, userName, mode, authAlgorithm, authPassword, privacyAlgorithm, privacyPassword);
                creditsAdd.add(creditRs);
                credits.add(creditRs);
            }
        }

        // Reached with a null credit only when the version is not v1, v2 or v3 in any casing.
        if (null == creditRs) {
            throw new Exception("Invalid Credit.");
        }

        rs.put("credit", creditRs);

        return rs;
    }

    /**
     * Type, user name and mode must be exactly equal. Each of the four auth and privacy fields
     * counts as equal when Utils.isEmpty holds for both sides or when Objects.equals holds, so a
     * "" from parseIps matches a stored null.
     */
    private static boolean equalsCredit(String version, String userName, String mode, String authAlgorithm, String authPassword, String privacyAlgorithm, String privacyPassword, Credit credit) {
        if (!version.equals(credit.getAuthenticationType())) {
            return false;
        }
        if (!userName.equals(credit.getUserName())) {
            return false;
        }
        if (!mode.equals(credit.getMode())) {
            return false;
        }
        if (Utils.isEmpty(authAlgorithm) && Utils.isEmpty(credit.getAuthAlgorithm()) || Objects.equals(authAlgorithm, credit.getAuthAlgorithm())) {
        } else {
            return false;
        }
        if (Utils.isEmpty(authPassword) && Utils.isEmpty(credit.getAuthPassword()) || Objects.equals(authPassword, credit.getAuthPassword())) {
        } else {
            return false;
        }

        if (Utils.isEmpty(privacyAlgorithm) && Utils.isEmpty(credit.getPrivacyAlgorithm()) || Objects.equals(privacyAlgorithm, credit.getPrivacyAlgorithm())) {
        } else {
            return false;
        }

        if (Utils.isEmpty(privacyPassword) && Utils.isEmpty(credit.getPrivacyPassword()) || Objects.equals(privacyPassword, credit.getPrivacyPassword())) {
        } else {
            return false;
        }

        return true;
    }

    /**
     * Each call gets a fresh UUID as its id. Community fields are set only for snmpv1 and snmpv2c,
     * and user and security fields only for snmpv3, so any other type gets neither.
     */
    public static Credit buildCredit(String version, String readCommunity, String writeCommunity, String userName, String mode, String authAlgorithm, String authPassword, String privacyAlgorithm, String privacyPassword) {
        Credit rs = new Credit();
        rs.setCreditId(Utils.getUUID());
        rs.setAuthenticationType(version);
        if ("snmpv1".equalsIgnoreCase(version) || "snmpv2c".equalsIgnoreCase(version)) {
            rs.setReadCommunity(readCommunity);
            rs.setWriteCommunity(writeCommunity);
        }
        if ("snmpv3".equalsIgnoreCase(version)) {
            rs.setUserName(userName);
            rs.setMode(mode);
            rs.setAuthAlgorithm(authAlgorithm);
            rs.setAuthPassword(authPassword);
            rs.setPrivacyAlgorithm(privacyAlgorithm);
            rs.setPrivacyPassword(privacyPassword);
        }
        // These fixed defaults apply to every credit built here, whatever the version.
        rs.setPort(161);
        rs.setTimeout(4);
        rs.setRetry(1);
        rs.setMaxRepeaters(10);
        rs.setNonRepeaters(0);
        // The same Date is used for both timestamps, so a new credit has equal create and update
        // times.
        Date current = new Date();
        rs.setCreateTime(current);
        rs.setUpdateTime(current);
        // The name is the version, then the millisecond time, then the first two characters of a
        // second UUID, which is separate from the id. For example, "snmpv2c" is followed by the
        // digits of getTime() and two UUID characters.
        rs.setName(version+current.getTime()+Utils.getUUID().substring(0,2));
        rs.setDescription("Credit with web ip range csv.");

        return rs;
    }

}
