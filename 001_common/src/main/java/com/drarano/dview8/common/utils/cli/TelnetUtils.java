/*
 * Connects to a device over telnet with the commons-net TelnetClient, logs in and sends commands,
 * reading replies byte by byte until a prompt, pager text or failure message appears. connect
 * waits for a login prompt and returns a TelnetConnection holding the client; login and sendCmd
 * then write through a new UTF-8 PrintStream on that client's output stream. Each instance keeps a
 * login prompt and an end prompt: the constructor sets them from the device type, and
 * changeEndPompt switches them from the text seen at connect time. read handles the login phase
 * and skips ANSI escape sequences; readUntil collects command output and can stop a running ping.
 */
package com.drarano.dview8.common.utils.cli;

import com.drarano.dview8.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * モクリュ名称：IO layer 共通 telnet仕様実現クラス。 モクリュ説明： telnet protocol（commons-net TelnetClient を採用）
 * 
 */
@Deprecated
public class TelnetUtils
{
    
    /**
     * ログ情報制御
     */
    private static final Logger log = LoggerFactory.getLogger(TelnetUtils.class);
    // 文字コード
    private static final String TRANSLATE_CODEC = "UTF-8";
    
    /**
     * '#' for devices and '$' for "Host"; passed as the pattern in login and sendCmd.
     */
    private char END_POMPT = '#';
    /**
     * Login prompt that connect waits for; "login:" for the "Host" type.
     */
    private String LOGIN_POMPT = "UserName:";
    /**
     * コンストラっクタ
     */
    public TelnetUtils()
    {

    }
    
    /**
     * コンストラっクタ
     * @param deviceType
     *            String
     */
    public TelnetUtils(String deviceType)
    {
        if ("Host".equals(deviceType))
        {
            END_POMPT = '$';
            LOGIN_POMPT = "login:";
        }
    }
    
    /**
     * モクリュ名称：ネットワークインタフェース起動 モクリュ説明：ネットワークインタフェース起動 関数を実現します。
     * 
     * @param host
     *            入力パラメータ：主机
     * @param port
     *            入力パラメータ：端口
     * @param isDisconnect
     *            入力パラメータ：断开连接
     * @return 返回结果：TelnetConnection
     */
    public TelnetConnection connect(String host, Integer port, boolean isDisconnect)
    {
        TelnetClient telnet = null ;
        // Terminal type is VT220 when the JVM runs on Windows, otherwise VT100.
        if (isOSWin())
        {
            telnet = new TelnetClient("VT220") ;
        }
        else
        {
            telnet = new TelnetClient("VT100") ;
        }
        TelnetConnection telnetConnect = new TelnetConnection();
        // The connect time is recorded before the connection attempt.
        telnetConnect.setConnectTime(System.currentTimeMillis());
        try
        {
            telnet.connect(host, port) ;
            // A 4000 ms read timeout for short-lived connections, 2*60*1000 = 120 s otherwise; a
            // timeout makes read throw, which is caught below.
            if (isDisconnect)
            {
                telnet.setSoTimeout(4000) ;
            }
            else
            {
                telnet.setSoTimeout(2 * 60 * 1000) ;
            }
            InputStream in = telnet.getInputStream() ;

            String loginOutput  = read(LOGIN_POMPT,telnet, in);
            if(!Utils.isEmpty(loginOutput))
            {
                // read turns each byte into one char, so encoding the text as ISO8859-1 gives back
                // the original bytes, which are then decoded as UTF-8; the two bytes of a UTF-8
                // "é" become one char again.
                telnetConnect.setRestInfo(new String(loginOutput.toString().getBytes("ISO8859-1"), TRANSLATE_CODEC));
                changeEndPompt(loginOutput.toString());
            }
        }
        catch (IOException e)
        {
            log.error("telnet connet exception:", e);
            // On failure a fresh TelnetConnection carries only the error message; the client is
            // still attached below.
            telnetConnect = new TelnetConnection() ;
            telnetConnect.setErrorInfo(e.getMessage()) ;
        }
        telnetConnect.setTelnetClient(telnet);
        return telnetConnect;
    }
    
    /**
     * Example: an instance built for "Host" waits for "login:", but if the banner ends with
     * "UserName:" it switches to '#' and "UserName:". Output that already ends with the current
     * login prompt changes nothing.
     */
    private void changeEndPompt(String result)
    {
        result = result.toLowerCase().trim();
        if (result.endsWith(LOGIN_POMPT.toLowerCase()))
        {
            return;
        }
        if (result.endsWith("UserName:".toLowerCase()))
        {
            END_POMPT = '#';
            LOGIN_POMPT = "UserName:";
        }
        else if (result.endsWith("login:".toLowerCase()))
        {
            END_POMPT = '$';
            LOGIN_POMPT = "login:";
        }
        return;
    }
    
    /**
     * モクリュ名称：操作ログイン モクリュ説明：操作ログイン 関数を実現します。
     * 
     * @param username
     *            ユーザ名
     * @param password
     *            パスワード
     * @param telnet
     *            telnet client
     * @return ログイン成否
     */
    public boolean login(String username, String password, TelnetClient telnet)
    {
        PrintStream telnetout = null ;
        try
        {
            telnetout = new PrintStream(telnet.getOutputStream(), false, TRANSLATE_CODEC);
        }
        catch (UnsupportedEncodingException e)
        {
            log.error("telnet login exception:", e);
            return false;
        }
        // The username is sent with "\n"; the password is later sent with "\r\n".
        write(username, telnetout) ;
        write("\n", telnetout);
        InputStream in = telnet.getInputStream();
        try
        {
            // read stops at any login:, username: or password: ending, not only "Password:", and
            // throws if the connection closes.
            read("Password:", telnet, in);
            write(password, telnetout);
            write("\r\n", telnetout);
            String rs = readUntil(END_POMPT + "", telnet, false);
            // Login counts as failed when the reply is empty, does not end in $, # or >, or
            // contains one of the failure texts; any exception also yields false.
            if (Utils.isEmpty(rs)
                    || !(rs.trim().endsWith("$") || rs.trim().endsWith("#") || rs.trim().endsWith(">"))
                    || (rs.contains("Login Failed") || rs.contains("Login incorrect") || rs.contains("Fail") || rs
                            .contains("Incorrect Login/Password")))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            log.error("Telnet login execption:", e);
            return false;
        }
    }
    
    public String sendCmd(String command, TelnetClient telnet)
    {
        String sb = "";
        PrintStream telnetout = null;
        try
        {
            telnetout = new PrintStream(telnet.getOutputStream(), false, TRANSLATE_CODEC) ;
        }
        catch (UnsupportedEncodingException e)
        {
            log.error("telnet sendCmd exception:", e);
            return sb;
        }
        write(command, telnetout);
        write("\n", telnetout);
        // For ping commands, readUntil stops after a fixed number of reply lines.
        boolean startPing = command.startsWith("ping");
        // Returns whatever readUntil collected; an empty string means nothing arrived or the
        // stream could not be built.
        sb = readUntil(END_POMPT + "", telnet, startPing);
        if (Utils.isEmpty(sb))
        {
            return sb;
        }
        return sb;
    }
    
    public void write(String s, PrintStream telnetout)
    {
        try
        {
            // The bytes come from the platform default charset, since the PrintStream's UTF-8
            // setting applies only to its print methods; errors are logged, not thrown.
            telnetout.write(s.getBytes());
            telnetout.flush();
        }
        catch (Exception e)
        {
            log.error("telnet write exception:", e);
        }
    }
    
    private String readUntil(String pattern, TelnetClient telnet, boolean startPing)
    {
        StringBuffer sb = new StringBuffer() ;
        String result = "";
        try
        {
            InputStream in = telnet.getInputStream();
            char ch = (char)in.read() ;
            int count = 0;
            do
            {
                if (ch == (char)-1)
                {
                    return sb.toString();
                }
                sb.append(ch);
                result = new String(sb.toString()) ;
                // ANSI reverse-video and reset codes become spaces, so highlighted pager text such
                // as "Next Entry  a  All" still matches.
                result = result.replace("\033[7m", " ");
                result = result.replace("\033[0m", " ");
                if (result.trim().endsWith("$") || result.trim().endsWith("#") || result.trim().endsWith(">")
                        || (result.trim().contains("Next Entry  a  All")))
                {
                    return result;
                }
                else if (result.endsWith("ms") && startPing)
                {
                    // Each time the text ends in "ms", one ping reply is counted; at the tenth,
                    // "q" and a newline are sent and the text is returned.
                    count++;
                    // ping は一定回数後に中断
                    if (count >= 10)
                    {
                        PrintStream telnetout = null;
                        try
                        {
                            telnetout = new PrintStream(telnet.getOutputStream(), false, TRANSLATE_CODEC);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            log.error("telnet sendCmd exception:", e);
                            return sb.toString();
                        }
                        write("q", telnetout);
                        write("\n", telnetout);
                        return sb.toString();
                    }
                }
                ch = (char)in.read();
                // Failure messages are checked after the next char is read, so the text returns as
                // soon as one appears.
                if (sb.toString().contains("Login incorrect") || sb.toString().contains("Login Failed")
                        || sb.toString().contains("Incorrect Login/Password"))
                {
                    return sb.toString();
                }
            }
            while (true);
        }
        catch (Exception e)
        {
            // A socket read timeout also lands here, and the partial text is returned.
            log.error("telnet read timeout!");
            return sb.toString();
        }
    }
    
    private static boolean isOSWin()
    {
        // Windows is detected when the lowercased os.name contains "windows".
        String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf("windows") >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * モクリュ名称：レスポンス読み出し モクリュ説明：レスポンス読み出し 関数を実現します。
     * 
     * @param pattern
     *            入力パラメータ：参数
     * @param telnet
     *            入力パラメータ：telnet client
     * @param telnetin
     *            入力パラメータ：参数
     * @return 返回结果：String
     */
    private String read(String pattern, TelnetClient telnet, InputStream telnetin) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        // lastChar is ':' for every pattern used here, so the login-prompt test only runs when a
        // colon arrives.
        char lastChar = pattern.charAt(pattern.length() - 1);
        char ch = (char)telnetin.read();
        boolean ansiControl = false;
        while (true)
        {
            if (ch == (char)-1)
            {
                throw new IOException("connection closed");
            }
            // 判定 ansi control
            if (ch == 0x1b)
            {
                // ESC starts an escape sequence: the following byte is read and dropped, then
                // chars are skipped up to and including the first letter or '"'. Example: ESC [ 0
                // m adds nothing to sb.
                ansiControl = true;
                int nextCode = telnetin.read();
                char nextChar = (char)nextCode;
            }
            
            if (ansiControl)
            {
                if ((('a' <= ch) && (ch <= 'z')) || (('A' <= ch) && (ch <= 'Z')) || (ch == '"'))
                {
                    ansiControl = false;
                }
            }
            else
            {
                sb.append(ch);
            }
            // 停止条件：ログインプロンプト
            if (ch == lastChar
                    && (sb.toString().trim().toLowerCase().endsWith("login:")
                            || sb.toString().trim().toLowerCase().endsWith("username:") || sb.toString().trim()
                            .toLowerCase().endsWith("password:")))
            {
                return sb.toString();
            }
            // Any $, # or > character ends the read as soon as it is appended.
            if ((ch == '$' || ch == '#' || ch == '>')
                    && (sb.toString().endsWith("$") || sb.toString().endsWith("#") || sb.toString().endsWith(">")))
            {
                return sb.toString();
            }
            // The failure and sudo texts are checked only when a space arrives.
            if (ch == ' ')
            {
                String sbTmp = sb.toString();
                if (sbTmp.indexOf("Login incorrect") != -1)
                {
                    return sb.toString();
                }
                if (sbTmp.indexOf("[sudo]") != -1)
                {
                    return sb.toString();
                }
            }
            ch = (char)telnetin.read();
        }
    }
}
