/*
 * Runs one discovery job on the probe, from checking its range through scanning it to follow-up
 * collection for the hosts it reached. discoveryDevices checks the input, then render2Devices runs
 * four stages in a fixed order. Range discovery fills a shared copy-on-write list of IpCredit
 * entries and gets a latch sized by the job's IP count. Interface discovery reads that list. WMI
 * sending waits on the latch and then drains a global queue. Topology collection also reads the
 * list. Discovered devices go through ProbeQueue's device queue, which sendDevices drains, groups
 * by network id and sends in batches.
 */
package com.drarano.dview8.probe.service.discovery;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.service.ProbeService;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.discovery.DiscoveryOutput;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.utils.LogPrint;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class DiscoveryServiceImpl implements DiscoveryService {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryServiceImpl.class);


    /**
     * Batch size used when flushing the device queue after range discovery, so each add-discovery
     * message here carries at most this many devices.
     */
    private static final int MAX_DEVICE_SIZE = 100;
    @Autowired
    private ProbeOutputProvider outputProvider;
    @Autowired
    private DiscoveryUtils discoveryUtils;
    @Autowired
    private ProbeService probeService;
    /**
     * Pool bean selected by name, which runs one IntfDiscoveryThread per credited IP.
     */
    @Resource(name = "dis-pool-t")
    private ThreadPoolTaskExecutor discoveryThPoolTaskExecutor;

    @Override
    public Result<DiscoveryOutput> discoveryDevices(Task task, DiscoveryOutput element) {
        if ((null == element) || (null == task)) {
            log.error("checkElementAttr : null input");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "null input", null);
        }

        // On success this hands back the element unchanged, so newElement is the same object as
        // element.
        Result<DiscoveryOutput> rsCheck = checkElementAttr(task, element);
        if (LogPrint.LogDiscover) {
            log.info("[Discover.Start] check:{},DiscoveryOutput:{}", rsCheck.isSuccess(), Utils.obj2JsonStr(element));
        }
        if (!rsCheck.isSuccess()) {
            log.error("addElement({}) : {}", element.getClass().getSimpleName(), rsCheck.getMsg());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, rsCheck.getMsg());
        }
        DiscoveryOutput newElement = rsCheck.getValue();

        Result<DiscoveryOutput> rs = render2Devices(task, newElement);
        if (!rs.isSuccess()) {
            log.error("addElement({}) : {}", newElement.getClass().getSimpleName(), rs.getMsg());
            return Utils.failed(rs, null);
        }
        DiscoveryOutput result = rs.getValue();
        return Utils.success(result);
    }


    /**
     * Only the discovery range is validated; the DiscoveryInput produced by the range check is not
     * kept, and a failure passes its message on.
     */
    private Result<DiscoveryOutput> checkElementAttr(Task task, DiscoveryOutput attr) {
        //DiscoveryRange check
        Result<DiscoveryInput> rsCheck = discoveryUtils.checkDiscoveryRange(attr);

        if (!rsCheck.isSuccess()) {
            return Utils.failed(rsCheck, null);
        }

        return Utils.success(attr);
    }

    /**
     * The stages share ipCreditList and run in sequence. Interface and topology discovery read
     * only what range discovery added, and the latch handed to range discovery is the one the WMI
     * stage waits on.
     */
    private Result<DiscoveryOutput> render2Devices(Task task, DiscoveryOutput element) {
        List<IpCredit> ipCreditList = Lists.newCopyOnWriteArrayList();
        /**
         * 设备发现
         */
        CountDownLatch wmiDisLatch = new CountDownLatch(element.getIpCount());
        // The interface stage receives the task's business id as its network id, while the
        // topology stage uses the element's network id.
        devicesDiscovery(task, element, ipCreditList, wmiDisLatch);
        // 端口拓展
        intfsDiscovery(ipCreditList, task.getBusinessId());
        //Wmi 数据发送
        sendWmiDiscoveryResults(wmiDisLatch, task);
        // 拓扑信息
        topologysDiscovery(ipCreditList, element.getNetworkId(), element.getSite());
        return Utils.success(element);
    }

    private void sendWmiDiscoveryResults(CountDownLatch wmiDisLatch, Task task) {
        try {
            if (wmiDisLatch != null) {
                // The timed await returns after two minutes even if the count has not reached
                // zero, and WMI results queued after that are not part of this send. Any
                // exception, including interruption, is only logged and sending still goes ahead.
                wmiDisLatch.await(2, TimeUnit.MINUTES);
            }
        } catch (Exception e) {
            log.error("CountDownLatch WMI Discovery meet exception: {}", Utils.getErrorMsg(e));
        }

        try {
            sendWmiDiscoverys(task);
        } catch (Exception e) {
            log.error("sendWmiDiscoverys WMI Discovery meet exception: {}", Utils.getErrorMsg(e));
        }
    }

    private void devicesDiscovery(Task task, DiscoveryOutput element, List<IpCredit> ipCreditList, CountDownLatch wmiDisLatch) {
        List<DiscoveryDevice> devices = Lists.newArrayList();
        // The second argument is passed as null, and discoverByRange is the only step that adds
        // IpCredit entries to the shared list.
        devices.addAll(discoveryUtils.discoverByRange(element, null, ipCreditList, task, "deviceInfo", wmiDisLatch));
        // After the devices are stored, sendDevices drains whatever is still in the device queue,
        // grouped and batched at MAX_DEVICE_SIZE.
        element.setDevices(devices);
        // 最后再调用下，把剩余的发送出去
        sendDevices(MAX_DEVICE_SIZE);
    }

    private void intfsDiscovery(List<IpCredit> ipCreditList, String networkId) {
        // With no credited IPs there is nothing to expand, and no latch or wait is created.
        if(Utils.isEmpty(ipCreditList)){
            return;
        }
        int ipCount = ipCreditList.size();
        //需要发现的IP
        CountDownLatch downLatch = new CountDownLatch(ipCount);
        for (IpCredit ipCredit : ipCreditList) {
            // When LogCloseIntfDiscovery is set, nothing is submitted. The latch then never counts
            // down, and the await below waits out its full timeout.
            if(!LogPrint.LogCloseIntfDiscovery){
                IntfDiscoveryThread intfDiscoveryThread = new IntfDiscoveryThread(ipCredit.getDeviceId(), ipCredit.getIp(), ipCredit.getCredit(), ipCredit.getSoid(), downLatch, networkId);
                discoveryThPoolTaskExecutor.submit(intfDiscoveryThread);
            }

        }
        try {
            // The timeout scales with the IP count: 5 IPs wait 60 s, 50 IPs wait 120 s, and 100 or
            // more wait 300 s. The second check overrides the first below 10.
            int times = 300;
            if(ipCount < 100){
                times = 120;
            }
            if(ipCount < 10){
                times = 60;
            }
            downLatch.await(times, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error("Discovery Interfaces TimeoutException, -{} -{}", e, Utils.getLineInfo());
        }
    }

    private void topologysDiscovery(List<IpCredit> ipCreditList, String networkId, String site) {
        // Topology collection is skipped when no IP yielded credentials.
        if(Utils.isEmpty(ipCreditList)){
            return;
        }
        DiscoveryInput discoveryInput = new DiscoveryInput();
        discoveryInput.setSite(site);
        discoveryInput.setNetworkId(networkId);

        // A new add-topology-info task uses the network id as its business id, so collection is
        // tracked apart from the discovery task.
        Task topoTask = TaskUtils.buildTask("add-topology-info", ProbeProvider.getProbeId(), networkId);
        probeService.addTopoInfoCollect(discoveryInput, ipCreditList, topoTask);
    }


    @Override
    public DiscoveryOutput buildDiscoveryTask(DiscoveryInput input) {
        DiscoveryOutput discoveryTask = new DiscoveryOutput();
        discoveryTask.setNetworkId(input.getNetworkId());
        discoveryTask.setNetworkName(input.getNetworkName());
        discoveryTask.setSite(input.getSite());
        discoveryTask.setSiteId(input.getSiteId());
        discoveryTask.setDiscoveryScope(input.getDiscoveryScope());
        discoveryTask.setTaskId(input.getTaskId());
        discoveryTask.setProbeId(input.getProbeId());
        discoveryTask.setIpCount(input.getIpCount());
        discoveryTask.setPingValid(input.isPingValid());

        return discoveryTask;
    }

    @Override
    public synchronized void sendDevices(int maxSendSize) {
        DiscoveryDevices output = new DiscoveryDevices();
        Map<String, List<DiscoveryDevice>> networkId2DevicesMap = classifyDevicesByNetworkId();

        // An empty queue means nothing is sent.
        if (Utils.isEmpty(networkId2DevicesMap)) {
            return;
        }

        Set<String> networkIds = networkId2DevicesMap.keySet();
        for (String networkId : networkIds) {
            List<DiscoveryDevice> devices = networkId2DevicesMap.get(networkId);
            if (Utils.isEmpty(devices)) {
                continue;
            }

            List<DiscoveryDevice> deviceSendList = Lists.newArrayList();
            // The list must be bound to output before it is filled. After a full batch is sent,
            // both are replaced, so the sent batch is not appended to.
            output.setDevices(deviceSendList);
            Task task = TaskUtils.buildTask("add-discovery", ProbeProvider.getProbeId(), networkId);
            for (DiscoveryDevice dev : devices) {
                dev.setId(UUID.randomUUID().toString());
                deviceSendList.add(dev);
                if (deviceSendList.size() >= maxSendSize) {
                    task.setTaskId(UUID.randomUUID().toString());
                    outputProvider.sendDiscoveryDevices(output, task, "1");

                    deviceSendList = Lists.newArrayList();
                    output = new DiscoveryDevices();
                    output.setDevices(deviceSendList);
                }
            }
            if (deviceSendList.size() > 0) {
                task.setTaskId(UUID.randomUUID().toString());
                outputProvider.sendDiscoveryDevices(output, task, "1");
            }
            deviceSendList = null;
        }

        output = null;

    }

    /**
     * Drains the WMI queue once, so only results present at the moment of the drain are sent.
     */
    private void sendWmiDiscoverys(Task task) {
        //发送WMI发现
        BlockingQueue<WmiWin32Info> wmiDisQueue = ProbeQueue.getWmiDiscoveryQueue();
        Task taskDis = TaskUtils.buildTask("Wmi-Discovery", ProbeProvider.getProbeId(), task.getBusinessId(), task.getTaskId());
        List<WmiWin32Info> wmiDisCaches = Lists.newArrayList();
        // The batch is sent once it grows past 50, that is at 51 items. It is marked SUCCESS only
        // if it ends on the last drained element, and RUN otherwise.
        wmiDisQueue.drainTo(wmiDisCaches);
        List<WmiWin32Info> wmiSends = Lists.newArrayList();
        if (!Utils.isEmpty(wmiDisCaches)) {
            int size = wmiDisCaches.size();
            int count = 0;
            for (WmiWin32Info element : wmiDisCaches) {
                count++;
                wmiSends.add(element);
                if (wmiSends.size() > 50) {
                    if (count == size) {
                        outputProvider.sendWmiWin32Info(wmiSends, taskDis, TaskStatus.SUCCESS.getValue());
                    } else {
                        outputProvider.sendWmiWin32Info(wmiSends, taskDis, TaskStatus.RUN.getValue());
                    }
                    wmiSends = Lists.newArrayList();
                }
            }
        }

        // This final send always runs, even with an empty list and SUCCESS status. For example,
        // 102 items go out as 51 (RUN), 51 (SUCCESS), then an empty SUCCESS batch, and an empty
        // queue yields just the empty SUCCESS batch.
        outputProvider.sendWmiWin32Info(wmiSends, taskDis, TaskStatus.SUCCESS.getValue());
    }

    /**
     * Drains everything currently in the device queue and groups it by getNetworkId, keeping queue
     * order within each group. HashMap keys have no fixed order, and a null network id forms its
     * own group.
     */
    private Map<String, List<DiscoveryDevice>> classifyDevicesByNetworkId() {
        Map<String, List<DiscoveryDevice>> networkId2DevicesMap = Maps.newHashMap();
        List<DiscoveryDevice> list = new ArrayList<>();
        //DiscoveryDevice info
        ProbeQueue.getDeviceQueue().drainTo(list);
        if (!Utils.isEmpty(list)) {
            for (DiscoveryDevice device : list) {
                String networkId = device.getNetworkId();

                List<DiscoveryDevice> devices = networkId2DevicesMap.get(networkId);
                if (devices == null) {
                    devices = new ArrayList<DiscoveryDevice>();
                    networkId2DevicesMap.put(networkId, devices);
                }

                devices.add(device);
            }
        }

        return networkId2DevicesMap;
    }


}
