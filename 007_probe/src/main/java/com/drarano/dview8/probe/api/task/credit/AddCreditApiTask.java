/*
 * Adds SNMP credentials to the probe. Each credential with a device id is put into the shared SNMP
 * credit map of CreditCache, and any snmpv3 credential makes the trap collector add SNMPv3
 * security. call checks the input, runs addElement, which delegates to add2Probe, and then reports
 * the outcome to the output provider. A null input or null credential list fails with
 * INVALID_VALUE and never reaches the output provider.
 */
package com.drarano.dview8.probe.api.task.credit;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.service.trap.ProbeTrapCollectorProviderPro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddCreditApiTask extends ProbeApiTask<Credits, Void, Task> {
	private static final Logger log = LoggerFactory.getLogger(AddCreditApiTask.class);
	private ProbeOutputProvider outputProvider;
	private ProbeTrapCollectorProviderPro trapCollector;
	@Override
	public Result<Void> call(){
		if(null != input && null != input.getCreditDomains()){
			Result<Void> rs = addElement(this.inputTask, input);
			// Exactly one of handleFailed or handleSuccess runs for each non-null request, and the
			// failure result is also returned to the caller wrapped.
			if(!rs.isSuccess()){
				log.error("Add Credit Failed, -{}",rs.getMsg());
				this.outputProvider.handleFailed(rs.getCode(), rs.getMsg(), this.inputTask);
				return Utils.failed(rs,null);
			}
			this.outputProvider.handleSuccess(this.inputTask);
			
		}else{
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
		}
		return Utils.success(null);
	}
	
	
	private Result<Void> addElement(Task task , Credits element){
		
		Result<Void> rsDataStore = add2Probe(task , element);
		if(!rsDataStore.isSuccess()){
			return Utils.failed(rsDataStore, null);
		}
		
		return Utils.success(null);
		
		
	}
	
	/**
	 * Returns success once the loop completes. A trap collector exception is only logged, so
	 * credentials already cached in this call stay in place.
	 */
	private Result<Void> add2Probe(Task task , Credits attr){
		boolean isV3Credit=false;
		for(Credit credit:attr.getCreditDomains()){
			// A credential without a device id is not cached but still counts in the snmpv3 check
			// below.
			if(credit.getDeviceId()!=null)
				CreditCache.getDeviceId2SnmpCreditMap().put(credit.getDeviceId(), credit);

			String authenticationType=credit.getAuthenticationType();
			// The match is exact and case-sensitive, so only the lowercase string "snmpv3" sets
			// the flag.
			if("snmpv3".equals(authenticationType)){
				isV3Credit=true;
			}
		}

		// Because of the flag, addSnmpV3Security runs at most once per call, however many v3
		// credentials arrive.
		if(isV3Credit){
			try {
				this.trapCollector.addSnmpV3Security();
			} catch (Exception e) {
				log.error("trapCollector Exception! -{} -{}",Utils.getErrorMsg(e),Utils.getLineInfo());
			}
		}
		
		return Utils.success(null);
	}
	
	
	
	
	

	public void setOutputProvider(final ProbeOutputProvider outputProvider) {
		this.outputProvider = outputProvider;
	}


	public void setTrapCollector(final ProbeTrapCollectorProviderPro trapCollector) {
		this.trapCollector = trapCollector;
	}
	
	
	
	
	
}
