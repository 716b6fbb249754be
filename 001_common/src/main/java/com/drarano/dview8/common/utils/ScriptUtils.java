/*
 * Runs a shell script on a Spring thread pool, waits for it in ten-second polls, and reports the
 * outcome as text. callScript submits a ScriptThread, polls isFinish, then reads its exit value
 * and message. getScriptLog formats each outcome into the single "message" entry of the returned
 * map.
 */
package com.drarano.dview8.common.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ScriptUtils {

    private static final Logger log = LoggerFactory.getLogger(ScriptUtils.class);

    /**
     * Exceptions are caught and reported rather than thrown: a null executor, a timeout, a
     * non-zero exit or an exception (including interruption of the sleep) each yield a FAILED or
     * TIMEOUT message. For example, time=3 gives the thread a 30000 ms limit, while time=0 times
     * out at the first check unless the script has already finished.
     */
    public static Map<String,String> callScript(String script, Integer time, ThreadPoolTaskExecutor poolTaskExecutor, boolean needDetail){
        Map<String, String> result = new HashMap<>();
        try{
            if(poolTaskExecutor == null){
                result.put("message",getScriptLog("FAILED", script, "ThreadPoolTaskExecutor is empty", needDetail));
                return result;
            }
            //time以10秒为单位,为空时默认60秒
            int outTime = time==null ? 6 : time;
            //脚本超时时间为 outTime*10 秒
            ScriptThread scriptThread = new ScriptThread(script, outTime*10000L);
            poolTaskExecutor.submit(scriptThread);

            int count = 0;
            while(!scriptThread.isFinish()){
                // The timeout check comes before each sleep, so outTime*10 seconds pass
                // before it fires. The script thread is not stopped on timeout.
                if(++ count > outTime){
                    log.error("shell {} Script execution timed out,time = {}s", script,outTime*10);
                    result.put("message",getScriptLog("TIMEOUT", script, "Script execution timed out,time = " + outTime*10 + "s", needDetail));
                    return result;
                }
                // Because the wait sleeps in ten-second steps, success can be reported up to ten
                // seconds after the script actually ends.
                Thread.sleep(10000L);
            }

            // Only an exit value of 0 counts as success; otherwise ScriptThread's message becomes
            // the log text.
            if(scriptThread.getExitValue() != 0){
                log.error("shell {} Script execution failed,exitValue = {}", script, scriptThread.getExitValue());
                result.put("message",getScriptLog("FAILED", script, scriptThread.getMessage(), needDetail));
                return result;
            }

            result.put("message",getScriptLog("SUCCESS", script, scriptThread.getMessage(), needDetail));
            return result;
        }catch (Exception e){
            log.error("shell {} Script execution exception,exception = {}", script, e.getMessage());
            result.put("message",getScriptLog("FAILED", script, e.getMessage(), needDetail));
            return result;
        }
    }


    /**
     * Output looks like "Execution Result : SUCCESS\nCommand : <cmd>", with "\nLog : <text>"
     * appended when needDetail is true. A null logText is appended as "null".
     */
    private static String getScriptLog(String status,String cmd,String logText, boolean needDetail){
        StringBuffer str = new StringBuffer();
        str.append("Execution Result : ");
        str.append(status);
        str.append("\n");
        str.append("Command : ");
        str.append(cmd);
        if(needDetail){
            str.append("\n");
            str.append("Log : ");
            str.append(logText);
        }
        return str.toString();
    }

}
