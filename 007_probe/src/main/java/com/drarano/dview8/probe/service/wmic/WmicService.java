/*
 * Runs a WQL query against a remote Windows host and returns its rows as column-to-value maps. On
 * Linux, executeWmicCmd builds a wmic command line with shell-quoted arguments. execute then runs
 * it through /bin/sh with a 10 second limit, and conversionData4Linux parses the delimited text
 * output. On any other OS, it opens a WMIConnection and runs the query through it with the given
 * namespace or the default one. The class holds no state, so calls are independent of each other.
 */
package com.drarano.dview8.probe.service.wmic;

import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WmicService{

	private static final Logger log = LoggerFactory.getLogger(WmicService.class);
	private static final String DEFAULT_NAMESPACE = "ROOT\\CIMV2";

	/**
	 * Checks the os.name property on every call; only a name containing Linux takes the
	 * command-line path.
	 */
	public static List<Map<String,String>> executeWmicCmd(final String ip, final String userName, final String password,String domain,final String inputCmd, final String nameSpace) throws Exception {
		String realCmd = null;
		List<Map<String,String>> rsList = new ArrayList<Map<String,String>>();
		final String osName = System.getProperty("os.name");
		WMIConnection winComConnection = null;
		if(osName.contains("Linux")){
			final String path = "/usr/local/dview8/libs/wmic_ubuntu_x64";
			File file = new File(path);
			// When a domain is present, it is put in front of the user as domain/user.
			final String login = Utils.isEmpty(domain) ? userName : domain+"/"+userName;
			final String nsArg = Utils.isEmpty(nameSpace) ? "" : " --namespace="+shellQuote(nameSpace);
			// Uses the binary under the dview8 libs directory if it exists, and otherwise the one
			// in the probe's own directory, whose existence is not checked.
			if(file.exists()){
				// The '^&^' delimiter must match the split in conversionData4Linux. User and
				// password go as a single quoted "[domain/]user%password" argument.
				realCmd = path+" --delimiter='^&^'"+nsArg+" -U "+shellQuote(login+"%"+password)+" //"+shellQuote(ip)+" "+shellQuote(inputCmd);
			}else{
				realCmd = "/usr/local/dview8_probe/probeLibs/wmic_ubuntu_x64 --delimiter='^&^'"+nsArg+" -U "+shellQuote(login+"%"+password)+" //"+shellQuote(ip)+" "+shellQuote(inputCmd);
			}
		}else{
			boolean isWQL = true;
			if(isWQL){
				realCmd = inputCmd;
			}
			if(domain==null){
				domain = "";
			}
			winComConnection = new WMIConnection(ip, domain,userName, password);
		}
		// Only the non-Linux path sets a connection, so the else branch here always runs the shell
		// command.
		if(winComConnection != null){
			rsList = winComConnection.execute(realCmd, Utils.isEmpty(nameSpace) ? DEFAULT_NAMESPACE : nameSpace);
		}else{
			rsList = execute(realCmd,osName,winComConnection);
		}
		return rsList;
	}

	// Wraps a value in single quotes so /bin/sh passes it on as one literal argument.
	private static String shellQuote(String value){
		// Closes, escapes and reopens the quoting around each embedded quote, so it's becomes
		// 'it'\''s'.
		return "'"+String.valueOf(value).replace("'", "'\\''")+"'";
	}

	private static List<Map<String,String>> execute(String inputCmd,String osName,WMIConnection wmiComConnection) throws Exception {
		List<Map<String,String>> rsList = new ArrayList<Map<String,String>>();
		String msg = "";
		if(osName.contains("Linux")){
			final List<String> cmdString = new ArrayList<String>();
			cmdString.add("/bin/sh");
			cmdString.add("-c");
			cmdString.add(inputCmd);
			Scanner input = null;
			Process process = null;
			// The output goes to a file, so a long one cannot fill the pipe and keep wmic from exiting.
			final File output = File.createTempFile("wmic", ".out");
			try {
				process = new ProcessBuilder(cmdString).redirectOutput(output).start();
				// Waits at most 10 seconds (on timeout the process is killed and an exception is
				// thrown), then reads the output. The process is destroyed in finally either way.
				if(!process.waitFor(10, TimeUnit.SECONDS)){ // 显式等待
					process.destroyForcibly();
					throw new TimeoutException("wmic did not exit within 10 seconds");
				}

				input = new Scanner(output);
				while(input.hasNextLine()){
					// Appends each line with a newline so that conversionData4Linux can split the
					// text again.
					msg = msg += input.nextLine()+"\n";
				}
			} finally {
				if (input!= null) {
					input.close();
				}
				if (process != null) {
					process.destroy();
				}
				output.delete();
			}
			rsList = conversionData4Linux(rsList,msg);
		}else{
			rsList = wmiComConnection.execute(inputCmd,DEFAULT_NAMESPACE);
		}
		return rsList;
	}

	private static List<Map<String,String>> conversionData4Linux(List<Map<String,String>> rsList,String msg){

		log.info("msg ---- {}", msg);

		String[] wmiResult = msg.split("\n");
		if(wmiResult.length<3){
			return rsList;
		}

		final String wmiResultTitle = wmiResult[1];
		final String[] wmiResultTitleVar = wmiResultTitle.split("\\^&\\^");
		Map<String,String> wmiKey2Value = null;

		for(int i=2;i<wmiResult.length;i++){
			final String wmiResultValue = wmiResult[i];
			// Stops parsing at a login error line, keeping only the rows read before it.
			if (!Utils.isEmpty(wmiResultValue) && wmiResultValue.contains("ERROR: Login to remote object")) {
				break;
			}
			final String[] wmiResultValueVar = wmiResultValue.split("\\^&\\^",-1);
			if(wmiResultTitleVar !=null && wmiResultTitleVar.length>0){
				final int wmiResultLength = wmiResultTitleVar.length;
				wmiKey2Value = Maps.newHashMap();
				for(int j=0;j<wmiResultLength;j++){
					final String key = wmiResultTitleVar[j];
					// A row shorter than the header gets empty strings for its missing columns;
					// any extra values are dropped.
					String value = j < wmiResultValueVar.length ? wmiResultValueVar[j] : "";
					if ("(null)".equals(value)) {
						value = "";
					}
					if(wmiResultValueVar.length>0){
						wmiKey2Value.put(key, value);
					}
				}
				rsList.add(wmiKey2Value);
			}
		}

		return rsList;
	}

	/**
	 * Parses a sample login-failure output whose third line holds the login error, so the list
	 * stays empty. It then runs a live query with a null domain and a null namespace.
	 */
	public static void main(String[] args) throws Exception{

		String wql = "SELECT * FROM Win32_NetworkAdapter";

		List<Map<String,String>> rsList = new ArrayList<Map<String,String>>();
		String msg = "[librpc/rpc/dcerpc_connect.c:329:dcerpc_pipe_connect_ncacn_ip_tcp_recv()] failed NT status (c0000236) in dcerpc_pipe_connect_ncacn_ip_tcp_recv\n"
				+ "[librpc/rpc/dcerpc_connect.c:790:dcerpc_pipe_connect_b_recv()] failed NT status (c0000236) in dcerpc_pipe_connect_b_recv\n"
				+ "[wmi/wmic.c:196:main()] ERROR: Login to remote object.";
		rsList = conversionData4Linux(rsList,msg);
		if(Utils.isEmpty(rsList)){
			log.info("rs--{}", rsList);
		}else{
			log.info("rs--{}", rsList);
		}

		 executeWmicCmd("172.18.192.49", "jdoe", "<password>",null,wql,null);

	}

}
