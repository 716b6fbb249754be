/*
 * Caches account credentials for CLI access (Telnet or SSH) and WMI access in the shared
 * CreditCache maps, keyed by device id. It then asks ImmediatelyMonitorService to refresh those
 * devices at once, with one call per protocol group. Entries missing a field are logged and
 * skipped, and the task returns success without using an output provider.
 */
package com.drarano.dview8.probe.api.task.credit;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAccountCreditApiTask extends ProbeApiTask<List<AccountCreditEx>, Void, Task> {
	private static final Logger log = LoggerFactory.getLogger(AddAccountCreditApiTask.class);

	
	
	private ImmediatelyMonitorService immediatelyMonitorService;
	
	
	@Override
	public Result<Void> call() throws Exception {
		// An empty input returns success at once, so nothing is cached or refreshed.
		if(Utils.isEmpty(input)){
			return Utils.success(null);
		}
		
		List<String> cliDeviceIds=new ArrayList<>();
		List<String> wmiDeviceIds=new ArrayList<>();
		for(AccountCreditEx credit : input){
			// All four fields are required, so a partial entry is neither cached nor refreshed.
			if(credit.getDeviceId()==null||credit.getType()==null
					||credit.getUserName()==null||credit.getPassword()==null){
				log.error("AccountCreditEx input is null. -{}",credit);
				continue;
			}
			
			// Types match case-insensitively, so "ssh" counts as CLI. A later entry for a device
			// id already cached overwrites it, and any other type is ignored.
			if("Telnet".equalsIgnoreCase(credit.getType())||"SSH".equalsIgnoreCase(credit.getType())){
				cliDeviceIds.add(credit.getDeviceId());
				CreditCache.getDeviceId2CliCreditMap().put(credit.getDeviceId(), credit);
			}
			if("WMI".equalsIgnoreCase(credit.getType())){
				wmiDeviceIds.add(credit.getDeviceId());
				CreditCache.getDeviceId2WmicCreditMap().put(credit.getDeviceId(), credit);
			}
		}
		
		// WMI devices are refreshed before CLI ones, and each group is sent only when it holds at
		// least one id.
		if(!Utils.isEmpty(wmiDeviceIds)){
			this.immediatelyMonitorService.immediatelyRefreshByWmiOrCli(wmiDeviceIds, "WMI", null);
		}
		
		if(!Utils.isEmpty(cliDeviceIds)){
			this.immediatelyMonitorService.immediatelyRefreshByWmiOrCli(cliDeviceIds, "CLI", null);
		}
		
		return Utils.success(null);
	}

	public void setImmediatelyMonitorService(final ImmediatelyMonitorService immediatelyMonitorService) {
		this.immediatelyMonitorService = immediatelyMonitorService;
	}
	
}
