package com.drarano.dview8.coreserver.service.device;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 * The implementation wraps the task in a job and submits it to a thread pool, so callers return
 * before the job runs. North jobs take the device list from the caller; south jobs take only the
 * task.
 */
public interface CoreServerDeviceService {
	
	/**
	 * The method is used to create a thread belonging to add remove device North job 
	 * of core server, which is to coordinate with north server module
	 * @param deviceIds
	 */
	public void addRemoveDeviceNorthJob(List<String> deviceIds, Task task);
	
	/**
	 * The method is used to create a thread belonging to add managed device North job 
	 * of core server, which is to coordinate with north server module
	 * @param devices
	 */
	public void addManagedDeviceNorthJob(List<BasicDevice> devices, Task task);
	
	/**
	 * The method is used to create a thread belonging to add managed device South job 
	 * of core server, which is to coordinate with data server module
	 * @param task
	 */
	public void addManagedDeviceSouthJob(Task task);
	
	/**
	 * The method is used to create a thread belonging to remove managed device North job 
	 * of core server, which is to coordinate with north server module
	 * @param devices
	 */
	public void removeManagedDeviceNorthJob(List<BasicDevice> devices, Task task);
	
	/**
	 * The method is used to create a thread belonging to remove managed device South job 
	 * of core server, which is to coordinate with data server module
	 * @param task
	 */
	public void removeManagedDeviceSouthJob(Task task);
	
}
