/*
 * Drives an interactive telnet session. The constructor connects with VT100 terminal, echo and
 * suppress-go-ahead option handlers, then starts a reader thread that appends every received chunk
 * to the shared results list. Callers write input through sendCommd, which turns marker strings
 * into raw keys, backspace runs or per-character Tab input. They read output through getResult,
 * which waits until the list stops growing and then drains it. waitForResult and waitForString run
 * polling loops on top of that pair.
 */
package com.drarano.dview8.common.utils.cli;

import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetNotificationHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelnetUtilsPro implements Runnable, TelnetNotificationHandler {
	private static final Logger log = LoggerFactory.getLogger(TelnetUtilsPro.class);
    private TelnetClient tc = null;
    private long connectTime = 0L;
    /**
     * The reader thread writes this list while callers copy and clear it, so a copy-on-write list
     * is used for concurrent access.
     */
    private volatile List<String> results = Lists.newCopyOnWriteArrayList();

    public TelnetUtilsPro() {}
    
    /**
     * The connection is made before the reader starts, so run sees a connected client. The
     * no-argument constructor leaves tc null, and only disconnect checks for that.
     */
    public TelnetUtilsPro(String remoteip, int remoteport) throws Exception
    {        
    	tc = new TelnetClient();
        
    	TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100",
                false, false, true, false);
        EchoOptionHandler echoopt = new EchoOptionHandler(true, false, true,
                false);
        SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true,
                true, true);
        
        tc.addOptionHandler(ttopt);
        tc.addOptionHandler(echoopt);
        tc.addOptionHandler(gaopt);
        tc.setConnectTimeout(5000);
        tc.connect(remoteip, remoteport);
        
        Thread reader = new Thread(this);
        tc.registerNotifHandler(this);
        reader.start();
    }
    
    
    public void disconnect() 
    {
    	results.clear();
    	if(tc == null)
    		return;
        try {
			tc.disconnect();
		} catch (Exception e) {
			log.error("Exception while closing telnet:", e);
		}
    }
    
    public boolean isconnected()
    {
    	return tc.isConnected();
    }
    
    @Override
    public void run() 
    {
        
    	InputStream instr = tc.getInputStream();
    	if(instr == null) return;

    	try 
        {
            byte[] buff = new byte[1024];
            int ret_read = 0;

            // Loops until read returns -1 at end of stream. Each chunk of up to 1024 bytes is
            // decoded with the platform charset and stored as one entry.
            do 
            {
                ret_read = instr.read(buff);
                if (ret_read > 0) 
                {
                	results.add(new String(buff, 0, ret_read));
                	if(LogPrintUtils.LogCliTelnet){
                		log.info("[Telnet.ResultThread] <[ {} ]>", new String(buff, 0, ret_read));
                	}
                }
            } while (ret_read >= 0);

        } catch (IOException e) {
        	log.error("Exception while reading socket:", e);
        }
        
    }
    
    /**
     * Returns only once output has settled. It samples the list size every 200 ms, and when two
     * samples match it waits another 200 ms, then moves everything into the result and clears the
     * list. So a call takes at least 400 ms, returns an empty list if nothing arrived, and keeps
     * waiting while output keeps streaming.
     */
    public List<String> getResult()
    {
    	List<String> output = Lists.newArrayList();    	
    	int last = results.size();
    	while(true){
    		try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}    	
	    	if(last == results.size()){
	    		try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		output.addAll(results);
	    		results.clear();
		    	return output;
	    	}else {
	    		last = results.size();
	    	}
    	}
    }
 
	@Override
	public void receivedNegotiation(int negotiation_code, int option_code) 
	{
		return;	
	}
    
	public void sendCommd(String command) throws Exception
	{
		OutputStream outstr = tc.getOutputStream();
		if(outstr == null)
		{
			throw new Exception("Telnet write failed");
		}
		
		// "n" followed by Ω sends just "n" with no newline. "sh\t" goes character by character
		// through writeTabCommand. A lone "\t" is sent without a newline. "\b\bshow" first erases
		// the line, clears the erase echo, then sends "show" and a newline.
		boolean sendN = true;
        if("n\u03A9".equals(command)){
        	command  = "n";
        	sendN = false;
        }else if("a\u03A9".equals(command)) {
        	command = "a";
        	sendN = false;
        }else if(command.endsWith("\t") && !"\t".equals(command)) {
        	writeTabCommand(outstr, command, false);
        	return;
        } else if("\t".equals(command)) {
        	sendN = false;
        } else if(command.startsWith("\b") && !command.endsWith("\t")) {
        	sendN = true;
        	writeDelCommand(outstr, true, sendN);
        	command = command.replaceAll("\b", "");
        	results.clear();
        }
		writeCommand(outstr, command, sendN);
	}

	
	/**
	 * 	主要为了解决命令输入Tab补齐的问题
	 * 	将整个命令分为单个字符逐个发送出去，从而可以单独捕捉每个字符的补齐回显
	 * @param outstr
	 * @param command
	 */
	private void writeTabCommand(OutputStream outstr, String command, boolean sendN) {
		int delay = 50;
		// A leading backspace run erases the current line without a newline, and the pause before
		// the last key grows to 80 ms.
		if(command.startsWith("\b")) {
			delay = 80;
			writeDelCommand(outstr, false, sendN);
			command = command.replaceAll("\b", "");
		}
		char chars[] = command.toCharArray();
		// Results are cleared before every character. Before the last one, when there are several,
		// the method waits delay ms and clears again, so callers afterwards read mostly the echo
		// of the final key, such as the completion produced by Tab.
		for(int i=0; i < chars.length; i++){
			results.clear();
			if(i == chars.length-1 && chars.length > 1) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					log.error("Exception to writeTabCommand", e);
				}
				results.clear();
			}
			String charCommand = String.valueOf(chars[i]);
			writeCommand(outstr, charCommand, sendN);
		}
	}

	
	private void writeDelCommand(OutputStream outstr, boolean delay, boolean sendN) {
		StringBuilder delStr = new StringBuilder();
		// Fifty backspaces erase up to that many characters held by the remote line editor.
		for(int i=0;i<50;i++) {
			delStr.append("\b");
		}
		writeCommand(outstr, delStr.toString(), sendN);
		if(delay){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				
				log.error("Exception to write del command:", e);
			}
		}
	}

	/**
	 * Every write is followed by a 20 ms pause that paces keystrokes, and I/O errors are logged
	 * rather than thrown.
	 */
	private void writeCommand(OutputStream outstr, String command, boolean sendN) {
		byte[] buff = command.getBytes();
		int ret_read = 0;
		
		try {
			ret_read = buff.length;
			String line = new String(buff, 0, ret_read);
			// "^X" sends the control character Ctrl+X
			if(line.matches("^\\^[A-Z^]\\r?\\n?$")){
				// For "^C", 'C' is 67, so 67 - 65 + 1 = 3 is sent, while "^^" sends a literal
				// caret. A newline always follows.
				byte toSend = buff[1];
				if(toSend == '^'){
					outstr.write(toSend);
				}else {
					outstr.write(toSend - 65+1);
				}
				outstr.write("\n".getBytes());
				outstr.flush();
			}else {	
				try {
					outstr.write(buff, 0, ret_read);
					if(sendN){
						outstr.write("\n".getBytes());
					}
					outstr.flush();
				} catch (IOException e) {

				}
			}
			Thread.sleep(20);
		} catch (IOException e) {
			log.error("Exception while reading keyboard:", e);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
  	
	/**
	 * Sends once, then repeats getResult with 200 ms pauses until some output arrives, with no
	 * time limit.
	 */
	public List<String> waitForResult(String command) throws Exception
	{
		this.sendCommd(command);
		List<String> rs = Lists.newArrayList();
		while(true){
			rs = getResult();
			if(!Utils.isEmpty(rs)){
				break;
			}
			Thread.sleep(200);
		}
		return rs;
	}
  	
	/**
	 * 
	* @Title: waitForString 
	* @Description: 多个匹配终止字符串
	* @param ends 
	* @param timeout 
	* @param result
	* @return
	* @throws Exception
	 */
	public boolean waitForString(final List<String> ends, final long timeout, List<String> result) throws Exception
	{
		// When the caller passes null, the output goes into a local list and only the boolean
		// reaches the caller.
		if(result == null) result = Lists.newArrayList();
		long starttime = System.currentTimeMillis();
		String readResult = "";
		boolean flag = false;
		// Each pass spends at least 400 ms inside getResult, so the timeout is checked only
		// between passes and can be exceeded by one pass.
		while((!flag) && (System.currentTimeMillis() - starttime < timeout) ){
			result.addAll(this.getResult());
			readResult = String.join("", result);
			for(String end: ends){
				// The joined output is trimmed and lower-cased, so terminators must be lower case.
				// For ends ["#"] and output "Router# ", the check sees "router#" and succeeds.
				if(readResult.trim().toLowerCase().endsWith(end)){
					flag = true;
					break;
				}
			}
		}
		if(LogPrintUtils.LogCliTelnet || LogPrintUtils.LogScript) log.info("[Telnet] matching \"{}\" {}.result:\n <[ {} ]>", ends, (flag)? "successfully":"failed", readResult);
		return flag;
	}
  	

	public void setConnectTime(final long connectTime) {
		this.connectTime = connectTime;
	}

	public long getConnectTime() {
		return connectTime;
	}
	
}
