/*
 * Wraps a JSch SSH session to log in to a remote device with a password and run commands, either
 * over one-shot exec channels or over a shell channel kept open between calls. connect must
 * succeed first, because both send methods open their channels from the session it stores. The
 * shell path keeps the channel and its streams in fields, so consecutive sendShellCmd calls share
 * one terminal until a call with isDisconnect, or sendShellCmds, closes it. Shell reads stop when
 * the trimmed output ends in the remembered prompt character, which is updated from each non-empty
 * reply.
 */
package com.drarano.dview8.probe.utils.protocol;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.model.protocol.SSHResInfo;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//采用第三方jar包实现ssh远程通讯连接
public class SshProvider {

  private static final Logger log = LoggerFactory.getLogger(SshProvider.class);
  
  private Session session;
  
  /**
   * Shell channel reused across sendShellCmd calls; null means the next call opens a new one.
   */
  private Channel cacheChannel;
  
  /**
   * Wall-clock milliseconds of the last shell channel acquisition, exposed through getConnectTime.
   */
  private Long connectTime;

  /**
   * Streams of the cached shell channel, replaced on every sendShellCmd and closed together with
   * the channel.
   */
  private InputStream in;

  private OutputStream os;
  
  /**
   * Prompt character that marks the end of shell output: '#' by default, '$' (36) for a Host
   * device, and rewritten by changeEndPompt.
   */
  private char END_POMPT = '#';
  
  public SshProvider (){
    
  }
  
  public SshProvider (String deviceType) {
    if ("Host".equals(deviceType)) {
      END_POMPT = 36;
    }
  }
  
  /**
   * 远程主机登陆
   * @param host 主机IP地址
   * @param port 目的主机监听端口
   * @param user 用户帐号
   * @param password 用户密码
   */
  public SSHResInfo connect(String host, Integer port, String user, String password) {
    // Returned empty on success; only the error text is filled in when JSch fails.
    SSHResInfo result = new SSHResInfo();
    try {
      JSch jsch = new JSch();
      if (port != null) {
        session = jsch.getSession(user, host, port);
      }else {
        session = jsch.getSession(user, host);
      }
      session.setPassword(password);
      // Host key checking is turned off, so a host missing from known_hosts is accepted without a
      // prompt.
      session.setConfig("StrictHostKeyChecking", "no");
      // Connect timeout of 60 seconds.
      session.connect(60000);
      
      return result;
    } catch (JSchException e) {
      log.error(" Getting a connection error", e);
      result.setErrRes(e.getMessage());
      return result;
    }
  }
 
  /**
   * 命令向被管主机发送
   * @param command 操作命令
   * @return 命令执行结果
   */
  public SSHResInfo sendCmd(String command, int delay) {
    // Poll interval floor: values below 50 ms are raised to 50.
    if (delay < 50) {
      delay = 50;
    }
    SSHResInfo result = new SSHResInfo();
    byte[] tmp = new byte[1024];
    StringBuffer strBuffer = new StringBuffer();
    StringBuffer errResult = new StringBuffer();
    Channel channel = null;
    try {
      channel = session.openChannel("exec");
    } catch (JSchException e) {
      log.error(" session open channel execption:", e);
      // On failure an empty SSHResInfo is returned and the error is only logged.
      return result;
    }
    ChannelExec ssh = (ChannelExec) channel;
    
    InputStream stdStream = null;
    InputStream errStream = null;
    try {
      // Streams are obtained before connect so no output produced right after the command starts
      // is missed.
      stdStream = ssh.getInputStream();
      errStream = ssh.getErrStream();
      ssh.setCommand(command);
      ssh.connect();
    } catch (IOException e) {
      log.error(" channel get inputStream or errStream execption:", e);
      return result;
    } catch (JSchException e) {
      log.error(" channel connect execption:", e);
      return result;
    }
    try {
      // Polling loop: read stderr one buffer at a time, restarting the loop while more is
      // available, then drain all of stdout, then stop once the channel is closed; otherwise sleep
      // delay ms. With delay 200 and a command that finishes in 1 s, about five sleeps pass before
      // isClosed is seen.
      while (true) {
        if (errStream.available() > 0) {
          int i = errStream.read(tmp, 0, 1024);
          if (i >= 0) {
            errResult.append(new String(tmp, 0, i));
            continue;
          }
        }
        while (stdStream.available() > 0) {
          int i = stdStream.read(tmp, 0, 1024);
          if (i < 0)
            break;
          strBuffer.append(new String(tmp, 0, i));
        }
        // Checked after draining, so output already buffered when the channel closes is returned
        // together with the exit status.
        if (ssh.isClosed()) {
          int code = ssh.getExitStatus();
          result = new SSHResInfo(code, strBuffer.toString(), errResult.toString());
          break;
        }
        try {
          Thread.sleep(delay);
        } catch (Exception ee) {
          log.error("Thread Sleep execption:", ee);
        }
      }
    } catch (IOException e) {
      log.error("channel read  execption:", e);
    } finally {
      if (channel != null) {
        // The exec channel is disconnected whether reading ended normally or by IOException.
        channel.disconnect();
      }
    }
    return result;
  }
  
  /**
   * shell命令逐条向被管主机发送，发送完毕后关闭通道
   * @param cliCommands 操作命令列表
   * @return 出错信息，全部成功时为null
   */
  public String sendShellCmds(List<String> cliCommands, int delay) {
    // Runs each command on the shared shell channel with a fixed 200 ms poll, keeping the channel
    // open between commands. It stops at the first reply that is empty or contains one of the
    // listed error phrases.
    String errMsg = null;
    for (String command : cliCommands) {
      SSHResInfo result = sendShellCmd(command, 200, false);
      if (Utils.isEmpty(result.getOutRes()) || result.getOutRes().contains("command not found")
          || result.getOutRes().contains("Available commands:") 
          || result.getOutRes().contains("Next possible completions:") 
          || result.getOutRes().contains("Invalid command") 
          || result.getOutRes().contains("% Invalid")) {
        // The message names only the first failing command, and later commands are not sent.
        errMsg = command + " : Invalid Command";
        break;
      }
    }
    // After the loop the shell channel and its streams are closed and the cache is cleared, so the
    // next shell call opens a fresh channel.
    if (cacheChannel != null) {
      cacheChannel.disconnect();
      cacheChannel = null;
      try {
        if (os != null) {
          os.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        log.error("close io exception:", e);
      }
     
    }
    return errMsg;
  }

  
  /**
   * shell命令向被管主机发送
   * @param command 操作命令
   * @return 命令执行结果
   */
  public SSHResInfo sendShellCmd(String command, int delay, boolean isDisconnect) {
    if (delay < 50) {
      delay = 50;
    }
    SSHResInfo result = new SSHResInfo();
    byte[] tmp = new byte[1024];
    Channel channel = null;
    try {
      // Reuses the cached channel when present, so commands run in the same shell with its state.
      if (cacheChannel == null) {
        channel = session.openChannel("shell");
        cacheChannel = channel;
      } else {
        channel = cacheChannel;
      }
      connectTime = System.currentTimeMillis();
    } catch (JSchException e) {
      log.error(" session open channel execption:", e);
      return result;
    }
    ChannelShell ssh = (ChannelShell) channel;
    try {
      ssh.setPtyType("dump");
      ssh.setPty(true);
      if (!ssh.isConnected()) {
        // Connect timeout is 15 s for a one-off call and one hour when the channel is kept for
        // later commands.
        ssh.connect(isDisconnect ? 15000 : 3600000);
      }
      os = channel.getOutputStream();
      // The trailing newline makes the remote shell execute the command.
      os.write((command + "\n").getBytes());
      os.flush();
      in = ssh.getInputStream();
    } catch (IOException e) {
      log.error(" channel get inputStream or errStream execption:", e);
      return result;
    } catch (JSchException e) {
      log.error(" channel connect execption:", e);
      return result;
    }

    StringBuffer buf = new StringBuffer();
    String resultStr = "";
    int count = 0;
    try {
      // Each pass sleeps delay ms, drains available input while replacing the reverse-video and
      // reset escape sequences with spaces, then decides whether the reply is complete.
      while (true) {
        try {
          Thread.sleep(delay);
        } catch (Exception ee) {
          log.error("Thread Sleep execption:", ee);
        }
        while (in.available() > 0) {
          int i = in.read(tmp, 0, 1024);
          String temp = new String(tmp, 0, i);
          temp = temp.replace("\33[7m", " ");
          temp = temp.replace("\33[0m", " ");
          log.debug(temp);
          buf.append(temp);
          if (i >= 0)
            continue;
        }
        resultStr = buf.toString();
        //如果结尾不是提示符且未退出
        if (!resultStr.trim().endsWith(END_POMPT+"")) {
          if (!resultStr.trim().endsWith("#")
              && !resultStr.trim().endsWith("$")
              && !resultStr.trim().contains("Next Entry a All")
              && count <= 20) {
            if (!ssh.isClosed()) {
              count++;
              continue;
            } else {
              if (in.available() > 0) {
                continue;
              } else {
                // The channel is closed and nothing is left to read, so the exit status is
                // recorded as the error text; output gathered so far is still returned.
                result.setErrRes(channel.getExitStatus() + "");
              }
            }
          }
        }
        if (buf.toString().length() > 0) {
          result.setOutRes(resultStr);
          // Learns the prompt from this reply so later calls stop on the right character.
          changeEndPompt(buf.toString());
        }
        break;
      }
    } catch (IOException e) {
      log.error("channel read  execption:", e);
    } finally {
      // Only one-off calls tear down the channel and streams; otherwise they stay cached for the
      // next command.
      if (channel != null && isDisconnect) {
        channel.disconnect();
        cacheChannel = null;
        try {
          os.close();
        in.close();
      } catch (IOException e) {
        log.error("close io exception:", e);
      }
      }
    }
    return result;
  }
  
  /**
   * 第一次连接后判断终端是否以#或$结尾
   * @param result
   */
  private void changeEndPompt(String result) {
    // Keeps the current prompt if the reply already ends with it. Otherwise it switches to '#'
    // (35) or '$' (36) according to the reply's last character, and leaves it unchanged for any
    // other ending.
    result = result.toLowerCase().trim();
    if (result.endsWith((END_POMPT+"").toLowerCase())) {
      return;
    }else if (result.endsWith("#")) {
      END_POMPT = 35;
    }else if (result.endsWith("$")) {
      END_POMPT = 36;
    }
  }
  
 /**
  * ssh连接关闭
  */
  public void closeCon() {
    // Disconnects only a connected session; connect must have been called first so that session is
    // set.
    if (session.isConnected()) {
      session.disconnect();
    }
  }

  public Channel getCacheChannel() {
    return cacheChannel;
  }

  public Long getConnectTime() {
    return connectTime;
  }
}
