/*
 * Checks whether hosts answer, either through InetAddress.isReachable or by running the system
 * ping command and reading its text output. The command-based methods build a Windows-style
 * command, switch to Linux flags when the os.name property contains "Linux", and pass the address
 * through isSingleArgument first. pingAndGetResult turns the output into one entry per requested
 * ping, a reply time or "Time Out", and for IPv6 on Linux builds a ping6 command whose link-local
 * zone comes from the interface holding probeIp, so setProbeIp must be called before that path.
 * ping counts reply lines; detectPing and ping02 return or print the raw output.
 */
package com.drarano.dview8.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpPing {

  private static final Logger log = LoggerFactory.getLogger(IpPing.class);

  /**
   * Local IPv4 address of the probing host; getProbeNetInterfaceName compares interface addresses
   * against it by calling equals on it, so it must be set before an IPv6 pingAndGetResult on Linux
   * meets an interface with an IPv4 address.
   */
  private String probeIp;

  Pattern pattern = Pattern.compile("=([0-9 .]+)\\s*ms");
  Pattern pattern2 = Pattern.compile("<([0-9 .]+)\\s*ms");


  public static void main(final String[] args) {
    try {
      // The timeout of 3 lies outside the accepted range and is replaced by 3000 ms inside
      // isIpReachable.
      System.out.println(isIpReachable("fe80::8910:3c11:2b7f:4c4e", 3));

    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static boolean isIpReachable(String ip, int timeout) {
    // default timeout is 3 sec
    if (timeout < 1000 || timeout > 5000) {
      timeout = 3000;
    }
    boolean isIpReachable = false;

    // check Ip reachable
    InetAddress inetAddr = parseInetAddress(ip);
    // parseInetAddress returns null for an unresolvable name, which gives false with no
    // reachability attempt; an IOException during the attempt also leaves false.
    if (inetAddr != null) {
      try {
        isIpReachable = inetAddr.isReachable(timeout);
      } catch (IOException e) {

        log.error("IP:{}, InetAddress.isReachable failed. -{}", ip, e.getMessage());
      }
    }

    return isIpReachable;
  }

  private static InetAddress parseInetAddress(String addressString) {
    InetAddress address = null;

    try {
      address = InetAddress.getByName(addressString);
    } catch (UnknownHostException e) {
      log.error("InetAddress is vaild -{}", e);
    }

    return address;
  }

  /**
   * <p>
   * Pings the address once and tells whether a reply came back.
   * </p>
   *
   * @param ipAddress a {@link java.lang.String} object.
   * @return a boolean.
   */
  public boolean ping(String ipAddress) {

    int pingTimes = 1;
    int timeOut = 1000;

    if (!isSingleArgument(ipAddress)) {
      return false;
    }

    BufferedReader in = null;
    Runtime r = Runtime.getRuntime();// 将要执行的ping命令,此command是windows格式的命令
    // One echo with a 1000 ms wait; on Linux -W takes seconds, so the same wait becomes 1000 /
    // 1000 = 1.
    String pingCommand = "ping " + ipAddress + " -n " + pingTimes + " -w " + timeOut;
    String osName = System.getProperty("os.name");
    if (osName.contains("Linux")) {
      pingCommand = "ping " + ipAddress + " -c " + pingTimes + " -W " + (timeOut / 1000);
    }

    try {
      Process p = r.exec(pingCommand);
      if (p == null) {
        return false;
      }

      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      int connectedCount = 0;
      String line = null;
      while ((line = in.readLine()) != null) {
        // Each output line containing ttl or TTL counts as one reply, and the result is true only
        // when the count equals pingTimes: with pingTimes 1, one reply line gives true, and none
        // or two give false.
        connectedCount += getCheckResult(line);
      
      }
      return connectedCount == pingTimes;

    } catch (Exception ex) {
      log.error("CMD Ping Exception!");
      
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  /**
   * Pings the address and returns the reply time of each ping, or "Time Out" for each missing reply.
   * 
   * @param ipAddress
   * @param pingTimes
   * @param bytes
   * @return
   */
  public List<String> pingAndGetResult(String ipAddress, int pingTimes, int bytes) {
    List<String> pingResult = new ArrayList<String>();

    int timeOut = 1000;// by ms

    if (!isSingleArgument(ipAddress)) {
      // A refused address still yields pingTimes entries, all "Time Out", so callers get the same
      // list length as for an unanswered ping.
      for (int i = 0; i < pingTimes; i++) {
        pingResult.add("Time Out");
      }
      return pingResult;
    }

    BufferedReader in = null;
    Runtime r = Runtime.getRuntime();// 将要执行的ping命令,此command是windows格式的命令
    String ipv6Tag = "";
    // An address without a dot is treated as IPv6: it adds -6 to the Windows command and sends
    // Linux to ping6.
    if (!ipAddress.contains(".")) {
      ipv6Tag = " -6";
    }
    // On Windows -w is in milliseconds and -l sets the payload size in bytes; on Linux -s sets the
    // payload size.
    String pingCommand = "ping " + ipAddress + " -n " + pingTimes + " -w " + timeOut + ipv6Tag
        + " -l " + bytes;
    // Reply marker: "TTL" for IPv4 and empty for IPv6 with the Windows command, and lower-case
    // "ttl" for both on Linux.
    String ttl = Utils.isEmpty(ipv6Tag) ? "TTL" : "";
    String osName = System.getProperty("os.name");
    if (osName.contains("Linux")) {
      if (Utils.isEmpty(ipv6Tag)) {
        // On Linux -W is in seconds, so timeOut is divided by 1000 as in ping().
        pingCommand =
            "ping " + ipAddress + " -c " + pingTimes + " -W " + (timeOut / 1000) + " -s " + bytes;
      } else {
        pingCommand = generateIpv6PingCommand(ipAddress, pingTimes, timeOut / 1000, bytes);
      }
      ttl = "ttl";
    }

    try {
      Process p = r.exec(pingCommand);
      if (p == null) {
        // A null process returns the empty list without padding.
        return pingResult;
      }

      in = new BufferedReader(
          new InputStreamReader(p.getInputStream(), Charset.forName("GBK")));
      String line = null;

      Pattern pattern = Pattern.compile("=([0-9 .]+)\\s*ms");
      Pattern pattern2 = Pattern.compile("<([0-9 .]+)\\s*ms");

      BREAK: while ((line = in.readLine()) != null) {

        if (Utils.isEmpty(line.trim())) continue;

        // Lines carrying the TTL marker (every non-blank line when the marker is empty) are checked
        // for a reply time while fewer than pingTimes results exist.
        if (!Utils.isEmpty(line) && (line.toUpperCase().contains("TTL") || line.contains(ttl))
            && pingResult.size() < pingTimes) {

          // The first pattern takes the digits after "=" up to "ms", the second those after "<";
          // for example "time=0.045 ms" gives "0.045 " with its trailing space, and "time<1ms"
          // gives "1".
          Matcher matcher = pattern.matcher(line);
          if (matcher.find()) {
            pingResult.add(matcher.group(1));
          }

          Matcher matcher2 = pattern2.matcher(line);
          if (matcher2.find()) {
            pingResult.add(matcher2.group(1));
          }

        }

        // The size limit and TTL test guard all unreachable and timeout messages.
        if (pingResult.size() < pingTimes
            && (!Utils.isEmpty(ipv6Tag) || !line.contains(ttl))
            && (line.contains("请求超时") || line.contains("无法访问目标主机")
            || line.contains("Destination Host Unreachable")
            || line.contains("Request Timed Out") || line.contains("Network is unreachable"))) {
          pingResult.add("Time Out");
        }

        // 100% packet loss
        if (line.contains("100% packet loss") || line.contains("Network is unreachable")) {

          // Total loss fills the remaining entries up to pingTimes.
          for (int i = pingResult.size(); i < pingTimes; i++) {
            pingResult.add("Time Out");
          }
          break BREAK;
        }

      }

      // Output that ends early, or replies that never matched, are padded with "Time Out" up to
      // pingTimes.
      if (pingResult.size() < pingTimes) {
        int residue = pingTimes - pingResult.size();
        for (int i = 0; i < residue; i++) {
          pingResult.add("Time Out");
        }
      }

      return pingResult;

    } catch (Exception ex) {
      // On an exception the entries gathered so far are returned without padding, so the list can
      // be shorter than pingTimes.
      log.error("CMD Ping Exception!");
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        log.error(Utils.getErrorMsg(e));
      }
    }

    return pingResult;
  }

  /**
   * timeOut arrives here already in seconds. A link-local fe80:: address needs a zone, so when an
   * interface name is found it is appended after "%"; for example interface eth0 turns "ping6
   * fe80::1 -c ..." into "ping6 fe80::1%eth0 -c ...".
   */
  private String generateIpv6PingCommand(String ipAddress, int pingTimes, int timeOut, int bytes) {
    String interfaceName = getProbeNetInterfaceName();
    String pingCommand =
        "ping6 " + ipAddress + " -c " + pingTimes + " -W " + timeOut + " -s " + bytes;
    if (!Utils.isEmpty(interfaceName) && ipAddress.startsWith("fe80::")) {
      pingCommand =
          "ping6 " + ipAddress + "%" + interfaceName + " -c " + pingTimes + " -W " + timeOut + " -s "
              + bytes;
    }
    return pingCommand;
  }

  /**
   * Returns the name of the first interface holding an IPv4 address equal to probeIp, or an empty
   * string when none does or the interfaces cannot be listed; an empty name makes
   * generateIpv6PingCommand leave the zone off.
   */
  private String getProbeNetInterfaceName() {
    String interfaceName = "";
    Enumeration<NetworkInterface> allNetInterfaces = null;
    try {
      allNetInterfaces = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException e) {
      log.error("Get host interfaces failed, errorMsg: ", e);
      return interfaceName;
    }
    while (allNetInterfaces.hasMoreElements()) {
      NetworkInterface inet = allNetInterfaces.nextElement();
      Enumeration<InetAddress> addresses = inet.getInetAddresses();
      while (addresses.hasMoreElements()) {
        InetAddress ip = addresses.nextElement();
        if (ip != null) {
          if (ip instanceof Inet4Address && probeIp.equals(ip.getHostAddress())) {
            interfaceName = inet.getName();
            return interfaceName;
          }
        }
      }
    }
    return interfaceName;
  }

  /**
   * Same check as in IpArp: null, empty, a leading dash, a double quote or any whitespace rejects
   * the value, because Runtime.exec splits the command string on whitespace.
   */
  private static boolean isSingleArgument(String value) {
    return value != null && !value.isEmpty() && !value.startsWith("-")
        && value.indexOf('"') < 0 && !value.matches("(?s).*\\s.*");
  }

  /**
   * Either case of the marker is accepted; a line containing both still counts once.
   */
  private static int getCheckResult(String line) {
    if (line.contains("ttl") || line.contains("TTL")) {
      return 1;
    }
    return 0;
  }

  //测试代码
  /**
   * <p>
   * Pings the address and prints the output.
   * </p>
   *
   * @param ipAddress a {@link java.lang.String} object.
   */
  public void ping02(String ipAddress) {
    String line = null;
    if (!isSingleArgument(ipAddress)) {
      return;
    }
    try {
      // No count or wait flags are passed, so the command's own defaults decide how many echoes
      // are sent, and the loop ends only when its output ends.
      Process pro = Runtime.getRuntime().exec("ping " + ipAddress);
      BufferedReader buf = new BufferedReader(new InputStreamReader(pro.getInputStream()));
      while ((line = buf.readLine()) != null)
        System.out.println(line);

    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
  }



  //探测ping
  /**
   * <p>
   * Pings the address once and returns the raw output.
   * </p>
   *
   * @param ipAddress a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  public String detectPing(String ipAddress) {

    int pingTimes = 1;
    int timeOut = 1000;

    // The two error strings differ: "Ping exception" for a refused address or a null process, "CMD
    // Ping Exception!" when running or reading the command fails.
    if (!isSingleArgument(ipAddress)) {
      return "Ping exception";
    }

    BufferedReader br = null;
    // Lines are appended without separators, so the returned text contains no line breaks.
    StringBuffer result = new StringBuffer("");
    String pingCommand = "ping " + ipAddress + " -n " + pingTimes + " -w " + timeOut;

    String osName = System.getProperty("os.name");
    if (osName.contains("Linux")) {
      pingCommand = "ping " + ipAddress + " -c " + pingTimes + " -W " + (timeOut / 1000);
    }

    try {
      // 执行命令并获取输出
      Process process = Runtime.getRuntime().exec(pingCommand);
      if (process == null) {
        return "Ping exception";
      }

      br = new BufferedReader(
          new InputStreamReader(process.getInputStream(), Charset.forName("GBK")));
      String line = null;
      while ((line = br.readLine()) != null) {
        System.out.println(line);
        result.append(line);
      }

    } catch (Exception ex) {
      log.error("CMD Ping Exception!");
      return "CMD Ping Exception!";
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    return result.toString();
  }

  public void setProbeIp(final String probeIp) {
    this.probeIp = probeIp;
  }
}
