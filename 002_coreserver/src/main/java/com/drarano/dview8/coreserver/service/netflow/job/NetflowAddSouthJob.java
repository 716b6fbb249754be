/*
 * Parses a batch of received NetFlow UDP packets on a worker thread and adds their flows to a
 * shared in-memory statistics map. handle first builds in-memory lookup maps from the batch's
 * probe ids and device ids using the network and device stores. It then decodes each packet's hex
 * payload. Version 5 flows are matched to known devices by router IP, refresh the matching
 * interface records and are summed per flow key in the cache. postHandle then writes the outcome
 * back to the task table and, on failure, to the failure-task store. The service sets all stores
 * through the setters before the job runs.
 */
package com.drarano.dview8.coreserver.service.netflow.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.netflow.Netflow;
import com.drarano.dview8.common.model.netflow.NetflowInterface;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.netflow.V5Packet;
import com.drarano.dview8.common.model.netflow.V9Packet;
import com.drarano.dview8.common.model.sflow.UdpPacket;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.NetflowUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.sflow.impl.LengthPks;
import com.drarano.dview8.database.repository.netflow.NetflowInterfacePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * recv netflow报文解析仟务类
 */
public class NetflowAddSouthJob extends CoreServerJob<UdpPackets, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(NetflowAddSouthJob.class);
	/**
	 * This value is used only as the upper bound for the version field read from a packet's first
	 * two bytes. Versions above it, or below 1, are dropped.
	 */
	private static final int maxFlowCount = 10;
    
	/**
	 * These fields are filled by the submitting service, not by injection. handle and postHandle
	 * use them without null checks.
	 */
	private NetworkDBService networkDBService;
	private DeviceDBService deviceDBService;
	private NetflowInterfacePersistence netflowInterfacePersistence;
	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;
	private CoreServerCacheService coreServerCacheService;
	
	@Override
	public Boolean handle() {
		UdpPackets udpPackets = getJobContent();
		// Interface receive times are taken from each packet's own getReceiveUdpTime, not from
		// this batch timestamp.
		long rcvTime = udpPackets.getTimeStamp();
		List<UdpPacket> packets = udpPackets.getUdpPacketList();
        
		//远程端设备IP和id映射
		Map<String,String> deviceIpToIdMap = new HashMap<String,String>();
		//设备id和device的map
		Map<String,Device> deviceidDeviceMap = new HashMap<String,Device>();
		//采集器和网络的map
		Map<String,List<String>> pIdToNetIdListMap = new HashMap<String,List<String>>();
		//采集器与IP的map
		Map<String,Set<String>> pIdToIpMap = new HashMap<String,Set<String>>();
		//id和网络Id的map
		Map<String,String> idToNwIdMap = new HashMap<String,String>();
		//计算map数量
		buildDeviceMaps(packets,deviceIpToIdMap,deviceidDeviceMap,pIdToNetIdListMap,idToNwIdMap,pIdToIpMap);
		
		//循环每组netflow包，以便计算流的其它信息
		Iterator<UdpPacket> packIter = packets.iterator();
        while (packIter.hasNext()) {
            UdpPacket curData = packIter.next();
            // Each packet's exceptions are caught and logged inside handleSinglenetflowPackage, so
            // one bad packet does not stop the rest of the batch.
            handleSinglenetflowPackage(curData, rcvTime, deviceIpToIdMap,deviceidDeviceMap,pIdToNetIdListMap,pIdToIpMap,idToNwIdMap);
        }
		// handle returns true on reaching this point, and postHandle then marks the task SUCCESS.
		return true;
	}

	@Override
	public void postHandle(Boolean handleResult) {
		Task job = getJob();
        String id = job.getTaskId();
        // The stored task is reloaded by id and updated. If it is not found, only the failure step
        // below can run.
        Task dbTask = taskDBService.queryTaskById(id);
        if (dbTask != null) {
            if (handleResult != null && handleResult.booleanValue()) {
            	dbTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
            	// On failure the in-memory job is also marked FAILED, so the copy moved to the
            	// failure store carries that status.
            	job.setTaskStatus(TaskStatus.FAILED.getValue());
            	dbTask.setTaskStatus(TaskStatus.FAILED.getValue());
            }

            dbTask.setErrorMessage(getMsg());
            dbTask.setUpdateTime(new Date());
            // The stored result is set from the job's result, which is the JSON the batch was
            // parsed from.
            dbTask.setResult(job.getResult());

            taskDBService.modifyTaskById(dbTask);
        }
        // A null result counts as failure too. The job is then moved to the failure store under
        // "South", even if it was missing from the task table.
        if (handleResult == null || handleResult.booleanValue() == false) {
        	failureTaskDBService.moveTask2FailureTaskWithCheck(job, 
                    "South");
        }
	}

	@Override
	public boolean check() {
		// No precondition is checked, so every job passes.
		return true;
	}
	
	/**
     * 计算short类型的值
     * 
     * @param data
     * @param pos
     * @param size
     * @return
     */
    private static long readUnsignedBytes(byte[] data, int pos, int size) {
        // Reads size bytes as one big-endian unsigned number. Each byte is masked with 0xff so
        // that a negative Java byte counts as 0..255, then added below the bits already read. For
        // example, the bytes 0x01, 0x02 give (1 << 8) + 2 = 258. Up to eight bytes fit in the
        // long.
        long ret = 0;
        for (int j = pos; j < pos + size; j++) {
            long tem = ret;
            tem = tem << 8;
            tem = tem & ~0xff;
            tem = tem + (0xff & data[j]);
            ret = tem;
        }
        return ret;
    }
    
    private static void validateV9Packet(V9Packet v9Packet) {
        if (v9Packet != null && Utils.isEmpty(v9Packet.getNormalFlows())) {

        }
    }
    
    
    private void handleSinglenetflowPackage(UdpPacket curUdpPacket, long rcvTimeStamp,
            Map<String,String> deviceIpToIdMap,Map<String,Device> deviceidDeviceMap,Map<String,List<String>> pIdToNetIdListMap,Map<String,Set<String>> pIdToIpMap,Map<String,String> idToNwIdMap) {
        try {
        	String receData = curUdpPacket.getUdpPacket();
			Date netflowRcvTime = curUdpPacket.getReceiveUdpTime();
			// The payload arrives as a hex string and is turned into raw bytes before any field is
			// read.
			byte[] byteData = hexToBytes(receData);
			// Parsing uses the declared UDP length, not the decoded array length. Fewer than 2
			// bytes cannot hold the version field.
			int dataLen = curUdpPacket.getUdpLength();
			if (dataLen < 2) {
				logger.error("short packet --{}", receData);
			    return;
			} else {
				//1,2位标识协议类型
				short version = (short) readUnsignedBytes(byteData, 0, 2);
				if (version > maxFlowCount || version <= 0) {
					logger.error("netflow version error --{}", version);
				    return;
				} else {
					// The sender's dotted address is converted to a long for the packet parsers.
					long sourceIP = NetflowUtils.calIPtoLong(curUdpPacket.getUdpPacketIp());
					V5Packet v5Packet = null;
					V9Packet v9Packet = null;
					// Only version 5 flows reach the device, interface and cache updates. Version
					// 9 packets are parsed and passed to validateV9Packet. Other versions from 1
					// to 10 are accepted but fall through the switch with no action.
					switch (version) {
					case 5:
						v5Packet = new V5Packet(sourceIP, byteData,dataLen);
						
						//处理解析得到的v5报文
						handleV5Packet(v5Packet, netflowRcvTime, deviceIpToIdMap,idToNwIdMap);
						break;
					case 9:
						v9Packet = new V9Packet(sourceIP, byteData,dataLen);
						validateV9Packet(v9Packet);
						break;
					default:
						break;
					}
				}
			}
        } catch (Throwable e) {
            logger.error("handleSinglenetflowPackage meet exception. -{}", Utils.getErrorMsg(e));
        }
    }
    
    private void updateDeviceInterface(String deviceId,String deviceIP,String netWorkId,Integer interfaceIndex,Date netflowRcvTime,Map<String,NetflowInterface> nwTemMap){
    	// Looks up the interface by device id and the index as a string. When none exists, a new
    	// record is built with a random UUID, status Up, and the receive time as both its creation
    	// and last-receive time. It is inserted at once.
    	NetflowInterface deviceInterface = netflowInterfacePersistence.queryDeviceInterfaceByIpAndIndex(deviceId, interfaceIndex.toString());
		if(deviceInterface == null){
			List<NetflowInterface> tem = new ArrayList<NetflowInterface>();
			deviceInterface = new NetflowInterface();
			deviceInterface.setDeviceId(deviceId);
			deviceInterface.setNetworkId(netWorkId);
			deviceInterface.setDeviceIp(deviceIP);
			deviceInterface.setIndex(interfaceIndex.toString());
			deviceInterface.setId(UUID.randomUUID().toString());
			deviceInterface.setCreateTime(netflowRcvTime);
			deviceInterface.setLinkStatus("Up");
			deviceInterface.setLastReceiveTime(netflowRcvTime);
			tem.add(deviceInterface);
			netflowInterfacePersistence.addDeviceInterfaces(tem);
		}
		
		
		// Found and newly created interfaces are both refreshed and kept in nwTemMap by id.
		// Repeated flows on the same interface within one packet therefore leave a single entry
		// holding the latest values.
		if(deviceInterface != null){
			//更新设备接口的最新收包时间
			deviceInterface.setLastReceiveTime(netflowRcvTime);
			deviceInterface.setLinkStatus("Up");
			deviceInterface.setDeviceId(deviceId);
			deviceInterface.setNetworkId(netWorkId);
			nwTemMap.put(deviceInterface.getId(), deviceInterface);
		}
    }
    
    private void buildDeviceMaps(List<UdpPacket> packets,Map<String,String> deviceIpToIdMap,Map<String,Device> deviceidDeviceMap,Map<String,List<String>> pIdToNetIdListMap,Map<String,String> idToNwIdMap,Map<String,Set<String>> pIdToIpMap){
    	// This collects every non-empty device id across the whole batch. The device query below
    	// uses this full list.
    	List<String> deviceIds = new ArrayList<String>();		//设备deviceid集合
    	Iterator<UdpPacket> iter = packets.iterator();
    	while(iter.hasNext()){
    		UdpPacket curUdpPacket = iter.next();
    		String addr = curUdpPacket.getUdpPacketIp();
    		String deviceId = curUdpPacket.getDeviceId();
			
			if(!Utils.isEmpty(deviceId)){
				deviceIds.add(deviceId);
			}
			
    		String probeId = curUdpPacket.getProbeId();
    		//查询采集器所在网络
    		List<String> networkIds = pIdToNetIdListMap.get(probeId);
    		// A probe with no network is never cached, so it is queried again for every one
    		// of its packets. Its IPs are also never recorded.
    		if(networkIds == null){
    			// Only the _id field is requested, and the network ids are then read from the
    			// returned Network objects.
    			List<Network> disInputs = networkDBService.queryByProbeId(probeId, new String[]{"_id"});
    			if(Utils.isEmpty(disInputs)){
    				continue;
    			}

    			networkIds = disInputs.stream().map(input -> input.getNetworkId()).collect(Collectors.toList());
    			pIdToNetIdListMap.put(probeId, networkIds);
    		}
    		
    		
    		Set<String> ips = pIdToIpMap.get(probeId);
    		if(ips == null){
    			ips = new HashSet<String>();
    			pIdToIpMap.put(probeId, ips);
    		}
    		
    		// Each probe's sender addresses are kept in a set, so a repeated address is stored
    		// once.
    		ips.add(addr);
    	}
    	
    	// Second pass: for each probe that has both networks and recorded addresses, the devices
    	// are loaded and indexed by id, by network and by IP.
    	Set<String> pids = pIdToNetIdListMap.keySet();
    	
    	if(!Utils.isEmpty(pids)){
    		Iterator<String> iter1 = pids.iterator();
    		while(iter1.hasNext()){
    			String probeId = iter1.next();
        		List<String> networkIds = pIdToNetIdListMap.get(probeId);
        		if(Utils.isEmpty(networkIds)){
        			continue;
        		}
        		
        		Set<String> ips = pIdToIpMap.get(probeId);
        		if(Utils.isEmpty(ips)){
        			continue;
        		}
        		
    			// The query takes the batch-wide deviceIds list, not anything tied to the current
    			// probe. Every probe that qualifies therefore loads the same devices.
    			List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"_id","ipAddr","macAddr","networkId","sysName"});
    			
    			if(Utils.isEmpty(devices)){
    				continue;
    			}
    			
    			List<String> keys = new ArrayList<String>();
    			Iterator<Device> deviceIter = devices.iterator();
    			while(deviceIter.hasNext()){
    				Device curDev = deviceIter.next();
    				keys.add(curDev.getId());
    				deviceidDeviceMap.put(curDev.getId(), curDev);
    				idToNwIdMap.put(curDev.getId(), curDev.getNetworkId());
    				// handleV5Packet uses this map to match a flow's router IP to a device. If two
    				// devices share an IP, the one put last is kept.
    				deviceIpToIdMap.put(curDev.getIpAddr(), curDev.getId());
    			}
    		}
    	}
    	
    }
    /**
     * 将HEX串转换为byte[]
     * 
     * @param hexData
     * @return
     */
    private byte[] hexToBytes(String hexData) {
        byte[] bytes = null;
        // An odd-length string gets a leading 0 so that every byte has two digits. For example,
        // "abc" becomes "0abc", which gives {0x0a, 0xbc}. A non-hex character makes parseInt
        // throw, and handleSinglenetflowPackage catches that.
        if (hexData.length() % 2 == 1) {
            /** 当长度为奇数时，新增一个前缀: 0 */
            bytes = new byte[hexData.length() % 2 == 1 ? hexData.length() / 2 + 1 : hexData
                    .length() / 2];
            hexData = "0" + hexData;
        } else {
            bytes = new byte[hexData.length() / 2];
        }
        for (int i = 0, j = 0; i < hexData.length(); i += 2, j++) {
            bytes[j] = (byte) Integer.parseInt(hexData.substring(i, i + 2), 16);
        }
        return bytes;
    }
    
    /**
     * 处理Netflow的v5包
     * 
     * @param v5Packet
     */
    private void handleV5Packet(V5Packet v5Packet, Date rcvTime,Map<String,String> deviceIpToIdMap,Map<String,String> idToNwIdMap) {
        // A packet that yielded no flows changes neither the interfaces nor the cache.
        if (v5Packet == null || Utils.isEmpty(v5Packet.getFlows())) {
            return;
        }

        ArrayList<Netflow> flows = v5Packet.getFlows();
        
        List<NetflowPacketOneHour> tem = new ArrayList<NetflowPacketOneHour>();		//netflow子流暂存集合
        Map<String,NetflowInterface> nwTemMap = new HashMap<String,NetflowInterface>();				//接口集合，map方式操作
        Iterator<Netflow> netFlowIter = flows.iterator();
        //每个netflow子流
        while(netFlowIter.hasNext()){
        	Netflow curSubFlow = netFlowIter.next();
        	// Flows whose router IP is not a device in this batch's maps are skipped before any
        	// interface or cache update.
        	String remoteIp = NetflowUtils.calLongToIp(curSubFlow.getRouterIP());
        	
        	if(remoteIp == null){
        		continue;
        	}
        	String deviceId = deviceIpToIdMap.get(remoteIp);
        	if(deviceId == null){
        		continue;
        	}
        	
        	
        	NetflowPacketOneHour curPacket = new NetflowPacketOneHour();
        	
			curPacket.setNextHop(NetflowUtils.calLongToIp(curSubFlow.getNexthop()));		//下一跳IP
			curPacket.setSourceIp(remoteIp);							//路由器ip
			curPacket.setDestinationIp(String.valueOf(curSubFlow.getDstAs()));			//目的自治域编号
			curPacket.setDeviceId(deviceId);
			// The byte and packet counts set here are later moved into the cache totals by
			// cacheFlowStats.
			curPacket.setOriginalLength(curSubFlow.getDOctets());
			//下级索引为接口索引
			curPacket.setInputIndex(String.valueOf(curSubFlow.getInput()));
			curPacket.setOutputIndex(String.valueOf(curSubFlow.getOutput()));
			curPacket.setPackets(curSubFlow.getDPkts());							//子流包数
			curPacket.setSourcePort(String.valueOf(curSubFlow.getSrcPort()));				//源端口
			curPacket.setDestinationPort(String.valueOf(curSubFlow.getDstPort()));			//目的端口
			curPacket.setProtocol(IpUtils.generateProtocol(NetflowUtils.toInt(curSubFlow.getProtocol())));	//协议
			//服务类型编号名称
			curPacket.setDscpName(String.valueOf(curSubFlow.getTos()));
			
			
			// Only the input interface index is marked as seen. The output index is stored on the
			// flow, but no interface record is updated for it.
			updateDeviceInterface(deviceId,remoteIp,idToNwIdMap.get(deviceId),curSubFlow.getInput(),rcvTime,nwTemMap);
        	
			// After each flow, every interface gathered so far in this packet is written again.
			// With N flows, the modify call runs N times, each time with all interfaces touched up
			// to that point.
			if(!Utils.isEmpty(nwTemMap)){
				List<NetflowInterface> updInterfaceList = new ArrayList<NetflowInterface>(nwTemMap.values());
	        	netflowInterfacePersistence.modifyDeviceInterfaces(updInterfaceList);
	        }
	        
			tem.add(curPacket);
        }
        
        if(!Utils.isEmpty(tem)){
        	//netflow子流数据发送给缓存服务
    		cacheFlowStats(tem);
        }
    }

    
    private void cacheFlowStats(List<NetflowPacketOneHour> curFlows){
		// The totals live in a static map owned by CoreServerCacheServiceImpl and shared across
		// jobs.
		Map<NetflowPacketOneHour, LengthPks> lengthPksMap = CoreServerCacheServiceImpl.getNetflowLengthPksMap();
		// Once the map holds more than 50000 keys, the whole list of flows is dropped with an
		// error log instead of being added.
		if(!Utils.isEmpty(lengthPksMap) && lengthPksMap.size() > 50000){
			logger.error("netFlow Data Submit to Cache, Cache is error.");
			return;
		}
		
		for(NetflowPacketOneHour curFlow : curFlows){
			
			//时间不统计
			curFlow.setCreateTime(null);
			curFlow.setSFlowPacketId(null);
			
			// The counters are read out and then cleared on the flow, so the flow used as the key
			// carries only descriptive fields while the sums live in LengthPks. For example, two
			// flows with equal keys, one with 3 packets and 1500 bytes and one with 2 packets and
			// 800 bytes, leave one entry with 5 packets and 2300.0 bytes.
			long packets = curFlow.getPackets();
			double byteCount = curFlow.getOriginalLength();
			
			curFlow.setOriginalLength(0.0);
			curFlow.setPackets(null);
			
			// If an equal key is already present, its totals grow. Otherwise a new LengthPks
			// starts from this flow's counts.
			LengthPks tem = lengthPksMap.get(curFlow);
			if(tem == null){
				
				LengthPks curPks = new LengthPks();
				curPks.setPackets(packets);
				curPks.setOriginalLength(byteCount);
				
				lengthPksMap.put(curFlow, curPks);
			}else{
				
				tem.setPackets(tem.getPackets() + packets);
				tem.setOriginalLength(tem.getOriginalLength() + byteCount);
			}
		}
	}
    
	/**
	 * CoreServerNetflowServiceImpl calls each setter below before it submits the job.
	 */
	public NetworkDBService getNetworkDBService() {
		return networkDBService;
	}

	public void setNetworkDBService(NetworkDBService networkDBService) {
		this.networkDBService = networkDBService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	

	/**
	 * This accessor pair is named NetflowInterfaceDBService but reads and writes the
	 * netflowInterfacePersistence field.
	 */
	public NetflowInterfacePersistence getNetflowInterfaceDBService() {
		return netflowInterfacePersistence;
	}

	public void setNetflowInterfaceDBService(
			NetflowInterfacePersistence netflowInterfacePersistence) {
		this.netflowInterfacePersistence = netflowInterfacePersistence;
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(
			FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(
			CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

    
}
