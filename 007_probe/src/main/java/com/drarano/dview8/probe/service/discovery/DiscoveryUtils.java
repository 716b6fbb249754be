/*
 * Drives network discovery on the probe: it validates and expands the requested ranges, then
 * submits one device-discovery or topology-collection task per address to a shared thread pool.
 * checkDiscoveryRange must run first, because it expands simulator entries and stores the total IP
 * count that discoverByRange uses to size its Phaser. Each task receives that Phaser plus shared
 * copy-on-write result lists, and the submitting method blocks on phase 0 with a timeout scaled to
 * the address count. dicoveryTopoByDevices follows the same submit-then-wait pattern for devices
 * already found, keyed by their matched credentials. simulatorIPChange maps the configured
 * simulator address to a per-port address.
 */
package com.drarano.dview8.probe.service.discovery;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.IpRange;
import com.drarano.dview8.common.model.discovery.RangeTypeEnum;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.model.topology.TopologyInfos;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.service.topology.TopoInfoCollectThread;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class DiscoveryUtils {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryUtils.class);

    /**
     * Passed to every DeviceDiscoveryThread created here; this class does not call it itself.
     */
    @Autowired
    private ImmediatelyMonitorService immediatelyMonitorService;

    /**
     * Runs every discovery and topology task submitted by this class, so pool capacity bounds how
     * many addresses are probed at once.
     */
    @Resource(name = "dis-pool-t")
    private ThreadPoolTaskExecutor discoveryThPoolTaskExecutor;


    /**
     * 根据传入的发现范围 转换并检查发现范围, 计算IP总数
     */
    public Result<DiscoveryInput> checkDiscoveryRange(DiscoveryInput attr) {
        // With no scope or no ranges, conversion is skipped and the count check below still
        // decides the result.
        if (attr.getDiscoveryScope() != null && !Utils.isEmpty(attr.getDiscoveryScope().getDiscoveryRanges())) {
            //转换由 mask 生成的IP范围
            IpUtils.discoveryValue2Range(attr);

            //设备模拟器
            List<DiscoveryRange> inputRanges = attr.getDiscoveryScope().getDiscoveryRanges();
            // Simulator expansion runs before the count check so that each port produced from a
            // simulated IP range is counted as its own address.
            attr.getDiscoveryScope().setDiscoveryRanges(doDeviceSimulator(inputRanges));
        }

        //检查发现范围的IP总数是否对
        Result<Integer> rsInt = IpUtils.checkDiscoveryIpRange(attr);
        if (!rsInt.isSuccess()) {
            // The count failure message is passed through under INVALID_VALUE, and attr is not
            // returned.
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, rsInt.getMsg());
        }

        // This count becomes the number of Phaser parties in discoverByRange.
        attr.setIpCount(rsInt.getValue());
        return Utils.success(attr);
    }


    /**
     * 按发现范围进行设备发现或拓扑信息收集
     *
     * @param topologyInfos                   如果需要进行拓扑发现, 此项不为空
     * @param ipCreditList                    设备发现时匹配到的凭证
     * @param discoveryType                   deviceInfo 或 topologyInfo
     * @return 发现到的设备
     */
    public List<DiscoveryDevice> discoverByRange(DiscoveryInput input, TopologyInfos topologyInfos,
                                                 List<IpCredit> ipCreditList, Task task, String discoveryType, CountDownLatch wmiDisLatch) {

        // Stays null when no topology holder is given; topology tasks then receive a null result
        // list.
        List<TopologyInfo> topologyInfoList = null;
        if (topologyInfos != null) {
            // Attached to the holder before any task starts, so results appended by tasks are
            // visible to the caller through topologyInfos without a return value.
            topologyInfoList = Lists.newCopyOnWriteArrayList();
            topologyInfos.setTopologyInfos(topologyInfoList);
        }

        //设备发现服务返回的发现到的IP设备
        List<DiscoveryDevice> deviceList = Lists.newCopyOnWriteArrayList();

        // Comes from checkDiscoveryRange; it should equal the number of tasks submitted, since
        // each task gets this Phaser.
        int ipCount = input.getIpCount();
        // Phaser accepts at most 65535 parties, so a larger count makes this constructor throw
        // IllegalArgumentException.
        Phaser phaser = new Phaser(ipCount);

        List<DiscoveryRange> discoveryRanges = input.getDiscoveryScope().getDiscoveryRanges();
        for (DiscoveryRange ele : discoveryRanges) {
            List<Credit> creditList = ele.getCredits();
            //凭证排序: snmpv3 优先, 其次 snmpv2c, 其余在后
            if (!Utils.isEmpty(creditList) && creditList.size() > 1) {
                List<Credit> tempList = new ArrayList<Credit>();
                for (Credit item : creditList) {
                    if ("snmpv3".equalsIgnoreCase(item.getAuthenticationType())) {
                        tempList.add(item);
                    }
                }
                for (Credit item : creditList) {
                    if ("snmpv2c".equalsIgnoreCase(item.getAuthenticationType())) {
                        tempList.add(item);
                    }
                }
                for (Credit item : creditList) {
                    if ((!"snmpv3".equalsIgnoreCase(item.getAuthenticationType()))
                            && (!"snmpv2c".equalsIgnoreCase(item.getAuthenticationType()))) {
                        tempList.add(item);
                    }
                }
                creditList.clear();
                creditList.addAll(tempList);
            }

            // A range with no credential list submits no tasks, so its addresses never arrive at
            // the Phaser and the wait below can end only by timeout.
            if (creditList == null) {
                continue;
            }

            //处理单 IP 的发现范围
            if (ele.getIp() != null) {
                // A discovery type that matches neither branch, or a set LogPrint close flag,
                // submits nothing for this IP.
                if ("deviceInfo".equalsIgnoreCase(discoveryType) && !LogPrint.LogCloseDiscovery) {
                    DeviceDiscoveryThread devDiscoverTask = new DeviceDiscoveryThread(ele.getIp(),
                            creditList, phaser, input, deviceList, ipCreditList);
                    devDiscoverTask.setWmiDisLatch(wmiDisLatch);
                    devDiscoverTask.setWmiCredits(ele.getWmiCredits());
                    devDiscoverTask.setImmediatelyMonitorService(immediatelyMonitorService);
                    discoveryThPoolTaskExecutor.submit(devDiscoverTask);
                }

                // Topology tasks get a null IpCredit and use the sorted credential list instead.
                if ("topologyInfo".equalsIgnoreCase(discoveryType) && !LogPrint.LogCloseTopology) {
                    TopoInfoCollectThread topoInfoCollectTask = new TopoInfoCollectThread(ele.getIp(),
                            null, input.getSiteId(), input.getNetworkId(), creditList, phaser, topologyInfoList);
                    //在进行拓扑发现的情况下, 顺带查询 VLAN 信息
                    topoInfoCollectTask.setQueryVlanInfo(true);
                    discoveryThPoolTaskExecutor.submit(topoInfoCollectTask);
                }
            }

            // A single range can carry an IP, an IP range and a CIDR; each one that is set is
            // walked, so one element may submit tasks for more than one source.
            String ipProtocol = ele.getIpProtocol();
            IpRange ipRange = ele.getIpRange();
            //处理 IPv4 或 IPv6 的IP范围
            if (ipRange != null && ("ipv4".equalsIgnoreCase(ipProtocol) || "ipv6".equalsIgnoreCase(ipProtocol))) {
                // The exception is logged and the loop goes on, so one bad range does not stop the
                // ranges after it.
                try {
                    goThroughIpRange(phaser, ipRange.getStartIp(), ipRange.getEndIp(), creditList,
                            input, deviceList, topologyInfoList, ipCreditList, discoveryType, ipProtocol, ele.getWmiCredits(),wmiDisLatch);
                } catch (Exception e) {
                    log.error("goThrough IP Range meet exception:" + e);
                }
            }

            String cidr = ele.getCidr();
            //处理 CIDR 形式的 IPv4 或 IPv6 发现范围
            if (cidr != null && ("ipv4".equalsIgnoreCase(ipProtocol) || "ipv6".equalsIgnoreCase(ipProtocol))) {
                // Stay null if the protocol is neither branch; the guard above admits only ipv4 or
                // ipv6, so one branch always assigns them.
                String ipStrStart = null;
                String ipStrEnd = null;

                if ("ipv4".equalsIgnoreCase(ipProtocol)) {
                    ipStrStart = IpUtils.getMinIpByCidr(cidr);
                    ipStrEnd = IpUtils.getMaxIpByCidr(cidr);
                }
                if ("ipv6".equalsIgnoreCase(ipProtocol)) {
                    // The second argument picks the bound: 0 gives the lowest address of the
                    // prefix, 1 the highest.
                    ipStrStart = IpUtils.getIpv6MinOrMaxIp(cidr, 0);
                    ipStrEnd = IpUtils.getIpv6MinOrMaxIp(cidr, 1);
                }

                try {
                    goThroughIpRange(phaser, ipStrStart, ipStrEnd, creditList, input, deviceList, topologyInfoList, ipCreditList, discoveryType, ipProtocol, ele.getWmiCredits(),wmiDisLatch);
                } catch (Exception e) {
                    log.error("goThrough subnet meet exception, {}", e);
                }
            }
        }

        try {
            // Timeout scales with the count: under 20 IPs waits 90 s, 20 to 255 waits 180 s, and
            // 256 or more waits 360 s. For example, 50 IPs gives 180.
            int times = 360;
            if (ipCount < 256) {
                times = 180;
            }
            if (ipCount < 20) {
                times = 90;
            }
            // Returns once all ipCount parties have arrived for phase 0; on timeout or interrupt
            // the error is logged and whatever devices were collected so far are returned.
            phaser.awaitAdvanceInterruptibly(0, times, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e1) {
            log.error("Discovery Network({}) TimeoutException, -{}", input.getNetworkName(), e1.getMessage());
        }

        // Tasks still running after a timeout can keep appending to this same list after it is
        // returned.
        return deviceList;
    }

    /**
     * 遍历IP范围, 根据协议类型 IPv4 或 IPv6 为每个IP提交发现任务
     */
    private void goThroughIpRange(Phaser phaser, String startIp, String endIp, List<Credit> credits, DiscoveryInput
            discoveryTask, List<DiscoveryDevice> deviceList, List<TopologyInfo> topologyInfoList, List<IpCredit> ipCreditList,
                                  String discoveryType, String ipProtocol, List<AccountCredit> wmiCredits, CountDownLatch wmiDisLatch) {
        // An empty protocol is treated as IPv4.
        if (Utils.isEmpty(ipProtocol)) {
            ipProtocol = "ipv4";
        }
        if ("ipv4".equalsIgnoreCase(ipProtocol)) {
            long ipStart = 0L;
            long ipEnd = 0L;
            // If parsing fails, the bounds keep the values assigned before the failure, and the
            // loop range follows from them.
            try {
                ipStart = IpUtils.getIP(InetAddress.getByName(startIp));
                ipEnd = IpUtils.getIP(InetAddress.getByName(endIp));
            } catch (UnknownHostException e) {
                log.error("IpUtils.getIP({}-{}) meet exceprion: {}", startIp, endIp, e);
            }
            for (long ip = ipStart; ip <= ipEnd; ++ip) {
                String strIp = null;
                try {
                    // If conversion fails, strIp stays null and tasks are still created with a
                    // null address.
                    strIp = IpUtils.toIP(ip).getHostAddress();
                } catch (UnknownHostException e) {
                    log.error("IpUtils.toIP({}) meet exceprion: {}", ip, e);
                }
                if ("deviceInfo".equalsIgnoreCase(discoveryType) && !LogPrint.LogCloseDiscovery) {
                    DeviceDiscoveryThread devDiscoverTask = new DeviceDiscoveryThread(strIp,
                            credits, phaser, discoveryTask, deviceList, ipCreditList);
                    devDiscoverTask.setWmiDisLatch(wmiDisLatch);
                    devDiscoverTask.setWmiCredits(wmiCredits);
                    devDiscoverTask.setImmediatelyMonitorService(immediatelyMonitorService);
                    discoveryThPoolTaskExecutor.submit(devDiscoverTask);
                }

                if ("topologyInfo".equalsIgnoreCase(discoveryType) && !LogPrint.LogCloseTopology) {
                    TopoInfoCollectThread topoInfoCollectTask = new TopoInfoCollectThread(strIp, null,
                            discoveryTask.getSiteId(), discoveryTask.getNetworkId(), credits, phaser, topologyInfoList);
                    topoInfoCollectTask.setQueryVlanInfo(true);
                    discoveryThPoolTaskExecutor.submit(topoInfoCollectTask);
                }
            }
        }

        if ("ipv6".equalsIgnoreCase(ipProtocol)) {
            BigInteger ipStart = new BigInteger("0");
            BigInteger ipEnd = new BigInteger("0");
            // Both ends are normalized through StringUtils.getIpv6 before conversion to a 128-bit
            // number.
            startIp = StringUtils.getIpv6(startIp);
            ipStart = IpUtils.getIPV6(startIp);
            endIp = StringUtils.getIpv6(endIp);
            ipEnd = IpUtils.getIPV6(StringUtils.getIpv6(endIp));

            BigInteger bigCompare = ipEnd.subtract(ipStart);
            //IPv6 子网预期设备的数量不会太大, 用 int 即可
            int compare = bigCompare.intValue();
            // Inclusive like the IPv4 loop: a difference of 2 produces three addresses, start,
            // start+1 and start+2.
            for (int i = 0; i <= compare; i++) {
                String ipv6 = null;
                try {
                    ipv6 = IpUtils.bigIntToString(ipStart);
                } catch (UnknownHostException e) {
                    // A failed conversion stops the whole IPv6 walk, so any remaining addresses
                    // get no tasks and never arrive at the Phaser.
                    return;
                }

                if ("deviceInfo".equalsIgnoreCase(discoveryType)) {
                    DeviceDiscoveryThread devDiscoverTask = new DeviceDiscoveryThread(ipv6,
                            credits, phaser, discoveryTask, deviceList, ipCreditList);
                    devDiscoverTask.setWmiDisLatch(wmiDisLatch);
                    devDiscoverTask.setWmiCredits(wmiCredits);
                    devDiscoverTask.setImmediatelyMonitorService(immediatelyMonitorService);
                    discoveryThPoolTaskExecutor.submit(devDiscoverTask);
                }
                if ("topologyInfo".equalsIgnoreCase(discoveryType)) {
                    TopoInfoCollectThread topoInfoCollectTask = new TopoInfoCollectThread(ipv6, null,
                            discoveryTask.getSiteId(), discoveryTask.getNetworkId(), credits, phaser, topologyInfoList);
                    topoInfoCollectTask.setQueryVlanInfo(true);
                    discoveryThPoolTaskExecutor.submit(topoInfoCollectTask);
                }
                // Advances to the next 128-bit address after both task types for the current one
                // are submitted.
                ipStart = ipStart.add(new BigInteger(String.valueOf(1)));
            }
        }
    }

    /**
     * 产生一个模拟的发现范围, 针对的是 localip + port 这种情况
     */
    private List<DiscoveryRange> doDeviceSimulator(String simulatorIp, Integer startPort, Integer endPort) {
        List<DiscoveryRange> newDiscoveryRangeList = Lists.newArrayList();

        // Both ports are inclusive and unboxed here, so a null port throws NullPointerException.
        // Ports 16101 to 16103 give three single-IP ranges.
        for (int i = startPort; i <= endPort; i++) {
            DiscoveryRange discoveryRange = new DiscoveryRange();
            discoveryRange.setIp(simulatorIp);
            discoveryRange.setIpProtocol("ipv4");

            Credit credit = new Credit();
            List<Credit> credits = Lists.newArrayList();
            // The id and name carry the port, so each simulated credential is distinct per port.
            credit.setCreditId("simulateorId:" + i);
            credit.setName("simulateorId:" + i);
            // The port alone tells the simulated devices apart, since all of them share
            // simulatorIp.
            credit.setPort(i);
            credit.setAuthenticationType("snmpv2c");
            credit.setTimeout(3);
            credit.setRetry(1);
            credit.setReadCommunity("public");
            credit.setWriteCommunity("private");
            credits.add(credit);
            discoveryRange.setCredits(credits);

            newDiscoveryRangeList.add(discoveryRange);
        }
        return newDiscoveryRangeList;
    }

    /**
     * 处理 本地IP + 端口 这种模拟情况, 入参是输入的发现范围, 模拟的 TYPE = IP 和 TYPE = IPRANGE 统一转换为单IP发现范围
     */
    private List<DiscoveryRange> doDeviceSimulator(List<DiscoveryRange> inputRanges) {
        List<DiscoveryRange> rs = new ArrayList<DiscoveryRange>();
        for (DiscoveryRange range : inputRanges) {
            String ip = range.getIp();
            String type = range.getType();
            //普通的 TYPE = IP 的单IP发现范围情况
            if (RangeTypeEnum.IP.getValue().equalsIgnoreCase(type) && ProbeUtils.isSimulatedIp(ip)) {
                String simulatorIp = ProbeUtils.getSimulatorRealIp(ip);
                int port = ProbeUtils.getSimulatedPort(ip);
                List<DiscoveryRange> simulatedRanges = doDeviceSimulator(simulatorIp, port, port);
                rs.addAll(simulatedRanges);
                continue;
            }
            //类型为 TYPE = IPRANGE 的端口范围发现时 的情况, 此处将本地IP + 端口范围, 转换成N个单IP设备发现
            if (RangeTypeEnum.IP_RANGE.getValue().equalsIgnoreCase(type)) {
                String startIp = range.getIpRange().getStartIp();
                String endIp = range.getIpRange().getEndIp();
                // The real IP is taken from the start address only; the end address contributes
                // only its port.
                if (ProbeUtils.isSimulatedIp(startIp) && ProbeUtils.isSimulatedIp(endIp)) {
                    String simulatorIp = ProbeUtils.getSimulatorRealIp(startIp);
                    int startPort = ProbeUtils.getSimulatedPort(startIp);
                    int endPort = ProbeUtils.getSimulatedPort(endIp);
                    List<DiscoveryRange> simulatedRanges = doDeviceSimulator(simulatorIp, startPort, endPort);
                    rs.addAll(simulatedRanges);
                    continue;
                }
                // Ranges where exactly one end is simulated fail both checks and are dropped from
                // the result.
                if (!ProbeUtils.isSimulatedIp(startIp) && !ProbeUtils.isSimulatedIp(endIp)) {
                    rs.add(range);
                }
                continue;
            }
            // Types other than IP and IP_RANGE, and non-simulated single IPs, pass through
            // unchanged.
            rs.add(range);
        }
        return rs;
    }

    //如果是模拟器的话 IP changed
    public String simulatorIPChange(String ip, Credit credit) {
        String deviceIp = ip;
        // Looked up from the Spring context on every call rather than injected.
        SysConfigParam simulatorParam = SpringContext.getBean(SysConfigParam.class);
        String simulatorIp = simulatorParam.getSimulatorIp();
        // Only an exact string match with the configured simulator IP is remapped; any other ip is
        // returned as given.
        if (simulatorIp.equals(ip)) {
            long ipLong = 0L;
            String simulatorIpStart = "1.0.0.0";
            try {
                ipLong = IpUtils.getIP(InetAddress.getByName(simulatorIpStart));
                ipLong = ipLong + credit.getPort() - 16100;
                deviceIp = IpUtils.toIP(ipLong).getHostAddress();
            } catch (UnknownHostException e1) {
                // On failure deviceIp is left as the original ip.
                log.error("Change StringIP 2 LongIP Error! -{}", Utils.getLineInfo());
            }
        }
        return deviceIp;
    }

    /**
     * 根据已发现设备的 IP 和凭证收集拓扑信息
     */
    public void dicoveryTopoByDevices(List<IpCredit> ipList, DiscoveryInput discoveryInput) {
        // One party per device, each submitted with its own IpCredit and no credential list, since
        // the credentials were matched during device discovery.
        int ipCount = ipList.size();

        String siteId = discoveryInput.getSiteId();
        String networkId = discoveryInput.getNetworkId();

        // Results are written into this local list and not returned.
        List<TopologyInfo> topologyInfoList = Lists.newArrayList();
        Phaser phaser = new Phaser(ipCount);

        for (IpCredit ipCredit : ipList) {
            // With topology closed by LogPrint, no task arrives, so the wait below runs until its
            // timeout.
            if (!LogPrint.LogCloseTopology) {
                TopoInfoCollectThread topoInfoCollectTask = new TopoInfoCollectThread(ipCredit.getIp(),
                        ipCredit, siteId, networkId, null, phaser, topologyInfoList);
                discoveryThPoolTaskExecutor.submit(topoInfoCollectTask);
            }
        }

        // Under 10 devices waits 60 s, 10 to 99 waits 120 s, and 100 or more waits 300 s. For
        // example, 40 devices gives 120.
        int times = 300;
        if (ipCount < 100) {
            times = 120;
        }
        if (ipCount < 10) {
            times = 60;
        }

        try {
            // A timeout or interrupt is only logged, and the method returns while tasks may still
            // be running.
            phaser.awaitAdvanceInterruptibly(0, times, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e1) {
            log.error("Discovery Devices TimeoutException, -{}", Utils.getLineInfo());
        }
    }

}
