/*
 * Drives a telnet session using Apache Commons Net TelnetClient: connect reads up to the login
 * prompt, login sends the username and password and checks the reply, and sendCmd writes a command
 * and reads until a prompt. The client can be cached across calls when isDisconnect is false. The
 * input stream captured by connect is shared by login, readUntil and the String sendCmd, so
 * connect must run first. The command prompt and login prompt start from the device type and are
 * adjusted from the text the server sends at connect time.
 */
package com.drarano.dview8.probe.utils.protocol;

import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.model.protocol.TelnetCommandAndCon;
import com.drarano.dview8.probe.utils.TelnetUtils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//采用第三方jar包实现telnet远程通讯连接
public class TelnetProvider {

  private static final Logger log = LoggerFactory.getLogger(TelnetProvider.class);

  /**
   * Received text is re-encoded as ISO-8859-1 and decoded as UTF-8, so bytes read as single-byte
   * characters become readable multi-byte text.
   */
  private static final String ORIG_CODEC = "ISO8859-1";
  private static final String TRANSLATE_CODEC = "UTF-8";

  /**
   * Prompts used by login(ToolCommand) and the ToolCommand sendCmd; both are '$', so the OS check
   * there picks the same value either way.
   */
  private static final char LINUX_PROMPT = '$';
  private static final char WIN_PROMPT = '$';

  /**
   * Prompt that ends replies in login(String...) and sendCmd(String...): '#' by default, '$' for
   * Host, and adjusted by changeEndPompt.
   */
  private char END_POMPT = '#';
  
  /**
   * Text that connect reads up to before returning.
   */
  private String LOGIN_POMPT = "UserName:";

  /**
   * Client kept for reuse when connect is called with isDisconnect false.
   */
  private TelnetClient cacheTelnetClient;

  private Long connectTime;

  private InputStream in;

  public TelnetProvider() {

  }

  public TelnetProvider(String deviceType) {
    if ("Host".equals(deviceType)) {
      END_POMPT = 36;
      LOGIN_POMPT = "login:";
    }
  }
  
  /**
   * True when the JVM runs on Windows, judged from the os.name property; it chooses the terminal
   * type and the prompt.
   */
  public static boolean isOSWin() {
    String os = System.getProperty("os.name").toLowerCase();
    return os.indexOf("windows") >= 0;
  }

  /**
   * telnet协议iOS远程登陆操作
   */
  public TelnetCommandAndCon connect(String host, Integer port, boolean isDisconnect) {
    TelnetClient telnet = null;
    TelnetCommandAndCon ifConnect = new TelnetCommandAndCon();

    // A new client uses terminal type VT220 on Windows and VT100 elsewhere; a cached client is
    // reused as is.
    if (cacheTelnetClient == null) {
      telnet = isOSWin() ? new TelnetClient("VT220") : new TelnetClient("VT100");
    } else {
      telnet = cacheTelnetClient;
    }

    connectTime = System.currentTimeMillis();
    try {
      // One-off connections connect with a 4 s read timeout. Kept connections connect only when no
      // client is cached, then use 120 s.
      if (isDisconnect) {
        telnet.connect(host, port);
        telnet.setSoTimeout(4000);
      } else {
        if (cacheTelnetClient == null) {
          telnet.connect(host, port);
          cacheTelnetClient = telnet;
        }
        telnet.setSoTimeout(120000);
      }

      in = telnet.getInputStream();
      // Banner text up to the login prompt becomes the connect reply and is used to adjust the
      // prompts.
      String sb = new TelnetUtils().read(LOGIN_POMPT, telnet, in);

      if (!Utils.isEmpty(sb)) {
        ifConnect.setRestInfo(new String(sb.toString().getBytes(ORIG_CODEC), TRANSLATE_CODEC));
        changeEndPompt(sb.toString());
      }

    } catch (IOException e) {
      log.error("telnet connet exception:", e);
      // On failure a fresh result carries only the error message, and the client is still attached
      // below.
      ifConnect = new TelnetCommandAndCon();
      ifConnect.setErrorInfo(e.getMessage());
    }

    ifConnect.setTelnetClient(telnet);
    return ifConnect;
  }
  
  /**
   * 第一次连接后判断终端是否以#或$结尾
   * @param result
   */
  private void changeEndPompt(String result) {
    // A reply ending in "UserName:" selects '#' as the command prompt and one ending in "login:"
    // selects '$'. Comparisons ignore case, and any other ending changes nothing.
    result = result.toLowerCase().trim();
    if (result.endsWith(LOGIN_POMPT.toLowerCase())) {
      return;
    }
    if (result.endsWith("UserName:".toLowerCase())) {
      END_POMPT = 35;
      LOGIN_POMPT = "UserName:";
    } else if (result.endsWith("login:".toLowerCase())) {
      END_POMPT = 36;
      LOGIN_POMPT = "login:";
    }
  }

  /**
   * telnet协议远程登陆操作，输入用户名和密码
   */
  public boolean login(ToolCommand telnetCommand, TelnetClient telnet) {
    PrintStream telnetout = null;
    try {
      telnetout = new PrintStream(telnet.getOutputStream(), false, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("telnet login exception:", e);
      return false;
    }

    // Sends the username, waits for "Password:", then sends the password with CRLF. The read in
    // between stops the password from being sent before the server asks for it.
    write(telnetCommand.getCredit().getUserName(), telnetout);
    write("\n", telnetout);

    new TelnetUtils().read("Password:", telnet, in);

    write(telnetCommand.getCredit().getPassword(), telnetout);
    write("\r\n", telnetout);

    String rs = "";
    if (isOSWin()) {
      rs = readUntil(WIN_PROMPT + "");
    } else {
      rs = readUntil(LINUX_PROMPT + "");
    }
    
    // Any of these phrases means rejection, even if a prompt follows. Otherwise success requires
    // the trimmed reply to end in '$', '#' or '>'.
    if (!Utils.isEmpty(rs)) {
      if (rs.contains("Login Failed")
        || rs.contains("Login incorrect")
        || rs.contains("Fail")
        || rs.contains("Incorrect Login/Password")) {
        return false;
      }
    }
    return !Utils.isEmpty(rs) && (rs.trim().endsWith("$") || rs.trim().endsWith("#") || rs.trim().endsWith(">"));
  }
  
  /**
   * telnet协议远程登陆操作，输入用户名和密码
   */
  public boolean login(String username, String password, TelnetClient telnet) {
    PrintStream telnetout = null;
    try {
      telnetout = new PrintStream(telnet.getOutputStream(), false, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("telnet login exception:", e);
      return false;
    }

    write(username, telnetout);
    write("\n", telnetout);

    new TelnetUtils().read("Password:", telnet, in);

    write(password, telnetout);
    write("\r\n", telnetout);

    String rs = "";
    // This variant waits for the device-based END_POMPT instead of the OS-based prompt.
    rs = readUntil(END_POMPT + "");
    
    if (!Utils.isEmpty(rs)) {
      if (rs.contains("Login Failed")
        || rs.contains("Login incorrect")
        || rs.contains("Fail")
        || rs.contains("Incorrect Login/Password")) {
        return false;
      }
    }
    return !Utils.isEmpty(rs) && (rs.trim().endsWith("$") || rs.trim().endsWith("#") || rs.trim().endsWith(">"));
  }
  
  /**
   * 操作命令telnet协议iOS远程登陆操作
   */
  public ToolCommand sendCmd(ToolCommand telnetCommand, TelnetClient telnet) {
    // Reads from the client's own input stream rather than the shared one. The reply is re-decoded
    // and stored as a one-element list on the command object, which is also returned.
    InputStream telnetin = telnet.getInputStream();

    PrintStream telnetout = null;
    try {
      telnetout = new PrintStream(telnet.getOutputStream(), false, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("telnet sendCmd exception:", e);
      return telnetCommand;
    }

    write(telnetCommand.getInputCommand(), telnetout);
    write("\n", telnetout);
    String sb =  null;
    if (isOSWin()) {
      sb = new TelnetUtils().read(WIN_PROMPT + "", telnet, telnetin);
    } else {
      sb = new TelnetUtils().read(LINUX_PROMPT + "", telnet, telnetin);
    }
    List<String> excutes = Lists.newArrayList();
    try {
      excutes.add(new String(sb.toString().getBytes(ORIG_CODEC), TRANSLATE_CODEC));
    } catch (UnsupportedEncodingException e) {
      log.error("telnet sendCmd exception:", e);
    }
    telnetCommand.setReturnOidValueList(excutes);

    return telnetCommand;
  }
  
  /**
   * 发送命令返回执行结果，接受返回数据
   */
  public String sendCmd(String command, TelnetClient telnet) {
    String sb = "";
    
    PrintStream telnetout = null;
    try {
      telnetout = new PrintStream(telnet.getOutputStream(), false, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("telnet sendCmd exception:", e);
      return sb;
    }
    write(command, telnetout);
    write("\n", telnetout);
    // On read errors readUntil returns whatever it gathered, so an empty string means no reply
    // arrived.
    sb = readUntil(END_POMPT+ "");
    if (Utils.isEmpty(sb)) {
      return sb;
    }
    return  sb;
  }
  
  /**
   * Bytes use the platform default charset, and write errors are only logged.
   */
  public void write(String s, PrintStream telnetout) {
    try {
      telnetout.write(s.getBytes());
      telnetout.flush();
    } catch (Exception e) {
      log.error("telnet write exception:", e);
    }
  }
  
  /**
   * Reads one character at a time from the shared stream. It returns when the trimmed text, with
   * reverse-video escapes replaced by spaces, ends in pattern or shows the pager text, when a
   * login failure phrase appears, at end of stream, or on any exception. Each byte is cast
   * straight to a char, so multi-byte text is not decoded here.
   */
  public String readUntil(String pattern) {
    StringBuffer sb = new StringBuffer();
    String result ="";
    try {
      char ch = (char) in.read();
      while (true) {
        // read returns -1 at end of stream, which the cast turns into 0xFFFF.
        if (ch == (char) -1) {
          return sb.toString();
        }
        sb.append(ch);

        result = new String(sb.toString());

        result = result.replace("\33[7m", " ");
        result = result.replace("\33[0m", " ");

        if (result.trim().endsWith(pattern) || result.trim().contains("Next Entry  a  All")) {
          return result;
        }
        ch = (char) in.read();

        // Failure phrases are checked after the next character is read, so a rejection ends the
        // read without waiting for a prompt.
        if (sb.toString().contains("Login incorrect")
            || sb.toString().contains("Login Failed")
            || sb.toString().contains("Incorrect Login/Password")) {
          return sb.toString();
        }
      }
    } catch (Exception e) {
      log.error("telnet read timeout!");
      return sb.toString();
    }

  }
  
  public TelnetClient getCacheTelnetClient() {
    return cacheTelnetClient;
  }

  public Long getConnectTime() {
    return connectTime;
  }
}
