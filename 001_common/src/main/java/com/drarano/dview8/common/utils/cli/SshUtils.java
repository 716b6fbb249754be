/*
 * Opens JSch SSH sessions and runs commands over them in two ways: an interactive "shell" channel
 * that is cached on the SshConnection and reused across calls, and a one-shot "exec" channel per
 * command. connect stores the session and its connect time on the caller's SshConnection, and
 * sendShellCmd and sendTabCmd read that session back; sendCmd and closeCon take the Session
 * directly. The shell senders poll the channel's input stream with a sleep between rounds. They
 * stop on prompt or pager text, on a closed channel, or on a round limit. Each instance keeps a
 * prompt character that changeEndPompt updates from shell output, so one instance carries state
 * from call to call.
 */
package com.drarano.dview8.common.utils.cli;

import com.drarano.dview8.common.utils.Utils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * モクリュ名称：IO layer 共通 ssh仕様実現クラス。 モクリュ説明： jsch ライブラリ（ssh connection 機能）を採用
 */
public class SshUtils
{
    /**
     * ログ情報制御
     */
    private static final Logger log = LoggerFactory.getLogger(SshUtils.class);
    
    /**
     * Prompt character expected at the end of shell output: '#' by default, '$' for the "Host"
     * device type, and rewritten by changeEndPompt after each shell read that returns text.
     */
    private char END_POMPT = '#';
    /**
     * コンストラっクタ
     */
    public SshUtils()
    {

    }
    
    /**
     * コンストラっクタ
     * @param deviceType String deviceType
     */
    public SshUtils(String deviceType)
    {
        // Only the exact string "Host" switches to '$'; null or any other type keeps '#'.
        if ("Host".equals(deviceType))
        {
            END_POMPT = '$';
        }
    }
    
    /**
     * コンストラっクタ
     * @param deviceType String deviceType
     * @param session Session
     * @param cacheChannel Channel
     */
    public SshUtils(String deviceType, Session session, Channel cacheChannel)
    {
        // Applies the same "Host" rule as the one-argument constructor.
        if ("Host".equals(deviceType))
        {
            END_POMPT = '$';
        }
    }
    
    /**
     * 
     * 機能説明：getting ssh connection
     *
     * @param  host  input param
     * @param  port  input param
     * @param  user  input param
     * @param  password  input param
     * @param  sshConnect  input param
     * @return SSHResInfo
     */
    public SSHResInfo connect(String host, Integer port, String user, String password, SshConnection sshConnect)
    {
        Session session = null ;
        SSHResInfo result = new SSHResInfo() ;
        try
        {
            // A new JSch instance is made per call; when port is null, getSession falls back to
            // JSch's default SSH port 22.
            JSch jsch = new JSch() ;
            if (port != null)
            {
                session = jsch.getSession(user, host, port);
            }
            else
            {
                session = jsch.getSession(user, host) ;
            }
            session.setPassword(password);
            // With StrictHostKeyChecking set to "no", JSch completes the handshake even when the
            // host key is not already in a known-hosts list.
            session.setConfig("StrictHostKeyChecking", "no") ;
            // 60 * 1000 gives a 60-second connect timeout.
            session.connect(60 * 1000) ;
            // On success the returned SSHResInfo stays empty; the outcome shows in the session
            // stored on sshConnect and the connect time taken right after.
            sshConnect.setSession(session);
            long connectTime = System.currentTimeMillis();
            sshConnect.setConnectTime(connectTime);

        }
        catch (JSchException e)
        {
            log.error(" Getting a connection error", e);
            // On failure the exception message goes to errRes, and sshConnect keeps whatever
            // session it held before.
            result.setErrRes(e.getMessage());
            return result ;
        }
        return result;
    }
    
    /**
     * sshコネクションからコマンドの送信
     * @param command String
     * @param isDisconnect boolean
     * @param sshConnection SshConnection
     * @param sendN boolean
     * @return SSHResInfo
     */
    public SSHResInfo sendShellCmd(String command, int delay, boolean isDisconnect, SshConnection sshConnection,
            boolean sendN)
    {
        // delay is the sleep per polling round; values under 50 ms are raised to 50, so the
        // 34-round limit below means at least 1.7 seconds of sleep.
        if (delay < 50)
        {
            delay = 50;
        }
        Session session = sshConnection.getSession();
        Channel cacheChannel = sshConnection.getCacheChannel();
        SSHResInfo result = new SSHResInfo();
        // シェルバッファーを設定し始めます
        byte[] tmp = new byte[1024] ;
        Channel channel = null ;
        try
        {
            // Channel connect start
            if (cacheChannel == null)
            {
                // The first call on a connection opens a shell channel; later calls reuse the one
                // cached on sshConnection, so the remote shell keeps its state between commands.
                channel = session.openChannel("shell") ;
                cacheChannel = channel;
            }
            else
            {
                channel = cacheChannel ;
            }
        }
        catch (JSchException e)
        {
            log.error(" session open channel execption:", e);
            // On failure the result is returned empty, with neither out nor err set.
            return result;
        }
        // The cache is written back even when the channel was already cached, so the connection
        // always holds the channel used here.
        sshConnection.setCacheChannel(cacheChannel);
        // Channel connect end
        // チャンネルのコマンドを設定します
        ChannelShell ssh = (ChannelShell)channel;
        // チャンネルからコマンドを実行し、チャンネルの出力ストリームを取得します。
        InputStream in = null;
        OutputStream os = null;
        try
        {
            // Requests a pseudo-terminal of type "dump" for the shell.
            ssh.setPtyType("dump") ;
            ssh.setPty(true);
            if (!ssh.isConnected())
            {
                // A channel that will be disconnected at the end gets timeout 0; a kept channel
                // gets 1*60*60*1000 ms, which is one hour.
                ssh.connect(isDisconnect ? 0 : 1 * 60 * 60 * 1000);
            }
            // send command
            os = channel.getOutputStream();
            os.write(command.getBytes());
            // With sendN false, the text is written without a trailing newline.
            if (sendN)
            {
                os.write("\n".getBytes());
            }
            os.flush();
            in = ssh.getInputStream();
        }
        catch (IOException e)
        {
            log.error(" channel get inputStream or errStream execption:", e);
            return result;
        }
        catch (JSchException e)
        {
            log.error(" channel connect execption:", e);
            return result;
        }

        // 1.会話状態の現在バッファ
        StringBuffer buf = new StringBuffer() ;
        // コマンドの結果文字を取得
        String resultStr = "";
        try
        {
            int count = 0;
            boolean end = false;
            while (true)
            {
                try
                {
                    // Each round sleeps before reading so the device has time to answer; an
                    // interrupt is only logged and the round goes on.
                    Thread.sleep(delay);
                }
                catch (Exception ee)
                {
                    log.error("Thread Sleep execption:", ee);
                }

                while (in.available() > 0)
                {
                    // Drains all currently available bytes in 1024-byte chunks, passing each chunk
                    // through Utils.replaceANSIStr before appending it.
                    int i = in.read(tmp, 0, 1024) ;
                    String temp = new String(tmp, 0, i);
                    temp = Utils.replaceANSIStr(temp);
                    buf.append(temp);
                    if (i < 0)
                    {
                        break;
                    }
                    // ping は一定回数後に Ctrl+C で中断
                    if (command.startsWith("ping") && count >= 8)
                    {
                        // count holds the number of finished rounds, so from the ninth round on
                        // the first chunk read for a ping sends Ctrl+C (char 3) plus a newline and
                        // marks the read as ended.
                        os.write(((char)3 + "\n" + "").getBytes());
                        os.flush();
                        end = true;
                        break;
                    }
                }
                // Counts polling rounds, including rounds in which nothing arrived.
                count++;
                // コマンドの結果文字を取得
                resultStr = buf.toString();
                // 終了の条件
                if (resultStr.trim().endsWith("#") || resultStr.trim().endsWith("$") || resultStr.trim().endsWith(">")
                        || resultStr.trim().contains("Next Entry  a  All") || resultStr.trim().contains("Next Entry a All")
                        || resultStr.trim().contains("--More-- or (q)uit (a)ll") || resultStr.trim().endsWith("Password:")
                        || resultStr.trim().endsWith("password:") || end)
                {
                    // Stops when the trimmed output ends in #, $ or >, shows one of the pager
                    // prompts, ends with a password prompt, or ping was interrupted; this test
                    // uses fixed characters rather than END_POMPT.
                    break;
                }
                // channel is closed
                if (ssh.isClosed())
                {
                    // A closed channel that still has unread bytes loops back to drain them; the
                    // round limit is not checked on that path.
                    if (in.available() > 0)
                    {
                        continue;
                    }
                    // errRes receives the channel's exit status converted to a string.
                    result.setErrRes(channel.getExitStatus() + "");
                    break;
                }
                // Example: with delay 50, a command that never shows a prompt is polled 34 times,
                // about 1.7 s of sleep, then Ctrl+C is sent and whatever arrived is returned.
                if (count < 34)
                {
                    continue;
                }
                end = true;
                os.write(((char)3 + "\n" + "").getBytes());
                os.flush();
                end = true;
                break;
            }
            // 出力があれば結果に設定し、プロンプトを更新
            if (buf.toString().length() > 0)
            {
                // Output is stored only when something was read; changeEndPompt then adjusts the
                // prompt character from the same text.
                result.setOutRes(resultStr);
                changeEndPompt(buf.toString());
            }
        }
        catch (IOException e)
        {
            log.error("channel read  execption:", e);
            return result;
        }
        finally
        {
            if (channel != null)
            {
                // With isDisconnect false, the channel and its streams stay open for the next
                // call; with true the channel is disconnected and both streams are closed.
                if (isDisconnect)
                {
                    channel.disconnect();
                    try
                    {
                        os.close();
                        in.close();
                    }
                    catch (IOException e)
                    {
                        log.error("close io exception:", e);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * sshコネクションからコマンドの送信
     * @param command String
     * @param isDisconnect boolean
     * @param sshConnection SshConnection
     * @param sendN boolean
     * @return SSHResInfo
     */
    public SSHResInfo sendTabCmd(String command, int delay, boolean isDisconnect, SshConnection sshConnection,
            boolean sendN)
    {
        // The floor here is 20 ms per round, and at most five rounds run, so a reply that never
        // matches returns after roughly 100 ms of sleep at the minimum delay.
        if (delay < 20)
        {
            delay = 20;
        }
        Session session = sshConnection.getSession();
        Channel cacheChannel = sshConnection.getCacheChannel();
        SSHResInfo result = new SSHResInfo();
        // Channel connect start
        // シェルバッファーを設定し始めます
        byte[] tmp = new byte[1024] ;
        Channel channel = null ;
        try
        {
            // Channel connect start
            if (cacheChannel == null)
            {
                // Uses the same cached shell channel as sendShellCmd, so both methods act on one
                // remote shell.
                channel = session.openChannel("shell") ;
                cacheChannel = channel;
            }
            else
            {
                channel = cacheChannel ;
            }
        }
        catch (JSchException e)
        {
            log.error(" session open channel execption:", e);
            return result;
        }
        sshConnection.setCacheChannel(cacheChannel);
        // チャンネルのコマンドを設定します
        ChannelShell ssh = (ChannelShell)channel;
        // チャンネルからコマンドを実行し、チャンネルの出力ストリームを取得します。
        InputStream in = null;
        OutputStream os = null;
        try
        {
            ssh.setPtyType("dump") ;
            ssh.setPty(true);
            if (!ssh.isConnected())
            {
                ssh.connect(isDisconnect ? 0 : 1 * 60 * 60 * 1000);
            }
            // send command
            os = channel.getOutputStream();
            os.write(command.getBytes());
            if (sendN)
            {
                os.write("\n".getBytes());
            }
            os.flush();
            in = ssh.getInputStream();
        }
        catch (IOException e)
        {
            log.error(" channel get inputStream or errStream execption:", e);
            return result;
        }
        catch (JSchException e)
        {
            log.error(" channel connect execption:", e);
            return result;
        }

        // 1.会話状態の現在バッファ
        StringBuffer buf = new StringBuffer() ;
        // コマンドの結果文字を取得
        String resultStr = "";
        try
        {
            int count = 0;
            while (true)
            {
                try
                {
                    Thread.sleep(delay);
                }
                catch (Exception ee)
                {
                    log.error("Thread Sleep execption:", ee);
                }

                while (in.available() > 0)
                {
                    int i = in.read(tmp, 0, 1024) ;
                    String temp = new String(tmp, 0, i);
                    // Unlike sendShellCmd, chunks are appended without ANSI stripping, and there
                    // is no ping handling.
                    buf.append(temp);
                    if (i < 0)
                    {
                        break;
                    }
                }
                count++;
                // コマンドの結果文字を取得
                resultStr = buf.toString();
                // A closed channel records its exit status and then falls through to store output
                // and stop, unless unread bytes remain.
                if (ssh.isClosed())
                {
                    if (in.available() > 0)
                    {
                        continue;
                    }
                    result.setErrRes(channel.getExitStatus() + "");
                }
                else if (!resultStr.trim().equals(command) && count < 5)
                {
                    // Polling goes on until the trimmed output equals the command text exactly or
                    // five rounds have passed; for example, a shell that echoes back exactly the
                    // sent text ends the wait after the first round.
                    continue;
                }
                // 出力があれば結果に設定し、プロンプトを更新
                if (buf.toString().length() > 0)
                {
                    result.setOutRes(resultStr);
                    changeEndPompt(buf.toString());
                }

                // Every path that does not continue ends here, after the single step that stores
                // output.
                break;
            }
        }
        catch (IOException e)
        {
            log.error("channel read  execption:", e);
            return result;
        }
        finally
        {
            if (channel != null)
            {
                if (isDisconnect)
                {
                    // Teardown follows the same isDisconnect rule as sendShellCmd.
                    channel.disconnect();
                    try
                    {
                        os.close();
                        in.close();
                    }
                    catch (IOException e)
                    {
                        log.error("close io exception:", e);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Keeps the current prompt when the trimmed output already ends with it; otherwise it switches
     * to '#' or '$' by the last character and stays unchanged for any other ending such as '>'.
     * Example: with '#' and output ending "user@h:~$", it becomes '$'.
     */
    private void changeEndPompt(String result)
    {
        result = result.toLowerCase().trim();
        if (result.endsWith((END_POMPT + "").toLowerCase()))
        {
            return;
        }
        if (result.endsWith("#"))
        {
            END_POMPT = '#';
        }
        else if (result.endsWith("$"))
        {
            END_POMPT = '$';
        }
    }
    
    /**
     * Only a connected session is disconnected, so calling this on an already closed session does
     * nothing.
     */
    public void closeCon(Session session)
    {
        if (session.isConnected())
        {
            session.disconnect();
        }
    }
    
    /**
     * Runs one command on a fresh exec channel and polls until the channel closes; unlike the
     * shell senders there is no round limit, so it waits for the command to finish.
     */
    public SSHResInfo sendCmd(String command, int delay, Session session)
    {
        // Same 50 ms minimum poll interval as sendShellCmd.
        if (delay < 50)
        {
            delay = 50;
        }
        SSHResInfo result = new SSHResInfo() ;
        // シェルバッファーを設定し始めます
        byte[] tmp = new byte[1024] ;
        // 2.会話状態のバッファー
        StringBuffer strBuffer = new StringBuffer() ;
        StringBuffer errResult = new StringBuffer() ;

        Channel channel = null ;
        try
        {
            channel = session.openChannel("exec") ;
        }
        catch (JSchException e)
        {
            log.error(" session open channel execption:", e);
            return result;
        }
        // チャンネルのコマンドを設定します
        ChannelExec ssh = (ChannelExec)channel;
        // チャンネルからコマンドを実行し、チャンネルの出力ストリームを取得します。
        InputStream stdStream = null;
        InputStream errStream = null;
        try
        {
            // Both streams are obtained before connect() starts the command.
            stdStream = ssh.getInputStream();
            errStream = ssh.getErrStream();
            ssh.setCommand(command) ;
            ssh.connect();
        }
        catch (IOException e)
        {
            log.error(" channel get inputStream or errStream execption:", e);
            return result;
        }
        catch (JSchException e)
        {
            log.error(" channel connect execption:", e);
            return result;
        }
        int i = 0;
        // コマンドの結果文字を取得
        try
        {
            while (true)
            {
                // Stderr is read one chunk at a time, and each successful read restarts the loop,
                // so stderr is drained before stdout is read in a round.
                if (errStream.available() > 0)
                {
                    i = errStream.read(tmp, 0, 1024) ;
                    if (i >= 0)
                    {
                        errResult.append(new String(tmp, 0, i)) ;
                        continue;
                    }
                }
                // Then all available stdout is drained into strBuffer.
                while (stdStream.available() > 0)
                {
                    i = stdStream.read(tmp, 0, 1024) ;
                    if (i < 0)
                    {
                        break;
                    }
                    strBuffer.append(new String(tmp, 0, i)) ;
                }
                // channel is closed
                if (ssh.isClosed())
                {
                    // The exit status and both buffers go into a new SSHResInfo; output read
                    // earlier in the same round is included.
                    int code = ssh.getExitStatus() ;
                    // 結果を作成
                    result = new SSHResInfo(code, strBuffer.toString(), errResult.toString()) ;
                    break;
                }
                try
                {
                    // Sleeps only while the channel is still open.
                    Thread.sleep(delay) ;
                }
                catch (Exception ee)
                {
                    log.error("Thread Sleep execption:", ee);
                }
            }
        }
        catch (IOException e)
        {
            log.error("channel read  execption:", e);
            return result;
        }
        finally
        {
            if (channel != null)
            {
                // The exec channel is disconnected whether the read ended normally or by
                // exception; the session itself stays open.
                channel.disconnect();
            }
        }
        return result;
    }
    
}
