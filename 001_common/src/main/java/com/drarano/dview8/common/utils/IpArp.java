/*
 * Reads the host's ARP table by running the arp command and parsing its text output line by line.
 * getLocalArpAll maps each IPv4 address found by getIps to the first valid MAC on the same line,
 * while getMacByArpCmd asks for one address, vetted first by isSingleArgument, and cuts the MAC
 * out with getArpMacResult. Both return an empty result instead of throwing when the command
 * fails, and the raw output they collect is used only in log messages.
 */
package com.drarano.dview8.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpArp {
  private static final Logger log = LoggerFactory.getLogger(IpArp.class);

  /**
   * <p>
   * Runs "arp -a" and collects the local ARP table.
   * </p>
   *
   * @return a {@link java.util.Map} object, keyed by IP with the MAC as value.
   */
  public static Map<String, String> getLocalArpAll() {
    Map<String, String> mac2IpMap = new HashMap<>();

    BufferedReader in = null;
    Runtime r = Runtime.getRuntime();
    String arpCommand = "arp -a ";

    String arpResult = "";

    try {
      Process p = r.exec(arpCommand);
      if (p == null) {
        return mac2IpMap;
      }
      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = null;

      while ((line = in.readLine()) != null) {
        if (Utils.isEmpty(line)) continue;
        // getIps returns the first dotted quad whose parts all lie between 0 and 255, so lines
        // without one are skipped.
        String ip = getIps(line);
        if (Utils.isEmpty(ip)) continue;

        // Hyphens become colons after the IP is taken, so hyphenated MACs are stored
        // colon-separated; then each 17-character window, the length of six bytes written with
        // separators, is tried from the left until Utils.isValidMAC accepts one.
        line = line.replaceAll("-", ":");
        int length = line.length();
        MAC_LOOP: for (int i = 0; i < length; i++) {
          // 遍历所有可能的Mac，获取有效的Mac
          if (!(i + 17 <= length)) {
            break MAC_LOOP;
          }
          String mac = line.substring(i, i + 17);
          if (Utils.isValidMAC(mac)) {
            // A later line with the same IP overwrites the earlier entry.
            mac2IpMap.put(ip, mac);
            // 跳出字符串查找
            break MAC_LOOP;
          }
        }
        arpResult += line;
      }
      return mac2IpMap;
    } catch (Exception ex) {
      log.error("CMD Arp Exception! Arp result:({}), e:({})", arpResult, ex);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return mac2IpMap;
  }

  private static String getIps(String ipString) {
    String regEx =
        "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
    Pattern p = Pattern.compile(regEx);
    Matcher m = p.matcher(ipString);
    if (m.find()) {
      return m.group();
    }
    return null;
  }

  /**
   * <p>
   * Looks up the MAC of the given address with "arp -a".
   * </p>
   *
   * @param ipAddress a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  public static String getMacByArpCmd(String ipAddress) {
    // The address is appended to the command string and Runtime.exec splits that string on
    // whitespace, so an argument with spaces, quotes or a leading dash is refused with an empty
    // result before anything runs.
    if (!isSingleArgument(ipAddress)) {
      return "";
    }
    BufferedReader in = null;
    Runtime r = Runtime.getRuntime();
    String arpCommand = "arp -a " + ipAddress;

    String arpResult = "";

    try {
      Process p = r.exec(arpCommand);
      if (p == null) {
        return "";
      }
      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = null;
      String mac = "";
      while ((line = in.readLine()) != null) {

        arpResult += line;

        // Only lines containing a hyphen or colon can hold a MAC; reading stops at the first line
        // that yields one.
        if (!line.contains("-") && !line.contains(":")) continue;
        mac = getArpMacResult(line);
        if (!Utils.isEmpty(mac)) {
          break;
        }
      }

      // Only a hyphenated result is rewritten to colons; any other value, including an empty one,
      // is logged with the full output and returned as it is.
      if (mac.contains("-")) {
        mac = mac.replaceAll("-", ":");
      }else {
        log.error("CMD Arp result is invalid: " + arpResult + " Command: " + arpCommand);
      }
      
      return mac;

    } catch (Exception ex) {
      ex.printStackTrace();
      log.error("CMD Arp Exception! Arp result:" + arpResult);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return "";
  }

  private static boolean isSingleArgument(String value) {
    return value != null && !value.isEmpty() && !value.startsWith("-")
        && value.indexOf('"') < 0 && !value.matches("(?s).*\\s.*");
  }

  /**
   * The MAC is taken as the 17 characters starting two before the first colon, or before the first
   * hyphen when there is no colon. Example: in "x  aa-bb-cc-dd-ee-ff  dynamic" the first hyphen
   * follows "aa", so substring(index - 2, index + 15) is "aa-bb-cc-dd-ee-ff". A separator in the
   * first two characters yields nothing, and fewer than 15 characters after it makes substring
   * throw, which the caller's catch turns into an empty result.
   */
  private static String getArpMacResult(String line) {
    String mac = "";
    if (line.length() <= 0)
      return mac;

    int index = 0;
    if (line.contains(":")) {
      index = line.indexOf(":");
    } else {
      index = line.indexOf("-");
    }
    if (index >= 2) {
      mac = line.substring(index - 2, index + 15);
    }

    if (Utils.isValidMAC(mac)) {
      return mac;
    } else {
      return "";
    }

  }

}
