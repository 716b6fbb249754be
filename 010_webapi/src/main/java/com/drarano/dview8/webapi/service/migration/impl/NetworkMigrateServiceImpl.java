/*
 * Copies probes, SNMP credentials and discovery networks from a source document store into the
 * current services. Each public method counts a source collection through Dv7DataMovePersistence,
 * reads it in pages of 100, filters and maps each document, and writes records one at a time, so a
 * failed insert is only logged. migrateNetwork builds on what the other two write. It uses the
 * source probe _id as the network's probe id, and it attaches a credential to a discovery range
 * only when a stored credential has the ID that migrateCredit derived from the same
 * Prb_DiscoverPara document. It also creates one fixed site, groups discover parameters by probe
 * serial (PBSN), and links each network to the credentials of its ranges.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.IpRange;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.credit.CreditNetworkDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.webapi.dto.input.basic.DataMoveInDto;
import com.drarano.dview8.webapi.service.migration.NetworkMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service whose only fields are injected services and constants, so no state is
 * carried from one call to the next.
 */
@Service
public class NetworkMigrateServiceImpl implements NetworkMigrateService {

    private static final Logger log = LoggerFactory.getLogger(NetworkMigrateServiceImpl.class);

    /**
     * Both the id and the name of the single site that createSite writes and that every migrated
     * network points at.
     */
    public static final String SITE_ID = "site";

    public static final String SITE_NAME = "site";

    /**
     * Every read passes the full source connection details from the DTO together with the
     * collection name.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private SnmpCreditDBService snmpCreditDBService;

    @Autowired
    private CreditNetworkDBService creditNetworkDBService;

    @Autowired
    private SiteDBService siteDBService;

    @Override
    public boolean migrateProbe(DataMoveInDto dataMoveInDto) {
        // Probe collection of the source; migrateNetwork pages through the same collection and
        // applies the same filters.
        String tableName = "Prb_Probe";
        long count = dv7DataMovePersistence.count(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName());
        // An empty or missing source collection is not an error; there is simply nothing to
        // migrate.
        if (count <= 0) {
            return true;
        }
        // One timestamp is shared by every record written in this run.
        Date date = new Date();
        Probe probeInfo = null;
        List<Probe> probeInfos = null;
        List<Document> probeList = null;
        int j = 1;
        // i counts the remaining documents down by the page size, and j is the page number,
        // starting at 1; e.g. count 250 gives three passes reading pages 1, 2 and 3 of 100.
        for (long i = count; i > 0; i -= 100L) {
            probeList = dv7DataMovePersistence.selectPageByTableName(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName(), j++, 100L);
            for (Document probe : probeList) {
                // Documents lacking any of the four fields needed for the checks and the id are
                // logged and skipped.
                if (probe.get("_id") == null || probe.get("SN") == null || probe.get("Active") == null || probe.get("Overdue") == null) {
                    log.error("Object: {}, Data abnormity", probe);
                    continue;
                }
                // Boolean.valueOf yields true only for the text "true" in any case, so a stored
                // "1" or "yes" counts as inactive and the probe is skipped.
                Boolean active = Boolean.valueOf(probe.get("Active").toString());
                if (!active) {
                    log.error("Object: {}, Probe not active", probe);
                    continue;
                }
                Boolean overdue = Boolean.valueOf(probe.get("Overdue").toString());
                if (overdue) {
                    log.error("Object: {}, Probe not use", probe);
                    continue;
                }
                probeInfo = new Probe();
                // The source _id becomes the probe id; migrateNetwork stores the same value as the
                // network's probeId and primaryProbeId, so the two line up.
                probeInfo.setProbeId(probe.get("_id").toString());
                probeInfo.setAllRangeIp(null);
                probeInfo.setAssociationCode(null);
                probeInfo.setCanManagedDeviceCount(null);
                probeInfo.setCoreServerIp(null);
                probeInfo.setCpuUsage(null);
                probeInfo.setCreateTime(date);
                probeInfo.setCurrentRxTraffic(null);
                probeInfo.setCurrentTxTraffic(null);
                probeInfo.setDiscoverDeviceCount(null);
                probeInfo.setDiskUsage(null);
                probeInfo.setIp(probe.get("IP") == null ? null : probe.get("IP").toString());
                // Every migrated probe is written as enabled and activated, whatever the source
                // says; only Online is carried over, defaulting to false.
                probeInfo.setIsEnable(true);
                probeInfo.setIsOnline(probe.get("Online") == null ? false : Boolean.valueOf(probe.get("Online").toString()));
                probeInfo.setLocation(probe.get("Location") == null ? "" : probe.get("Location").toString());
                probeInfo.setManagedDeviceCount(null);
                probeInfo.setMemoryUsage(null);
                probeInfo.setOsName(null);
                probeInfo.setPort(null);
                probeInfo.setProbeIsActivated(true);
                probeInfo.setProbeName(probe.get("Name") == null ? "" : probe.get("Name").toString());
                probeInfo.setStatus(null);
                probeInfo.setSysDescription(probe.get("Description") == null ? "" : probe.get("Description").toString());
                probeInfo.setUpdateTime(date);
                probeInfo.setVersionUpdateTime(null);
                // A one-element list per probe keeps insert failures isolated: the failing probe
                // is logged and the loop goes on.
                probeInfos = new ArrayList<>();
                probeInfos.add(probeInfo);
                try {
                    probeDBService.addProbes(probeInfos);
                } catch (Exception e) {
                    log.error("Object: {}, add probe failed , Exception : {}", probeInfo, e);
                }
            }
        }
        // Returns true whenever the loop completes, even if every insert failed.
        return true;
    }

    @Override
    public boolean migrateCredit(DataMoveInDto dataMoveInDto) {
        // Credentials are built from the discover-parameter collection, one per parameter
        // document, or one per CSV entry for coverage type 3.
        String tableName = "Prb_DiscoverPara";
        long count = dv7DataMovePersistence.count(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName());
        if (count <= 0) {
            return true;
        }
        Date date = new Date();
        List<Credit> credits = null;
        Credit creditInfo = null;
        List<Document> creditList = null;
        int j = 1;
        int sum = 0;
        long nameCount = 0;
        String id = null;
        String name = null;
        // Unlike the other loops, j is advanced at the end of the pass, because nameCount needs
        // the current page number while the page is processed.
        for (long i = count; i > 0; i -= 100L) {
            creditList = dv7DataMovePersistence.selectPageByTableName(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName(), j, 100L);
            sum = 0;
            for (Document credit : creditList) {
                sum++;
                // Position of the document across all pages, counting skipped ones; e.g. the third
                // document of page 2 gives (2 - 1) * 100 + 3 = 103 and a name such as
                // "snmpv2c103".
                nameCount = (j - 1) * 100 + sum;
                if (credit.get("_id") == null || credit.get("CoverageType") == null || credit.get("SnmpVersion") == null || credit.get("PBSN") == null) {
                    continue;
                }
                Integer coverageType = Integer.valueOf(credit.get("CoverageType").toString());
                // Coverage type 2 never yields a credential; getDiscoverPara applies the same
                // rule, so both sides see the same set of parameters.
                if (coverageType == null || coverageType == 2) {
                    continue;
                }
                Integer snmpVersion = Integer.valueOf(credit.get("SnmpVersion").toString());
                if (snmpVersion == null || snmpVersion < 0) {
                    continue;
                }
                List<Document> list = new ArrayList<>();
                // Type 3 keeps its entries in csvFiles. Each entry is changed in place to carry
                // the parent PBSN and an _id made of the parent _id plus its index, e.g. "p1"
                // gives "p10" and "p11". getDiscoverPara derives the same IDs, so credentials and
                // ranges match.
                if (coverageType == 3) {
                    list = credit.get("csvFiles", List.class);
                    if (Utils.isEmpty(list)) {
                        continue;
                    }
                    Document bson = null;
                    for (int a = 0; a < list.size(); a++) {
                        bson = list.get(a);
                        bson.put("_id", credit.get("_id").toString() + a);
                        bson.put("PBSN", credit.get("PBSN"));
                    }
                } else {
                    // Any other coverage type treats the document itself as its only entry.
                    list.add(credit);
                }
                for (Document c : list) {
                    creditInfo = new Credit();
                    id = c.get("_id").toString();
                    // For v1 and v2c the community string is read from index 0 of SNMPConfig; for
                    // v3 the user settings are read from index 1.
                    List<String> snmpConfig = c.get("SNMPConfig", List.class);
                    if (Utils.isEmpty(snmpConfig)) {
                        log.error("Object: {}, SNMPConfig is empty", credit.get("_id"));
                        continue;
                    }
                    String config = null;
                    String[] community = null;
                    // Source version codes map as follows: 0 to snmpv1, 1 or 3 to snmpv2c, and 2,
                    // 4, 5 or 6 to snmpv3.
                    if (snmpVersion == 0) {
                        creditInfo.setAuthenticationType("snmpv1");
                        name = "snmpv1" + nameCount;
                        config = snmpConfig.get(0);
                        // The stored string is split on a separator character. The first part is
                        // the read community and the second, if present, the write community; e.g.
                        // two parts "public" and "private" set both, while a single part leaves
                        // the write community "".
                        community = config.split("\u03c9");
                        creditInfo.setReadCommunity(community[0]);
                        creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
                    } else if (snmpVersion == 1 || snmpVersion == 3) {
                        creditInfo.setAuthenticationType("snmpv2c");
                        name = "snmpv2c" + nameCount;
                        // The v2c and v3 credentials get bulk settings of 0 non-repeaters and 10
                        // max repetitions.
                        creditInfo.setNonRepeaters(0);
                        creditInfo.setMaxRepeaters(10);
                        config = snmpConfig.get(0);
                        community = config.split("\u03c9");
                        creditInfo.setReadCommunity(community[0]);
                        creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
                    } else if (snmpVersion == 2 || snmpVersion == 4 || snmpVersion == 5 || snmpVersion == 6) {
                        creditInfo.setAuthenticationType("snmpv3");
                        name = "snmpv3" + nameCount;
                        creditInfo.setNonRepeaters(0);
                        creditInfo.setMaxRepeaters(10);
                        // The v3 parts are read in this order: user name, auth algorithm, auth
                        // password, privacy algorithm, privacy password.
                        config = snmpConfig.get(1);
                        community = config.split("\u03c9");
                        if (community[0] == null) {
                            log.error("Object: {}, snmpv3 userName is empty", credit.get("_id"));
                            continue;
                        }
                        creditInfo.setUserName(community[0]);
                        // The mode follows the number of parts, and later checks overwrite earlier
                        // ones. One or two parts give NoAuthNoPriv, three or four give AuthNoPriv,
                        // and five or more give AuthPriv. For example, parts user, a, p yield
                        // AuthNoPriv with algorithm a and password p.
                        if (community.length >= 1) {
                            creditInfo.setMode("NoAuthNoPriv");
                        }
                        if (community.length >= 3) {
                            creditInfo.setMode("AuthNoPriv");
                            creditInfo.setAuthAlgorithm(community[1]);
                            creditInfo.setAuthPassword( community[2]);
                        }
                        if (community.length >= 5) {
                            creditInfo.setMode("AuthPriv");
                            creditInfo.setPrivacyAlgorithm(community[3]);
                            creditInfo.setPrivacyPassword( community[4]);
                        }
                        creditInfo.setReadCommunity(community[0]);
                        creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
                    }
                    // Every credential gets the same transport defaults: port 161, the standard
                    // SNMP port, a timeout of 4 and a retry count of 1.
                    creditInfo.setPort(161);
                    creditInfo.setTimeout(4);
                    creditInfo.setRetry(1);
                    // The entry's _id, suffixed for CSV entries, becomes the credit id; this is
                    // the key that getCredit maps by when migrateNetwork looks up the credential
                    // for a range.
                    creditInfo.setCreditId(id);
                    creditInfo.setName(name);
                    creditInfo.setCreateTime(date);
                    creditInfo.setUpdateTime(date);
                    // As with probes, credentials are inserted one per call, so a failure only
                    // costs that record.
                    credits = new ArrayList<>();
                    credits.add(creditInfo);
                    try {
                        snmpCreditDBService.addSnmpCredits(credits);
                    } catch (Exception e) {
                        log.error("add Credit failed , Exception : {}", e);
                    }
                }
            }
            // The next page is read on the following pass.
            j++;
        }
        return true;
    }

    @Override
    public boolean migrateNetwork(DataMoveInDto dataMoveInDto, MigrateBaseInfo migrateBaseInfo) {
        // One network is built for each accepted probe in the probe collection.
        String tableName = "Prb_Probe";
        // The site is written before any network, because each network refers to it by the fixed
        // id.
        createSite(migrateBaseInfo.getOrgId());
        // Both lookups are loaded once, before paging. Credentials come from the store, not from
        // the source, so only credentials already saved, for example by migrateCredit, can be
        // attached to ranges.
        Map<String, List<Document>> probeMap = getDiscoverPara(dataMoveInDto);
        Map<String, Credit> creditMap = getCredit();
        long count = dv7DataMovePersistence.count(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName());
        if (count <= 0) {
            return true;
        }
        Date date = new Date();
        Network network = null;
        List<CreditNetwork> creditNetworks = null;
        CreditNetwork creditNetwork = null;
        List<Document> probeList = null;
        Credit credit = null;
        List<Credit> credits = null;
        // This list is reused for every probe and cleared at the start of each one.
        List<String> creditIds = new ArrayList<>();
        int j = 1;
        for (long i = count; i > 0; i -= 100L) {
            probeList = dv7DataMovePersistence.selectPageByTableName(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName(), j++, 100L);
            for (Document probe : probeList) {
                if (probe.get("_id") == null || probe.get("SN") == null || probe.get("Active") == null || probe.get("Overdue") == null) {
                    log.error("Object: {}, Data abnormity", probe);
                    continue;
                }
                // These are the same filters as migrateProbe, so a network is built only for a
                // probe that migrateProbe would accept.
                Boolean active = Boolean.valueOf(probe.get("Active").toString());
                if (!active) {
                    log.error("Object: {}, Probe not active", probe);
                    continue;
                }
                Boolean overdue = Boolean.valueOf(probe.get("Overdue").toString());
                if (overdue) {
                    log.error("Object: {}, Probe not use", probe);
                    continue;
                }
                network = new Network();
                // The network gets a new random id on every run; the source probe id is kept in
                // probeId and primaryProbeId.
                network.setNetworkId(Utils.getUUID());
                network.setNetworkName(probe.get("Name") == null ? "" : probe.get("Name").toString());
                network.setSiteId(NetworkMigrateServiceImpl.SITE_ID);
                network.setSite(NetworkMigrateServiceImpl.SITE_NAME);
                network.setProbeId(probe.get("_id").toString());
                network.setRecurrent(false);
                network.setImmediatelyExecute(true);
                network.setSpecificDatestamp(date.getTime());
                network.setAutoManaged(true);
                network.setDetectionTool("Probe");
                network.setPrimaryProbeId(probe.get("_id").toString());
                network.setDiscoveryState("2");
                network.setLatestDiscoveryTime(date);
                network.setCreateTime(date);
                network.setUpdateTime(date);

                // Clearing is required because the list outlives the loop; without it, an earlier
                // probe's credentials would also be linked to this network.
                creditIds.clear();
                DiscoveryScope discoveryScope = new DiscoveryScope();
                List<DiscoveryRange> discoveryRanges = new ArrayList<>();
                DiscoveryRange discoveryRange = null;
                String probeSN = probe.get("SN").toString();
                // The probe's discover parameters are found by matching its SN to the PBSN key
                // built in getDiscoverPara.
                List<Document> bsons = probeMap.get(probeSN);
                if (!Utils.isEmpty(bsons)) {
                    for (Document bson : bsons) {
                        // An entry needs an _id, a non-empty IPPara and a CoverageType to become a
                        // range; other entries are logged and skipped.
                        if (bson == null || bson.get("_id") == null || bson.get("IPPara") == null || Utils.isEmpty(bson.get("IPPara").toString())|| bson.get("CoverageType") == null) {
                            log.error("Object: {}, Data abnormity, not support network", bson == null ? null : bson.get("_id"));
                            continue;
                        }
                        // The lookup is by the entry _id, which is the credit id that
                        // migrateCredit stored for it, including the suffixed IDs of CSV entries.
                        credit = creditMap.get(bson.get("_id").toString());
                        if (credit == null) {
                            log.error("Object: {}, network discoveryRange credit is empty ", bson.get("_id"));
                            continue;
                        }
                        String ipPara = bson.get("IPPara").toString();
                        ipPara = ipPara.replace("-", "~");
                        // 如果重复，跳过
                        if (checkDiscoveryRange(discoveryRanges, ipPara, credit)) {
                            // By this point checkDiscoveryRange has already merged this credential
                            // into the matching range, so only the creation of a second range is
                            // skipped.
                            log.error("Object: {}, network discoveryRange repeat", bson.get("_id"));
                            continue;
                        }
                        // 新建
                        discoveryRange = new DiscoveryRange();
                        // Every new range gets a random id.
                        discoveryRange.setRangeId(Utils.getUUID());
                        Integer coverageType = Integer.valueOf(bson.get("CoverageType").toString());
                        discoveryRange.setValue(ipPara);
                        // Type 0 is a start~end range. The format check first ensures there are
                        // exactly two parts, so ipParas[1] exists when the range is split into
                        // start and end.
                        if (coverageType == 0) {
                            if (checkDiscoveryFormat(coverageType, ipPara)) {
                                log.error("Object: {}, network discoveryRange format error", bson.get("_id"));
                                continue;
                            }
                            discoveryRange.setType("ipRange");
                            String[] ipParas = ipPara.split("~");
                            IpRange ipRange = new IpRange();
                            ipRange.setStartIp(ipParas[0]);
                            ipRange.setEndIp(ipParas[1]);
                            discoveryRange.setIpRange(ipRange);
                        } else if (coverageType == 1) {
                            if (checkDiscoveryFormat(coverageType, ipPara)) {
                                log.error("Object: {}, network discoveryRange format error", bson.get("_id"));
                                continue;
                            }
                            discoveryRange.setType("subnet");
                        }
                        // Every range is recorded as IPv4.
                        discoveryRange.setIpProtocol("ipv4");
                        // Each new range starts with its own mutable single-credential list,
                        // because checkDiscoveryRange may later append to it when a duplicate
                        // value arrives.
                        credits = new ArrayList<>();
                        credits.add(credit);
                        discoveryRange.setCredits(credits);
                        discoveryRanges.add(discoveryRange);
                        // A credit id is recorded for linking only when a new range is created.
                        creditIds.add(credit.getCreditId());
                    }
                }
                // The scope is set even when no range was built, so a probe without usable
                // parameters still gets a network with an empty scope.
                discoveryScope.setDiscoveryRanges(discoveryRanges);
                network.setDiscoveryScope(discoveryScope);
                // A failed create is logged, and the linking step below still runs.
                try {
                    networkDBService.createNetwork(network);
                } catch (Exception e) {
                    log.error("Object: {}, add network failed , Exception : {}", network, e);
                }
                // One CreditNetwork is written per recorded credit id, each with a fresh id and
                // this network's generated id.
                if (!Utils.isEmpty(creditIds)) {
                    creditNetworks = new ArrayList<>();
                    for (String creditId : creditIds) {
                        creditNetwork = new CreditNetwork();
                        creditNetwork.setNetworkId(network.getNetworkId());
                        creditNetwork.setId(Utils.getUUID());
                        creditNetwork.setCreditId(creditId);
                        creditNetworks.add(creditNetwork);
                    }
                    creditNetworkDBService.addCreditNetworks(creditNetworks);
                }
            }
        }
        return true;
    }

    /**
     * Reads all discover parameters with the same filtering and CSV expansion as migrateCredit, so
     * the IDs match, and groups the resulting entries by PBSN. Returns an empty map when the
     * collection is empty.
     */
    private Map<String, List<Document>> getDiscoverPara(DataMoveInDto dataMoveInDto) {
        String tableName = "Prb_DiscoverPara";
        Map<String, List<Document>> map = new HashMap<>();
        long count = dv7DataMovePersistence.count(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName());
        if (count <= 0) {
            return map;
        }
        List<Document> discoverParaList = null;
        int j = 1;
        for (long i = count; i > 0; i -= 100L) {
            discoverParaList = dv7DataMovePersistence.selectPageByTableName(dataMoveInDto.getServerIp(), dataMoveInDto.getPort(), dataMoveInDto.getUserName(), dataMoveInDto.getPassword(), dataMoveInDto.getDbName(), tableName, dataMoveInDto.getAuthDbName(), j++, 100L);
            for (Document discoverPara : discoverParaList) {
                if (discoverPara.get("_id") == null || discoverPara.get("CoverageType") == null || discoverPara.get("SnmpVersion") == null || discoverPara.get("PBSN") == null) {
                    continue;
                }
                Integer coverageType = Integer.valueOf(discoverPara.get("CoverageType").toString());
                if (coverageType == null || coverageType == 2) {
                    continue;
                }
                Integer snmpVersion = Integer.valueOf(discoverPara.get("SnmpVersion").toString());
                if (snmpVersion == null || snmpVersion < 0) {
                    continue;
                }
                List<Document> list = new ArrayList<>();
                // Expansion gives the same parent-plus-index IDs as in migrateCredit, and it too
                // changes the embedded entries in place.
                if (coverageType == 3) {
                    Document bson = null;
                    list = discoverPara.get("csvFiles", List.class);
                    if (Utils.isEmpty(list)) {
                        continue;
                    }
                    for (int a = 0; a < list.size(); a++) {
                        bson = list.get(a);
                        bson.put("_id", discoverPara.get("_id").toString() + a);
                        bson.put("PBSN", discoverPara.get("PBSN"));
                    }
                } else {
                    list.add(discoverPara);
                }
                // The first list for a PBSN is stored as is, and later lists are appended to it;
                // e.g. two parameter documents with PBSN "S1" end up in a single list under "S1".
                String pbsn = discoverPara.get("PBSN").toString();
                if (map.get(pbsn) == null) {
                    map.put(pbsn, list);
                } else {
                    map.get(pbsn).addAll(list);
                }
            }
        }
        return map;
    }

    /**
     * Maps every stored SNMP credential by its credit id; a later credential with the same id
     * replaces an earlier one. Returns an empty map when none are stored.
     */
    private Map<String, Credit> getCredit() {
        Map<String, Credit> map = new HashMap<>();
        List<Credit> credits = snmpCreditDBService.queryAll("", new String[]{});
        if (Utils.isEmpty(credits)) {
            return map;
        }
        for (Credit credit : credits) {
            map.put(credit.getCreditId(), credit);
        }
        return map;
    }

    /**
     * Writes the single site, with fixed id and name "site", under the given organization and with
     * the current time as its create and update times.
     */
    private void createSite(String orgId) {
        Site site = new Site();
        site.setId(NetworkMigrateServiceImpl.SITE_ID);
        site.setName(NetworkMigrateServiceImpl.SITE_NAME);
        site.setOrgId(orgId);
        site.setCreateTime(new Date());
        site.setUpdateTime(new Date());
        siteDBService.createSite(site);
    }

    /**
     * 判断 工程中是否含有改ip
     *
     * @param ipPara ip
     * @return true：重复，false：不重复
     */
    private Boolean checkDiscoveryRange(List<DiscoveryRange> discoveryRanges, String ipPara, Credit credit) {
        // With no ranges yet, the value cannot repeat, so the first range of a network is always
        // new.
        if (!Utils.isEmpty(discoveryRanges)) {
            for (DiscoveryRange discoveryRange : discoveryRanges) {
                if (discoveryRange != null && !Utils.isEmpty(discoveryRange.getValue()) && discoveryRange.getValue().equals(ipPara)) {
                    List<Credit> credits = discoveryRange.getCredits();
                    if (!Utils.isEmpty(credits)) {
                        boolean isRepeat = false;
                        // Credentials are compared by creditId; one not yet present is appended to
                        // the existing range's credit list in place.
                        for (Credit c : credits) {
                            if (c.getCreditId().equals(credit.getCreditId())) {
                                isRepeat = true;
                                break;
                            }
                        }
                        if (!isRepeat) {
                            credits.add(credit);
                        }
                    } else {
                        // A matching range without credentials gets a new list holding this
                        // credential.
                        credits = new ArrayList<>();
                        credits.add(credit);
                        discoveryRange.setCredits(credits);
                    }
                    // Returns true on any value match, whether or not the credential had to be
                    // added.
                    return true;
                }
            }
        }
        return false;
    }

    private Boolean checkDiscoveryFormat(Integer coverageType, String ipPara) {
        if (Utils.isEmpty(ipPara) || coverageType == null) {
            return true;
        }
        if (coverageType == 0) {
            String[] ipRangeParts = ipPara.split("~");
            // Java's split drops trailing empty parts, so a value such as "a~" yields one part and
            // is rejected even though it contains "~".
            if (ipPara.indexOf("~") < 0 || ipRangeParts.length != 2) {
                return true;
            }
        } else if (coverageType == 1) {
            if (ipPara.indexOf("/") < 0) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
