/*
 * Measures SNMP reachability of one device over a configured number of rounds, reporting per round
 * whether it could read only, read and write, or neither. Each round GETs sysName and then SETs
 * the value just read back, timing both calls; results are "N" with "*", "R" with the read time in
 * ms, or "RW" with the summed time. A single Snmp4jProvider listener is opened before the loop and
 * closed in the finally block. The caller's credential object is modified in place to zero
 * retries, a 5-unit timeout and test mode, so those settings remain after the call.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.SnmpResult;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpPing {
	private static final Logger log = LoggerFactory.getLogger(SnmpPing.class);

	public PingResult ping(MaintenanceTool command) {
		PingResult pingResult = new PingResult();
		// send snmp
		Snmp4jProvider snmp4jProvider = new Snmp4jProvider();

		try {
			// Add snmplisten
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			snmp4jProvider.setTagId("SnmpPing_" + command.getIp().replace(".", "") + sdf.format(new Date()));
			snmp4jProvider.setSnmpListen();

			List<SnmpResult> snmpList = new ArrayList<>();
			// The list is attached before the loop, so rounds finished before an IOException are
			// still returned.
			pingResult.setSnmpResult(snmpList);

			int times = command.getPingTimes();
			String sysName = null;
			int count = 0;
			String sysNameOid = "1.3.6.1.2.1.1.5.0";

			// 不重试，超时5s
			command.getCredit().setRetry(0);
			command.getCredit().setTimeout(5);
			command.getCredit().setIsTest(true);
			// A ping count of zero or less runs no rounds and returns an empty result list.
			while (count < times) {
				SnmpResult snmpResult = new SnmpResult();
				/*	 *********************************	 *	 * 1.Test READ	 *	 ***********************************/
				// System name
				Long readStart = System.currentTimeMillis();
				SnmpReturn sysNameRead = snmp4jProvider.snmpGet(command.getIp(), sysNameOid, command.getCredit(), null);
				Long readEnd = System.currentTimeMillis();

				// A failed read ends the round without trying the write.
				if (!isSnmpValueVaild(sysNameRead)) {
					snmpResult.setPingType("N");
					snmpResult.setResult("*");
					snmpList.add(snmpResult);
					count = count + 1;
					continue;
				}
				sysName = getSnmpReturnValue(sysNameRead);
				/*	 *********************************	 *	 * 2.Test WRITE	 *	 ***********************************/
				// write back the value just read
				Long writeStart = System.currentTimeMillis();
				// Writing back the value just read tests write access without changing the stored
				// name.
				SnmpReturn detectWrite = snmp4jProvider.snmpSet(command.getIp(), sysNameOid, "DisplayString", sysName, command.getCredit());
				Long writeEnd = System.currentTimeMillis();
				if (!isSnmpValueVaild(detectWrite)) {
					// Read Result
					snmpResult.setPingType("R");
					String result = Long.toString(readEnd - readStart);
					// A read that took 0 ms is reported as 1.
					snmpResult.setResult("0".equals(result) ? "1" : result);

					snmpList.add(snmpResult);
					count = count + 1;
					continue;
				}
				// Read&Write Result
				snmpResult.setPingType("RW");
				// Read and write durations are added, e.g. 12 ms read and 8 ms write give "20".
				snmpResult.setResult(Long.toString(writeEnd - writeStart + readEnd - readStart));
				snmpList.add(snmpResult);

				count = count + 1;
			}

			// report at least 1 ms for successful pings
			for (SnmpResult snmpResult : pingResult.getSnmpResult()) {
				if (!Utils.isEmpty(snmpResult.getResult()) && !"*".equals(snmpResult.getResult())
						&& Long.parseLong(snmpResult.getResult()) == 0L) {
					snmpResult.setResult("1");
				}
			}

		} catch (IOException e) {
			log.error("executeSnmpPing snmp listen meet exception. -{}", Utils.getErrorMsg(e));
		} finally {
			try {
				snmp4jProvider.closeSnmpListen();
			} catch (IOException e) {
				log.error("executeSnmpPing meet exception. -{}", Utils.getErrorMsg(e));
			}
		}
		log.info("[SNMPPing] IP:{}\nMaintenanceTool:{}\nResult:{}", command.getIp(), Utils.obj2JsonStr(command), Utils.obj2JsonStr(pingResult));
		return pingResult;
	}

	private String getSnmpReturnValue(SnmpReturn snmpReturn) {
		// Returns the value of the first binding, or null when there is no first binding.
		if (snmpReturn == null || Utils.isEmpty(snmpReturn.getResultObject()) || snmpReturn.getResultObject().get(0) == null) {
			return null;
		}
		return snmpReturn.getResultObject().get(0).getValueStr();
	}

	/**
	 * A reply counts as valid only if it has at least one binding and no binding's value equals,
	 * ignoring case, noSuchObject, Exception, Error or the text "null".
	 */
	private boolean isSnmpValueVaild(SnmpReturn value) {
		boolean vaild = false;
		if (value != null && !Utils.isEmpty(value.getResultObject())) {
			vaild = true;
			for (VariableBind vb : value.getResultObject()) {
				if ("noSuchObject".equalsIgnoreCase(vb.getValueStr()) || "Exception".equalsIgnoreCase(vb.getValueStr()) || "Error".equalsIgnoreCase(vb.getValueStr())
						|| "NOSUCHOBJECT".equalsIgnoreCase(vb.getValueStr()) || "null".equalsIgnoreCase(vb.getValueStr())) {
					return false;
				}
			}
		}
		return vaild;
	}

}
