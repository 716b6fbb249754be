/*
 * Removes SNMP credentials from the probe. removeElement deletes the cached entry for each
 * credential's device id from the shared SNMP credit map in CreditCache, and call reports the
 * outcome to the output provider through handleFailed or handleSuccess. Removal is keyed only by
 * device id, so the other fields of the incoming credential play no part.
 */
package com.drarano.dview8.probe.api.task.credit;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.base.cache.CreditCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveCreditApiTask extends ProbeApiTask<Credits, Void, Task> {
	private static final Logger log = LoggerFactory.getLogger(RemoveCreditApiTask.class);
	private ProbeOutputProvider outputProvider;
	
	@Override
	public Result<Void> call(){
		// removeElement returns success once its loop ends, so the failure branch runs only if
		// that result changes.
		Result<Void> rs = removeElement(this.inputTask, input);
		if(!rs.isSuccess()){
			log.error("Remove Credit Failed, -{}",rs.getMsg());
			this.outputProvider.handleFailed(rs.getCode(), rs.getMsg(), this.inputTask);
			return Utils.failed(rs,null);
		}
		
		// handleSuccess is called only after every removal in the request has been applied.
		this.outputProvider.handleSuccess(this.inputTask);
		
		return Utils.success(null);
	}
	
	
	
	private Result<Void> removeElement(Task task , Credits element){
		for(Credit credit:element.getCreditDomains()){
			// Null entries and entries without a device id are skipped rather than stopping the
			// loop.
			if(null != credit && credit.getDeviceId()!=null){
				CreditCache.getDeviceId2SnmpCreditMap().remove(credit.getDeviceId());
			}
		}
		
		return Utils.success(null);
	}
	
	

	public void setOutputProvider(final ProbeOutputProvider outputProvider) {
		this.outputProvider = outputProvider;
	}
	
}
