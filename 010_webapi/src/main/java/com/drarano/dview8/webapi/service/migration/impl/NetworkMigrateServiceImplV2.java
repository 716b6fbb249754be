/*
 * Copies probe, discovery-parameter, SNMP-credential and device records from a source database
 * reached through MongoURIParamsV2 into this system's probes, networks, credits, credit-network
 * links and devices. migrateNetwork pages through Prb_Probe rows 100 at a time. For each usable
 * probe it stores a Probe, builds one Network whose discovery ranges come from getDiscoverPara,
 * links that network's credits, then stores the devices that getDevices builds from Dvc_Permanent
 * and its side tables. The two credit maps created in migrateNetwork are shared across all probes,
 * so a credential with the same hash code is stored once and reused. Progress for both tables goes
 * through MigrationStatisticsService, and a stored SUCCESS or Failure status stops a run early.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.LACPPortStatus;
import com.drarano.dview8.common.model.device.LLDPStatus;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.IpRange;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.credit.CreditNetworkDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.NetworkMigrateServiceV2;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetworkMigrateServiceImplV2 implements NetworkMigrateServiceV2
{
	private static final Logger log = LoggerFactory.getLogger(NetworkMigrateServiceImplV2.class);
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

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private DeviceTypeDBService deviceTypeDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	/**
	 * Holds per-table status and counters; migrateNetwork writes progress to it and also reads the
	 * status back before each page to decide whether to stop.
	 */
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;

	@Autowired
	private WebApiUtils webApiUtils;

	/**
	 * Site id that createSite uses when it creates the site. createSite replaces it with the
	 * stored id when a site named siteName already exists, and every network built afterwards
	 * copies it. As an instance field of this bean, the last value carries over between calls.
	 */
	private String siteId = StringUtils.resetId("site");

	/**
	 * Name used to find or create the site; it is also copied onto each network (setSite) and each
	 * device (setSiteName).
	 */
	private String siteName = "site";

	@Autowired
	private DeviceDBService deviceService;

	/**
	 * getNodeCount supplies the ceiling that getDevices compares the running managed-device count
	 * against.
	 */
	@Autowired
	private LicenseServerService licenseServer;

	/**
	 * Reads the Prb_DiscoverPara rows whose PBSN equals probeSN, 200 per page, and returns the
	 * documents that become discovery ranges: each ordinary row itself, or each csvFiles entry of
	 * a CoverageType 3 row. It also turns each SNMPConfig into Credit objects and stores the new
	 * ones. Under each returned document's _id it records that document's credits in creditMap, so
	 * the caller can find a range's credits by the same _id. creditIntMap, keyed by
	 * Credit.hashCode(), lets a matching credential found under any probe reuse the first stored
	 * Credit.
	 */
	private List<Document> getDiscoverPara(MongoURIParamsV2 input, Map<String, List<Credit>> creditMap, Map<Integer, Credit> creditIntMap,
			String probeSN)
	{
		String tableName = "Prb_DiscoverPara";
		List<Document> outList = new ArrayList<>();
		List<QueryParam> params = new ArrayList<>();
		QueryParam<String> param = new QueryParam<>();
		param.setKey("PBSN");
		param.setType("is");
		param.setValue(probeSN);
		params.add(param);
		// A zero count returns the empty list without issuing any page query.
		long  count = dv7DataMovePersistence.countByCondition(input, tableName, params);
		if (count <= 0)
		{
			return outList;
		}
		Date now = new Date();
		List<Credit> credits = null;
		Credit creditInfo = null;
		List<Credit> deviceCredits = null;
		List<Document> discoverParaList = null;
		int j = 1;
		int sum = 0;
		int creditCount = 0;
		String nameCount = "";
		String id = null;
		String name = null;
		Integer creditInt = null;
		// i only counts down the remaining rows, while j is the 1-based page number passed to
		// selectByCondition; with count 450 the loop reads pages 1, 2 and 3 (i = 450, 250, 50).
		for (long i = count; i > 0; i -= 200)
		{
			discoverParaList = dv7DataMovePersistence.selectByCondition(input, tableName, params, j, 200, null);
			for (Document discoverPara : discoverParaList)
			{
				// Rows missing any of these four keys are skipped silently and do not advance sum.
				if (discoverPara.get("_id") == null || discoverPara.get("CoverageType") == null
						|| discoverPara.get("SnmpVersion") == null || discoverPara.get("PBSN") == null)
				{
					continue;
				}

				// CoverageType 2 rows are dropped here; 0 and 1 are parsed as ranges and subnets
				// by migrateNetwork, and 3 carries a csvFiles list. Non-numeric text makes
				// Integer.valueOf throw, which reaches migrateNetwork's outer catch and marks both
				// tables Failure.
				Integer coverageType = Integer.valueOf(discoverPara.get("CoverageType").toString());
				if (coverageType == null || coverageType == 2)
				{
					continue;
				}

				Integer snmpVersion = Integer.valueOf(discoverPara.get("SnmpVersion").toString());
				if (snmpVersion == null || snmpVersion < 0)
				{
					continue;
				}
				// sum counts accepted rows across all pages and feeds the generated credit names.
				sum++;
				List<Document> list = new ArrayList<>();
				// Each csvFiles entry gets an _id made of the parent _id plus its index (parent
				// "abc" gives "abc0", "abc1", ...) and the parent's PBSN, so entries stay distinct
				// as creditMap keys. Each entry must carry its own SnmpVersion and SNMPConfig,
				// because those are read from the entry below.
				if (coverageType == 3)
				{
					list = discoverPara.get("csvFiles", List.class);
					if (Utils.isEmpty(list))
					{
						log.error("Object: {}, csvFiles is empty, not support network", discoverPara.get("_id"));
						continue;
					}
					for (int index = 0; index < list.size(); index++)
					{
						list.get(index).put("_id", discoverPara.get("_id").toString() + index);
						list.get(index).put("PBSN", discoverPara.get("PBSN"));
					}
				}else {
					// An ordinary row is treated as a one-entry list so the credential loop below
					// handles both shapes.
					list.add(discoverPara);
				}
				for (Document credit:list) {
					creditCount++;
					// Builds a name suffix as (j-1)*100 + sum, then "-", then creditCount; for
					// example j=2, sum=5 and creditCount=7 give "105-7".
					nameCount = (j-1)*100 + sum + "-" + creditCount;
					id = credit.get("_id").toString();
					// Re-read per entry, so a csvFiles entry's own version decides which
					// credential kinds are built for it.
					snmpVersion = Integer.valueOf(credit.get("SnmpVersion").toString());
					List<String> snmpConfig = credit.get("SNMPConfig", List.class);
					String config = null;
					String[] community = null;
					// An entry without SNMPConfig gets no creditMap key but is still returned, so
					// migrateNetwork later drops its range for lack of credits.
					if (Utils.isEmpty(snmpConfig))
					{
						log.error("Object: {}, SNMPConfig is empty", credit);
						continue;
					}
					deviceCredits = new ArrayList<>();
					List<Credit> creditList = new ArrayList<>();
					// SnmpVersion selects the credential kinds: 0 only v1, 1 only v2c, 2 only v3,
					// 3 v1+v2c, 4 v1+v3, 5 v2c+v3, 6 all three. Any other value builds none, and
					// the entry is skipped by the empty check below.
					if (snmpVersion == 0 || snmpVersion == 3
							|| snmpVersion == 4 || snmpVersion == 6)
					{
						//v1
						creditInfo = new Credit();
						creditInfo.setAuthenticationType("snmpv1");
						creditInfo.setName("snmpv1" +"_"+nameCount +"("+probeSN+")");
						config = snmpConfig.get(0);
						// SNMPConfig[0] holds the read community, optionally followed by the write
						// community after a separator character; a missing write part becomes an
						// empty string. v1 and v2c both read this element.
						community = config.split("\u03c9");
						creditInfo.setReadCommunity(community[0]);
						creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
						creditList.add(creditInfo);
					}

					if (snmpVersion == 1 || snmpVersion == 3
							|| snmpVersion == 5 || snmpVersion == 6)
					{
						//v2
						creditInfo = new Credit();
						creditInfo.setAuthenticationType("snmpv2c");
						creditInfo.setName("snmpv2c" +"_"+nameCount +"("+probeSN+")");
						creditInfo.setNonRepeaters(0);
						creditInfo.setMaxRepeaters(10);
						config = snmpConfig.get(0);
						community = config.split("\u03c9");
						creditInfo.setReadCommunity(community[0]);
						creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
						creditList.add(creditInfo);
					}

					if (snmpVersion == 2 || snmpVersion == 4
							|| snmpVersion == 5 || snmpVersion == 6)
					{
						//v3
						creditInfo = new Credit();
						creditInfo.setAuthenticationType("snmpv3");
						creditInfo.setName("snmpv3"+"_"+nameCount+"("+probeSN+")");
						creditInfo.setNonRepeaters(0);
						creditInfo.setMaxRepeaters(10);
						// The v3 settings come from SNMPConfig[1], split on the same separator:
						// user name, then auth algorithm and password, then privacy algorithm and
						// password.
						config = snmpConfig.get(1);
						community = config.split("\u03c9");
						if (community[0] == null)
						{
							log.error("Object: {}, snmpv3 userName is empty", id);
							continue;
						}
						creditInfo.setUserName(community[0]);
						// Later checks overwrite earlier ones, so 1 or 2 fields give NoAuthNoPriv,
						// 3 or 4 give AuthNoPriv, and 5 or more give AuthPriv.
						if (community.length >= 1)
						{
							creditInfo.setMode("NoAuthNoPriv");
						}
						if (community.length >= 3)
						{
							creditInfo.setMode("AuthNoPriv");
							creditInfo.setAuthAlgorithm(community[1]);
							creditInfo.setAuthPassword(community[2]);
						}
						if (community.length >= 5)
						{
							creditInfo.setMode("AuthPriv");
							creditInfo.setPrivacyAlgorithm(community[3]);
							creditInfo.setPrivacyPassword(community[4]);
						}
						creditList.add(creditInfo);
					}
					if (Utils.isEmpty(creditList))
					{
						continue;
					}
					// The generated name is removed and the fixed port 161, timeout 4 and retry 1
					// are set before hashCode is taken. This keeps the name, which differs for
					// every credential, out of the hashed state.
					for (Credit c:creditList)
					{
						name = c.getName();
						c.setName(null);
						c.setPort(161);
						c.setTimeout(4);
						c.setRetry(1);
						creditInt = c.hashCode();

						// A credential already seen in this run is reused as is; no new record is
						// written.
						if (creditIntMap.get(creditInt) != null)
						{
							deviceCredits.add(creditIntMap.get(creditInt));
							continue;
						}
						// For a new credential, the id is derived from the hash value through
						// StringUtils.resetId, and the generated name is restored before storing.
						String creditId = StringUtils.resetId(creditInt.toString());
						c.setName(name);
						c.setCreateTime(now);
						c.setUpdateTime(now);
						c.setCreditId(creditId);
						c.setShard(true);
						c.setUserId("PublicID");

						credits = new ArrayList<>();
						credits.add(c);

						// A failed insert is only logged; the credit is still cached in
						// creditIntMap and attached to this entry.
						try
						{
							snmpCreditDBService.addSnmpCredits(credits);
						}catch (Exception e)
						{
							log.error("add Credit failed , Exception : {}", e);
						}
						creditIntMap.put(creditInt, c);
						deviceCredits.add(c);
					}
					// Keyed by the entry's _id; if a later entry has the same _id, its list
					// replaces the earlier one.
					creditMap.put(id, deviceCredits);
				}
				outList.addAll(list);
			}
			// Advances to the next page for the following iteration.
			j++;
		}
		return outList;
	}
	
	/**
	 * Looks up the site named siteName in orgId. If none exists it creates one with the current
	 * siteId; otherwise it adopts the stored id into siteId. It must run before networks are
	 * built, because each network copies siteId.
	 */
	private void createSite(String orgId)
	{
		String id = siteDBService.querySiteIdByName(orgId, siteName);
		if (Utils.isEmpty(id))
		{
			Site site = new Site();
			site.setId(siteId);
			site.setName(siteName);
			site.setOrgId(orgId);
			site.setCreateTime(new Date());
			site.setUpdateTime(new Date());
			siteDBService.createSite(site);
		}else {
			siteId = id;
		}
	}

	/**
	 * Returns true when a range with exactly this value already exists, after merging creditList
	 * into that range's credits. Credits whose ids the range already holds are not added. Returns
	 * false without changes when no range matches; migrateNetwork uses true to skip building a
	 * duplicate range.
	 */
	private Boolean checkDiscoveryRange (List<DiscoveryRange> discoveryRanges, String ipPara, List<Credit> creditList)
	{
		if (!Utils.isEmpty(discoveryRanges))
		{
			for (DiscoveryRange discoveryRange:discoveryRanges)
			{
				if (discoveryRange == null || Utils.isEmpty(discoveryRange.getValue()))
				{
					continue;
				}
				if (discoveryRange.getValue().equals(ipPara))
				{
					List<Credit> credits = discoveryRange.getCredits();
					if (Utils.isEmpty(credits))
					{
						// An existing range with no credits gets a fresh list filled from
						// creditList, rather than the caller's list itself.
						credits = new ArrayList<>();
						credits.addAll(creditList);
						discoveryRange.setCredits(credits);
					}else {
						// Merging is by credit id; null entries in the existing list are ignored
						// when collecting ids.
						List<String> creditIds = new ArrayList<>();
						for (Credit c:credits)
						{
							if (c == null)
							{
								continue;
							}
							creditIds.add(c.getCreditId());
						}
						for (Credit credit:creditList)
						{
							if (!creditIds.contains(credit.getCreditId()))
							{
								credits.add(credit);
							}
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	private Boolean checkDiscoveryFormat (Integer coverageType, String ipPara)
	{
		if (Utils.isEmpty(ipPara) || coverageType == null)
		{
			return true;
		}
		if (coverageType == 0)
		{
			String[] ipRangeParts = ipPara.split("~");
			if (ipPara.indexOf("~") >= 0 && ipRangeParts.length == 2)
			{
				return false;
			}
		}else if (coverageType == 1 && ipPara.indexOf("/") >= 0)
		{
			return false;
		}
		return true;
	}


	/**
	 * Migrates Prb_Probe and, per probe, Dvc_Permanent. It returns true on completion or when a
	 * stored status already reads SUCCESS or Failure. An exception reaching the outer catch marks
	 * both tables Failure with its message and returns false. Exceptions from single probe,
	 * network, credit-link and device inserts are logged and the run continues.
	 */
	@Override
	public boolean migrateNetwork(MongoURIParamsV2 input, MigrateBaseInfo baseInfo)
	{
		String tableName = "Prb_Probe";
		String tableName1 = "Dvc_Permanent";
		try {
			// A table already marked SUCCESS or Failure is not migrated again. The same check
			// repeats before each page, so a status written elsewhere during the run ends it at
			// the next page.
			MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()))
			{
				return true;
			}

			// Created once per run and shared by every probe: creditIntMap holds stored
			// credentials by hash code, and creditMap maps a discovery-parameter _id to its
			// credits.
			Map<Integer, Credit> creditIntMap = new HashMap<>();
			Map<String, List<Credit>> creditMap = new HashMap<>();
			// Device types are loaded once here and passed to each getDevices call.
			Map<String, DeviceType> deviceTypeMap = getDeviceType();
			// Must come before any network is built, since each network reads siteId.
			createSite(baseInfo.getOrgId());
			long count = dv7DataMovePersistence.count(input, tableName);
			long count1 = dv7DataMovePersistence.count(input, tableName1);
			long migrationProbeCount = 0;
			long migrationDeviceCount = 0;
			// Both tables are marked RUN with their totals and zero progress before any row is
			// read; an empty Prb_Probe marks both SUCCESS at once.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationProbeCount);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.RUN.getValue(), null, tableName1, migrationDeviceCount, count1, null);
			if (count <= 0)
			{
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationProbeCount);
				migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, tableName1, migrationDeviceCount, count1, null);
				return true;
			}


			boolean isUpdate =  false;
			Date now = null;
			Date update = null;
			Probe probeInfo = null;
			List<Probe> probeInfos = null;
			List<Document> probeList = null;
			Network network = null;
			List<CreditNetwork> creditNetworks = null;
			CreditNetwork creditNetwork = null;
			List<Credit> credits = null;
			// Collects the distinct credit ids across all ranges of the current probe's network;
			// it is cleared for each probe.
			List<String> creditIds = new ArrayList<>();
			int j = 1;
			// Network names already used in this run, checked to make later duplicates unique.
			Set<String> probeNames = Sets.newHashSet();
			for (long i = count; i > 0; i -= 100)
			{
				tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()))
				{
					return true;
				}
				// Queried once per page; it supplies the probe id for the row whose SN is "local".
				String probeId = probeDBService.queryLocalProbeId();
				probeList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;

				for (Document probe : probeList)
				{
					// Probes missing these keys, inactive or overdue are logged and skipped
					// entirely, so they get no network or devices.
					if (probe.get("_id") == null || probe.get("SN") == null
							|| probe.get("Active") == null || probe.get("Overdue") == null || probe.get("ActiveTime") == null)
					{
						log.error("Object: {}, Data abnormity", probe);
						continue;
					}
					// Boolean.valueOf treats any text other than "true" (in any case) as false, so
					// such a probe counts as inactive.
					Boolean active = Boolean.valueOf(probe.get("Active").toString());
					if (!active)
					{
						log.error("Object: {}, Probe not active", probe);
						continue;
					}
					Boolean overdue = Boolean.valueOf(probe.get("Overdue").toString());
					if (overdue)
					{
						log.error("Object: {}, Probe not use", probe);
						continue;
					}
					isUpdate =  false;
					creditIds.clear();
					String probeSN = probe.get("SN").toString();
					now = probe.getDate("ActiveTime");
					update = probe.getDate("UpTime");

					probeInfo = new Probe();
					// The "local" row maps onto the existing local probe: no Probe is inserted for
					// it, but its network and devices are still created under that probe id.
					if ("local".equals(probeSN))
					{
						probeInfo.setProbeId(probeId);
						isUpdate = true;
					}else {
						probeInfo.setProbeId(StringUtils.resetId(probe.get("_id").toString()));
					}
					if (!isUpdate)
					{
						probeInfo.setSysDescription(probe.get("Description")==null?"":probe.get("Description").toString());
						probeInfo.setUpdateTime(update);
						probeInfo.setCreateTime(now);
						probeInfo.setIp(probe.get("IP") == null ? null :probe.get("IP").toString());
						probeInfo.setPort(17600);
						probeInfo.setIsEnable(true);
						probeInfo.setIsOnline(probe.get("Online") == null ? false:probe.getBoolean("Online"));
						probeInfo.setStatus(probeInfo.getIsOnline() ? "online" : "offline");
						probeInfo.setProbeIsActivated(true);
					}
					probeInfo.setLocation(probe.get("Location")==null?"":probe.get("Location").toString());
					probeInfo.setProbeName(probe.get("Name")==null?"":probe.get("Name").toString());
					probeInfos = new ArrayList<>();
					probeInfos.add(probeInfo);

					try
					{
						if (!isUpdate)
						{
							probeDBService.addProbes(probeInfos);
						}
						// The increment sits outside the isUpdate check, so the local probe counts
						// toward progress too; the progress record is updated after every probe.
						migrationProbeCount++;
						migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationProbeCount, null, null);
					} catch (Exception e)
					{
						// Even after a failed probe insert, the network and devices are still
						// built for this probe id.
						log.error("Object: {}, add probe failed , Exception : {}", probeInfo, e);
					}

					network = new Network();
					// Both the network id and a non-local probe id are derived from the probe
					// row's _id.
					network.setNetworkId(StringUtils.resetId(probe.get("_id").toString()));
					network.setNetworkName(probe.get("Name")==null?"":probe.get("Name").toString());
					// A repeated name gets "-" plus the last five digits of the current
					// millisecond time; for example a time value ending in 12345 turns "Lab" into
					// "Lab-12345". The suffixed name is recorded as well.
					if (probeNames.contains(network.getNetworkName()))
					{
						String stamStr = System.currentTimeMillis()+"";
						stamStr = stamStr.substring(stamStr.length() - 5, stamStr.length());
						network.setNetworkName(network.getNetworkName()  + "-" + stamStr);
					}
					probeNames.add(network.getNetworkName());
					network.setSiteId(siteId);
					network.setSite(siteName);
					network.setProbeId(probeInfo.getProbeId());
					network.setRecurrent(false);
					network.setImmediatelyExecute(true);
					// ActiveTime is present: a row without it was skipped above.
					network.setSpecificDatestamp(now.getTime());
					network.setAutoManaged(true);
					network.setDetectionTool("Probe");
					network.setPrimaryProbeId(probeInfo.getProbeId());
					network.setDiscoveryState("2");
					network.setLatestDiscoveryTime(probe.getDate("LatelyDiscoverTime"));
					network.setCreateTime(now);
					network.setUpdateTime(update);
					DiscoveryScope discoveryScope = new DiscoveryScope();
					List<DiscoveryRange> discoveryRanges = new ArrayList<>();
					DiscoveryRange discoveryRange = null;
					// Credits for every discovery parameter of this probe are created and cached
					// before any range is built, so the creditMap lookups below can find them.
					List<Document> bsons = getDiscoverPara(input, creditMap, creditIntMap, probeSN);
					if (!Utils.isEmpty(bsons))
					{
						for (Document bson : bsons)
						{
							// Each entry needs an _id, a non-empty IPPara and a CoverageType; an
							// entry whose _id has no credits in creditMap is also dropped.
							if (bson == null || bson.get("_id") == null
									|| bson.get("IPPara") == null || Utils.isEmpty(bson.get("IPPara").toString())
									|| bson.get("CoverageType") == null)
							{
								log.error("Object: {}, Data abnormity, not support network", bson == null ? null : bson.get("_id"));
								continue;
							}
							credits = creditMap.get(bson.get("_id").toString());
							if (Utils.isEmpty(credits))
							{
								log.error("Object: {}, network discoveryRange credit is empty ", bson.get("_id"));
								continue;
							}
							String ipPara = bson.get("IPPara").toString();
							ipPara = ipPara.replace("-", "~");
							// For a repeated value, the credits are merged into the existing range
							// instead of creating a second one.
							if (checkDiscoveryRange(discoveryRanges, ipPara, credits))
							{
								log.error("Object: {}, network discoveryRange repeat", bson.get("_id"));
								continue;
							}
							discoveryRange = new DiscoveryRange();
							discoveryRange.setRangeId(Utils.getUUID());

							Integer coverageType = bson.getInteger("CoverageType");
							discoveryRange.setValue(ipPara);
							if (coverageType == 0)
							{
								if (checkDiscoveryFormat(coverageType, ipPara))
								{
									log.error("Object: {}, network discoveryRange format error", bson.get("_id"));
									continue;
								}
								discoveryRange.setType("ipRange");
								String[] ipParas = ipPara.split("~");
								if (ipParas[0].trim().equals(ipParas[1].trim()))
								{
									discoveryRange.setValue(ipParas[0]);
									discoveryRange.setType("ip");
								}else {
									IpRange ipRange = new IpRange();
									ipRange.setStartIp(ipParas[0]);
									ipRange.setEndIp(ipParas[1]);
									discoveryRange.setIpRange(ipRange);
								}
							}else if  (coverageType == 1){
								if (checkDiscoveryFormat(coverageType, ipPara))
								{
									log.error("Object: {}, network discoveryRange format error", bson.get("_id"));
									continue;
								}
								discoveryRange.setCidr(ipPara);
								discoveryRange.setType("subnet");
							}
							discoveryRange.setIpProtocol("ipv4");
							discoveryRange.setCredits(credits);
							discoveryRanges.add(discoveryRange);
							// Only credits of newly built ranges are added to the link list;
							// credits merged into an earlier range are not.
							for (Credit credit:credits)
							{
								if (!creditIds.contains(credit.getCreditId()))
								{
									creditIds.add(credit.getCreditId());
								}
							}
						}
					}
					discoveryScope.setDiscoveryRanges(discoveryRanges);
					network.setDiscoveryScope(discoveryScope);

					// A failed network insert is logged, and the credit links and devices are
					// still attempted.
					try
					{
						networkDBService.createNetwork(network);
					} catch (Exception e)
					{
						log.error("Object: {}, add network failed , Exception : {}", network, e);
					}

					// Creates one CreditNetwork per distinct credit id of this network, each with
					// a fresh id.
					if (!Utils.isEmpty(creditIds))
					{
						creditNetworks = new ArrayList<>();
						for (String creditId : creditIds)
						{
							creditNetwork = new CreditNetwork();
							creditNetwork.setNetworkId(network.getNetworkId());
							creditNetwork.setId(StringUtils.resetId(Utils.getUUID()));
							creditNetwork.setCreditId(creditId);
							creditNetworks.add(creditNetwork);
						}
						try
						{
							creditNetworkDBService.addCreditNetworks(creditNetworks);
						} catch (Exception e)
						{
							log.error("Object: {}, add credit network failed , Exception : {}", creditNetworks, e);
						}
					}

					// Any exception from getDevices is not caught here, so it ends the whole run
					// through the outer catch.
					List<Device> devices = getDevices(input, probeSN, deviceTypeMap);
					if (!Utils.isEmpty(devices))
					{
						for (Device device : devices)
						{
							// getCredit builds credits with no name and the same port, timeout and
							// retry that getDiscoverPara sets before hashing, so a device
							// credential can find the stored copy by hash code. Without a match
							// the parsed credit stays as is, and a device with no credit gets an
							// empty Credit.
							if (device.getCredit() != null && creditIntMap.get(device.getCredit().hashCode()) != null)
							{
								device.setCredit(creditIntMap.get(device.getCredit().hashCode()));
							}else if (device.getCredit() == null)
							{
								device.setCredit(new Credit());
							}
							device.setNetworkId(network.getNetworkId());
							device.setNetworkName(network.getNetworkName());
							// Overwrites the status that getDevices derived from RunStatus.
							device.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
						}
						try
						{
							// The device count grows only when the whole batch insert succeeds.
							deviceDBService.createDevices(devices);
							migrationDeviceCount += devices.size();
							migrationStatisticsService.modifyMigrationSum(null, null, tableName1, migrationDeviceCount, null, null);
						} catch (Exception e)
						{
							log.error("Object: {}, add device failed , Exception : {}", devices, e);
						}
					}
				}
			}
			// Reaching this point marks both tables SUCCESS with the final counts.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationProbeCount);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, tableName1, migrationDeviceCount, null, null);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null,null, null);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName1, null, null, null);
			return false;
		}
	}

	/**
	 * Builds Device objects for the Dvc_Permanent rows whose PBSN equals probeSN, reading 100 per
	 * page in ascending DiscoveredTime order. Each device is filled from its template, the first
	 * matching sys-info table and Dvc_Asset. Nothing is stored here; migrateNetwork inserts the
	 * returned list. The template cache lasts for one call only.
	 */
	private List<Device> getDevices(MongoURIParamsV2 input, String probeSN, Map<String, DeviceType> deviceTypeMap) throws Exception
	{
		Map<String, DeviceTemplate> oid2DeviceTemplateMap = new HashMap<>();
		List<Device> outList = new ArrayList<>();
		List<QueryParam> params = new ArrayList<>();
		QueryParam<String> param = new QueryParam<>();
		param.setKey("PBSN");
		param.setType("is");
		param.setValue(probeSN);
		params.add(param);
		long  count = dv7DataMovePersistence.countByCondition(input, "Dvc_Permanent", params);
		if (count <= 0)
		{
			return outList;
		}
		List<Document> devices = null;
		Device d = null;
		int j = 1;
		Date now = new Date();
		// The running count starts from deviceDBService.countByType(null, "1", null) and rises as
		// rows are marked "1". A managed row becomes "1" only while the license node count exceeds
		// the running count: with a limit of 10 and a start of 9, only the earliest-discovered
		// managed row gets "1".
		Long managedDeviceCount = deviceDBService.countByType(null, "1", null);
		Long maxManagedCount = licenseServer.getNodeCount();
		Map<String, String> sorts = new LinkedMap<>();
		sorts.put("DiscoveredTime", "ASC");
		// Fallback template used when a row has no OID or no template matches it.
		DeviceTemplate otherDeviceTemplate = deviceTemplateDBService.queryDeviceTemplateById("Other");
		for (long i = count; i > 0; i -= 100)
		{
			devices = dv7DataMovePersistence.selectByCondition(input, "Dvc_Permanent", params, j, 100, sorts);
			for (Document device : devices)
			{
				if (device.get("PBSN") == null || device.get("IP") == null
						|| device.get("_id") == null)
				{
					log.error("Object: {}, Data abnormity", device);
					continue;
				}
				String oid = device.get("OID") == null ? null:device.get("OID").toString();
				String deviceId = device.get("_id").toString();
				d = new Device();
				// A missing Managed value, or any text other than "true", counts as unmanaged.
				Boolean isManaged = device.get("Managed") == null ? false : Boolean.valueOf(device.get("Managed").toString());
				if (isManaged != null && isManaged && maxManagedCount > managedDeviceCount)
				{
					d.setDeviceRunType("1");
				}else {
					d.setDeviceRunType("0");
				}
				d.setId(StringUtils.resetId(deviceId));
				d.setMacAddr(device.get("MAC")==null?null:device.get("MAC").toString());
				d.setIpAddr(device.get("IP").toString());
				d.setIpAlias(IpUtils.formatIp2Ipv6NoColon(d.getIpAddr()));
				d.setSysObjectId(oid);
				// Templates found by OID are cached for this call. A miss is not cached, so an
				// unknown OID is queried again for every row that carries it.
				DeviceTemplate deviceTemplate = oid2DeviceTemplateMap.get(oid);
				if (deviceTemplate == null && oid != null)
				{
					List<String> devTmpltFields = Arrays.asList("modelName","vendorName","deviceTypeId","deviceTemId","deviceCategoryId","deviceCategory");
					deviceTemplate = deviceTemplateDBService.queryBySOID(oid, devTmpltFields);
					if (deviceTemplate != null)
					{
						oid2DeviceTemplateMap.put(oid, deviceTemplate);
					}
				}
				if (deviceTemplate != null)
				{
					d.setModuleType(deviceTemplate.getModelName());
					d.setDeviceTemId(deviceTemplate.getDeviceTemId());
					d.setDeviceCategoryId(deviceTemplate.getDeviceCategoryId());
					d.setDeviceType(deviceTemplate.getDeviceCategory());
					DeviceType deviceType = deviceTypeMap.get(deviceTemplate.getDeviceTypeId());
					if (deviceType != null)
					{
						d.setDeviceSecondaryType(deviceType.getName());
						d.setDeviceSecondaryTypeId(deviceType.getId());
					}
					d.setVendor(deviceTemplate.getVendorName());
				}else if (otherDeviceTemplate != null)
				{
					d.setModuleType(otherDeviceTemplate.getModelName());
					d.setDeviceTemId(otherDeviceTemplate.getDeviceTemId());
					d.setDeviceCategoryId(otherDeviceTemplate.getDeviceCategoryId());
					d.setDeviceType(otherDeviceTemplate.getDeviceCategory());
					DeviceType deviceType = deviceTypeMap.get(otherDeviceTemplate.getDeviceTypeId());
					if (deviceType != null)
					{
						d.setDeviceSecondaryType(deviceType.getName());
						d.setDeviceSecondaryTypeId(deviceType.getId());
					}
					d.setVendor(otherDeviceTemplate.getVendorName());
				}
				d.setSiteName(siteName);
				// RunStatus "0", "1" and "2" map to ONLINE, OFFLINE and UNKNOWN; anything else
				// leaves the status null.
				String deviceStatus = device.get("RunStatus")==null?"":device.get("RunStatus").toString();
				Integer status = null;
				if (deviceStatus.equalsIgnoreCase("0"))
				{
					status = DeviceStatusEnum.ONLINE.getValue();
				}else if (deviceStatus.equalsIgnoreCase("1"))
				{
					status = DeviceStatusEnum.OFFLINE.getValue();
				}else if (deviceStatus.equalsIgnoreCase("2"))
				{
					status = DeviceStatusEnum.UNKNOWN.getValue();
				}
				d.setStatus(status);
				d.setSysContact(device.get("Contact")==null?"":device.get("Contact").toString());
				d.setSysDescription(device.get("Description")==null?"":device.get("Description").toString());
				d.setSysLocation(device.get("Location")==null?"":device.get("Location").toString());
				d.setSysName(device.get("DeviceName")==null?"":device.get("DeviceName").toString());
				// Replaces an absent or empty DeviceName with "N/A".
				if (Utils.isEmpty(d.getSysName()))
				{
					d.setSysName("N/A");
				}


				Document deviceInfo = null;
				// Sys-info tables are tried in order: Dvc_APSysInfo only when DevL1Class is "ap"
				// (any case), then Dvc_WLSwitchSysInfo, Dvc_SwitchSysInfo and Dvc_BaseSysInfo. The
				// first table with a row for this _id is used.
				String devL1Class = device.get("DevL1Class")==null?"":device.get("DevL1Class").toString();
				if (!Utils.isEmpty(devL1Class)  && devL1Class.equalsIgnoreCase("ap"))
				{
					deviceInfo = getBaseDeviceInfo(input, "Dvc_APSysInfo", deviceId);
				}

				if (deviceInfo == null)
				{
					deviceInfo = getBaseDeviceInfo(input, "Dvc_WLSwitchSysInfo", deviceId);
				}

				if (deviceInfo == null)
				{
					deviceInfo = getBaseDeviceInfo(input,"Dvc_SwitchSysInfo", deviceId);
				}

				if (deviceInfo == null)
				{
					deviceInfo = getBaseDeviceInfo(input,"Dvc_BaseSysInfo", deviceId);
				}
				// When no table had a row, extInfo does nothing, so the device's credit and
				// extended info stay unset.
				extInfo(d, deviceInfo, device);
				//discovery status
				d.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE);
				// Missing timestamps fall back to the time this call started.
				d.setLastPingTime(device.get("UpdateTime")==null?now:device.getDate("UpdateTime"));
				d.setCreateTime(device.get("DiscoveredTime")==null?now:device.getDate("DiscoveredTime"));
				d.setDiscoveryTime(d.getCreateTime());
				d.setUpdateTime(device.get("UpdateTime")==null?now:device.getDate("UpdateTime"));
				// managedTime is kept as the text form of the date, via Date.toString.
				d.setManagedTime(device.get("DiscoveredTime")==null?now.toString():device.getDate("DiscoveredTime").toString());

				additional(input, deviceId, d);

				outList.add(d);
				// Only devices marked "1" raise the running count, so later rows see them in the
				// license check.
				if (d.getDeviceRunType().equalsIgnoreCase("1"))
				{
					managedDeviceCount ++;
				}
			}
			j++;
		}
		return outList;
	}

	/**
	 * Indexes all device types by id so getDevices can resolve a template's deviceTypeId; if two
	 * types share an id, the later one in the query order wins.
	 */
	private Map<String, DeviceType> getDeviceType()
	{
		Map<String, DeviceType> map = new HashMap<>();
		List<DeviceType> deviceTypes = deviceTypeDBService.queryAllOrderByName(true);
		if (!Utils.isEmpty(deviceTypes))
		{
			for (DeviceType deviceType:deviceTypes)
			{
				map.put(deviceType.getId(), deviceType);
			}
		}
		return map;
	}

	/**
	 * Returns the first row of the given table whose DevId equals deviceId, or null when there is
	 * none.
	 */
	private Document getBaseDeviceInfo(MongoURIParamsV2 input, String table, String deviceId)
	{
		List<QueryParam> params = new ArrayList<>();
		QueryParam<String> param = new QueryParam<>();
		param.setKey("DevId");
		param.setType("is");
		param.setValue(deviceId);
		params.add(param);
		List<Document> result = dv7DataMovePersistence.selectByCondition(input, table, params, null);
		if (!Utils.isEmpty(result))
		{
			return result.get(0);
		}
		return null;
	}

	/**
	 * Does nothing when deviceSysInfo is null. Otherwise it copies the sys-info fields onto the
	 * device and onto a new DeviceExtInfo. deviceInfo is the Dvc_Permanent row and supplies
	 * Firmware, Hardware, SerialNumber and Dependency. Missing flags default to false, and missing
	 * text or numbers default to null. It also sets the device credit from SNMP and SNMPPara
	 * through getCredit.
	 */
	private void extInfo(Device device , Document deviceSysInfo, Document deviceInfo) throws Exception
	{
		if (deviceSysInfo != null)
		{
			device.setBridgeAddress(deviceSysInfo.get("BridgeMAC")==null?"":deviceSysInfo.get("BridgeMAC").toString());
			String upTime = deviceSysInfo.get("SysUpTime")==null?"":deviceSysInfo.get("SysUpTime").toString();
			device.setSysUpTime(Utils.formatSysUpTime(upTime));
			DeviceExtInfo extInfo = new DeviceExtInfo();
			extInfo.setAuthPassword(deviceSysInfo.get("AuthPassword")==null?null:deviceSysInfo.get("AuthPassword").toString());
			extInfo.setAuthProtocol(deviceSysInfo.get("AuthProtocol")==null?null:deviceSysInfo.get("AuthProtocol").toString());
			extInfo.setAuthUserName(deviceSysInfo.get("AuthUserName")==null?null:deviceSysInfo.get("AuthUserName").toString());
			extInfo.setBridgeMac(deviceSysInfo.get("BridgeMAC")==null?null:deviceSysInfo.get("BridgeMAC").toString());
			extInfo.setDhcpStatus(deviceSysInfo.get("DHCPStatus")==null?null:deviceSysInfo.get("DHCPStatus").toString());
			extInfo.setFwVersion(deviceInfo.get("Firmware")==null?null:deviceInfo.get("Firmware").toString());
			extInfo.setHttpsPort(deviceSysInfo.get("HTTPSPort")==null?null:deviceSysInfo.getInteger("HTTPSPort"));
			extInfo.setHttpsStatus(deviceSysInfo.get("HTTPSStatus")==null?null:deviceSysInfo.get("HTTPSStatus").toString());
			extInfo.setHwVersion(deviceInfo.get("Hardware")==null?null:deviceInfo.get("Hardware").toString());
			extInfo.setIfMac(deviceSysInfo.get("IFMAC")==null?null:deviceSysInfo.get("IFMAC").toString());
			List<Document> lacpList = deviceSysInfo.get("LACPPortStatus")==null?null:deviceSysInfo.get("LACPPortStatus", List.class);
			extInfo.setLacpPortStatus(getLACP(lacpList));
			extInfo.setLldpId(deviceSysInfo.get("LLDPId")==null?null:deviceSysInfo.get("LLDPId").toString());
			List<Document> lldpList = deviceSysInfo.get("LLDPStatus")==null?null:deviceSysInfo.get("LLDPStatus", List.class);
			extInfo.setLldpStatus(getLLDP(lldpList));
			extInfo.setPoeStatus(deviceSysInfo.get("POEStatus")==null?null:deviceSysInfo.get("POEStatus").toString());
			extInfo.setPortCount(deviceSysInfo.get("PortCount")==null?null:deviceSysInfo.getInteger("PortCount"));
			extInfo.setPrivateMac(deviceSysInfo.get("PrivateMAC")==null?null:deviceSysInfo.get("PrivateMAC").toString());
			extInfo.setRequireFWReboot(deviceSysInfo.get("RequireFWReboot")==null?false:deviceSysInfo.getBoolean("RequireFWReboot"));
			extInfo.setSerialNumber(deviceInfo.get("SerialNumber")==null?null:deviceInfo.get("SerialNumber").toString());
			extInfo.setServices(deviceSysInfo.get("Services")==null?null:deviceSysInfo.get("Services").toString());
			extInfo.setSnmp(deviceSysInfo.get("SNMP")==null?null:deviceSysInfo.getInteger("SNMP"));
			extInfo.setSnmpPara(deviceSysInfo.get("SNMPPara")==null?null:deviceSysInfo.get("SNMPPara").toString());
			device.setCredit(getCredit(extInfo.getSnmp(), extInfo.getSnmpPara()));
			extInfo.setStatckCount(deviceSysInfo.get("StatckCount")==null?null:deviceSysInfo.getInteger("StatckCount"));
			extInfo.setSupport(deviceSysInfo.get("isSupport")==null?false:deviceSysInfo.getBoolean("isSupport"));
			extInfo.setSupportDHCP(deviceSysInfo.get("SupportDHCP")==null?false:deviceSysInfo.getBoolean("SupportDHCP"));
			extInfo.setSupportDLMS(deviceSysInfo.get("SupportDLMS")==null?false:deviceSysInfo.getBoolean("SupportDLMS"));
			extInfo.setSupportHTTPS(deviceSysInfo.get("SupportHTTPS")==null?false:deviceSysInfo.getBoolean("SupportHTTPS"));
			extInfo.setSupportLACP(deviceSysInfo.get("SupportLACP")==null?false:deviceSysInfo.getBoolean("SupportLACP"));
			extInfo.setSupportLLDP(deviceSysInfo.get("SupportLLDP")==null?false:deviceSysInfo.getBoolean("SupportLLDP"));
			extInfo.setSupportPanel(deviceSysInfo.get("SupportPanel")==null?false:deviceSysInfo.getBoolean("SupportPanel"));
			extInfo.setSupportPOE(deviceSysInfo.get("SupportPOE")==null?false:deviceSysInfo.getBoolean("SupportPOE"));
			extInfo.setSupportPrivatePort(deviceSysInfo.get("SupportPrivatePort")==null?false:deviceSysInfo.getBoolean("SupportPrivatePort"));
			extInfo.setSupportRMON(deviceSysInfo.get("SupportRMON")==null?false:deviceSysInfo.getBoolean("SupportRMON"));
			extInfo.setSupportSafeguard(deviceSysInfo.get("SupportSafeguard")==null?false:deviceSysInfo.getBoolean("SupportSafeguard"));
			extInfo.setSupportSNTP(deviceSysInfo.get("SupportSNTP")==null?false:deviceSysInfo.getBoolean("SupportSNTP"));
			extInfo.setSupportSpanning(deviceSysInfo.get("SupportSpanning")==null?false:deviceSysInfo.getBoolean("SupportSpanning"));
			extInfo.setSupportSSH(deviceSysInfo.get("SupportSSH")==null?false:deviceSysInfo.getBoolean("SupportSSH"));
			extInfo.setSupportSSHPort(deviceSysInfo.get("SupportSSHPort")==null?false:deviceSysInfo.getBoolean("SupportSSHPort"));
			extInfo.setSupportStack(deviceSysInfo.get("SupportStack")==null?false:deviceSysInfo.getBoolean("SupportStack"));
			extInfo.setSupportSyslog(deviceSysInfo.get("SupportSyslog")==null?false:deviceSysInfo.getBoolean("SupportSyslog"));
			extInfo.setSupportTelnet(deviceSysInfo.get("SupportTelnet")==null?false:deviceSysInfo.getBoolean("SupportTelnet"));
			extInfo.setSupportTelnetPort(deviceSysInfo.get("SupportTelnetPort")==null?false:deviceSysInfo.getBoolean("SupportTelnetPort"));
			// True only when TotalFlash is present and its text is non-empty.
			extInfo.setSupportTotalFlash(deviceSysInfo.get("TotalFlash")==null?false:!Utils.isEmpty(deviceSysInfo.get("TotalFlash").toString()));
			extInfo.setSupportTrap(deviceSysInfo.get("SupportTrap")==null?false:deviceSysInfo.getBoolean("SupportTrap"));
			extInfo.setSupportWeb(deviceSysInfo.get("SupportWeb")==null?false:deviceSysInfo.getBoolean("SupportWeb"));
			extInfo.setSwitchDLMSStatus(deviceSysInfo.get("SwitchDLMSStatus")==null?null:deviceSysInfo.get("SwitchDLMSStatus").toString());
			extInfo.setSyslogStatus(deviceSysInfo.get("SyslogStatus")==null?null:deviceSysInfo.get("SyslogStatus").toString());
			extInfo.setSysUpTime(Utils.formatSysUpTime(upTime));
			extInfo.setTelnetPort(deviceSysInfo.get("TelnetPort")==null?null:deviceSysInfo.getInteger("TelnetPort"));
			extInfo.setTelnetStatus(deviceSysInfo.get("TelnetStatus")==null?null:deviceSysInfo.get("TelnetStatus").toString());
			// The TotalFlash text is multiplied by 1024, so "512" gives 524288; empty text gives 0
			// and an absent field gives null.
			extInfo.setTotalFlash(deviceSysInfo.get("TotalFlash")==null?null: Utils.isEmpty(deviceSysInfo.getString("TotalFlash")) ? 0L : Long.valueOf(deviceSysInfo.getString("TotalFlash"))*1024L);
			extInfo.setTrapStatus(deviceSysInfo.get("TrapStatus")==null?null:deviceSysInfo.get("TrapStatus").toString());
			extInfo.setWebPort(deviceSysInfo.get("WebPort")==null?null:deviceSysInfo.getInteger("WebPort"));
			extInfo.setWlanStatus(deviceSysInfo.get("WLanStatus")==null?null:deviceSysInfo.get("WLanStatus").toString());
			extInfo.setMaxMngAPCount(deviceSysInfo.get("MaxMngAPCount")==null?null:deviceSysInfo.getInteger("MaxMngAPCount"));
			// These boolean status fields become "Enable" or "Disable", or null when absent.
			extInfo.setRmonStatus(deviceSysInfo.get("RMONStatus")==null?null:deviceSysInfo.getBoolean("RMONStatus") ? "Enable" : "Disable");
			extInfo.setSntpStatus(deviceSysInfo.get("SNTPStatus")==null?null:deviceSysInfo.getBoolean("SNTPStatus") ? "Enable" : "Disable");
			extInfo.setSpanningStatus(deviceSysInfo.get("SpanningStatus")==null?null:deviceSysInfo.getBoolean("SpanningStatus") ? "Enable" : "Disable");
			extInfo.setSafeguardStatus(deviceSysInfo.get("SafeguardStatus")==null?null:deviceSysInfo.getBoolean("SafeguardStatus") ? "Enable" : "Disable");
			extInfo.setAcManagedAp(deviceInfo.get("Dependency")==null?false:deviceInfo.getBoolean("Dependency"));
			device.setExtInfo(extInfo);
		}
	}

	/**
	 * Parses one device's SNMP version and settings text into a single Credit: 0 gives v1, 1 or 3
	 * give v2c, and 2, 4, 5 or 6 give v3, using the same separator and field order as
	 * getDiscoverPara. A null version or empty text returns an empty Credit without the port,
	 * timeout and retry defaults. Any other version returns a Credit holding only those defaults.
	 */
	private Credit getCredit (Integer snmpVersion, String snmpInfo)
	{
		Credit creditInfo = new Credit();
		if (snmpVersion == null || Utils.isEmpty(snmpInfo))
		{
			return creditInfo;
		}
		String[] community = null;
		if (snmpVersion == 0)
		{
			//v1
			creditInfo.setAuthenticationType("snmpv1");
			community = snmpInfo.split("\u03c9");
			creditInfo.setReadCommunity(community[0]);
			creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
		}else if (snmpVersion == 1 || snmpVersion == 3)
		{
			//v2
			creditInfo.setAuthenticationType("snmpv2c");
			creditInfo.setNonRepeaters(0);
			creditInfo.setMaxRepeaters(10);
			community = snmpInfo.split("\u03c9");
			creditInfo.setReadCommunity(community[0]);
			creditInfo.setWriteCommunity(community.length > 1 ? community[1] : "");
		}else if (snmpVersion == 2 || snmpVersion == 4
				|| snmpVersion == 5 || snmpVersion == 6)
		{
			//v3
			creditInfo.setAuthenticationType("snmpv3");
			creditInfo.setNonRepeaters(0);
			creditInfo.setMaxRepeaters(10);
			community = snmpInfo.split("\u03c9");
			if (community[0] == null)
			{
				return null;
			}
			creditInfo.setUserName(community[0]);
			if (community.length >= 1)
			{
				creditInfo.setMode("NoAuthNoPriv");
			}
			if (community.length >= 3)
			{
				creditInfo.setMode("AuthNoPriv");
				creditInfo.setAuthAlgorithm(community[1]);
				creditInfo.setAuthPassword(community[2]);
			}
			if (community.length >= 5)
			{
				creditInfo.setMode("AuthPriv");
				creditInfo.setPrivacyAlgorithm(community[3]);
				creditInfo.setPrivacyPassword(community[4]);
			}
		}
		creditInfo.setPort(161);
		creditInfo.setTimeout(4);
		creditInfo.setRetry(1);
		return creditInfo;
	}

	/**
	 * Maps each entry's Port and Status into an LACPPortStatus; null or empty input yields an
	 * empty list rather than null.
	 */
	private List<LACPPortStatus> getLACP(List<Document> lacpList)
	{
		List<LACPPortStatus> lacps = new ArrayList<>();
		if (!Utils.isEmpty(lacpList))
		{
			LACPPortStatus lacpStatus = null;
			for (Document lacp : lacpList)
			{
				lacpStatus = new LACPPortStatus();
				lacpStatus.setPort(lacp.getInteger("Port"));
				lacpStatus.setStatus(lacp.getBoolean("Status"));
				lacps.add(lacpStatus);
			}
		}
		return lacps;
	}

	/**
	 * Maps each entry's Index and Status into an LLDPStatus; null or empty input yields an empty
	 * list rather than null.
	 */
	private List<LLDPStatus> getLLDP(List<Document> lldpList)
	{
		List<LLDPStatus> lldps = new ArrayList<>();
		if (!Utils.isEmpty(lldpList))
		{
			LLDPStatus lldpStatus  = null;
			for (Document lldp : lldpList)
			{
				lldpStatus = new LLDPStatus();
				lldpStatus.setIndex(lldp.getInteger("Index"));
				lldpStatus.setStatus(lldp.getBoolean("Status"));
				lldps.add(lldpStatus);
			}
		}
		return lldps;
	}

	/**
	 * Copies asset details from the first Dvc_Asset row whose DeviceID matches. Each field is set
	 * only when present, so absent fields keep the device's current value. BuyDate and
	 * MaintainTerm are stored as epoch milliseconds.
	 */
	private void additional(MongoURIParamsV2 input, String deviceId, Device device)
	{
		List<QueryParam> params = new ArrayList<>();
		QueryParam<String> param = new QueryParam<>();
		param.setKey("DeviceID");
		param.setType("is");
		param.setValue(deviceId);
		params.add(param);
		List<Document> infos = dv7DataMovePersistence.selectByCondition(input, "Dvc_Asset", params, 1, 1, null);
		if (!Utils.isEmpty(infos))
		{
			Document info = infos.get(0);

			if (info.get("BuyDate") != null)
			{
				device.setPurchaseData(info.getDate("BuyDate").getTime());
			}
			if (info.get("Memo") != null)
			{
				device.setDescription(info.getString("Memo"));
			}
			if (info.get("Storeman") != null)
			{
				device.setKeeper(info.getString("Storeman"));
			}
			if (info.get("MaintainTerm") != null)
			{
				device.setWarrantlyExpiration(info.getDate("MaintainTerm").getTime());
			}
			if (info.get("ServiceVendor") != null)
			{
				device.setServiceVendor(info.getString("ServiceVendor"));
			}
			if (info.get("Linkman") != null)
			{
				device.setServiceContact(info.getString("Linkman"));
			}
		}
	}

	/**
	 * Sends the devices of each network on the local probe to the core server as an
	 * "add-managed-devices" task for that probe. Any exception is logged by message only and ends
	 * the loop, so networks after a failing one are not submitted.
	 */
	@Override
	public void localProbeDiscover()
	{
		try {
			String probeId = probeDBService.queryLocalProbeId();
			List<Network> networks = networkDBService.queryByProbeId(probeId, new String[]{"networkId"});
			if (!Utils.isEmpty(networks)){
				for (Network network: networks) {
					addManagedDevices2Probe(probeId, network.getNetworkId());
				}
			}
		} catch (Exception e)
		{
			log.error("Local Probe Discover Device Error : {}", e.getMessage());
		}

	}

	/**
	 * Loads the network's devices with only the listed fields and wraps each in a BasicDevice, all
	 * sent in one task submission. A network with no devices submits nothing. BasicDevice also
	 * receives siteName, networkName, discoveryStatus, interfaceIps and description, which are not
	 * in the requested field list.
	 */
	private void addManagedDevices2Probe(String probeId,String networkId) throws Exception{
		List<String> networkIds = new ArrayList<>();
		networkIds.add(networkId);
		List<Device> devices = deviceService.queryDeviceByNetworkIds(networkIds, true,
				new String[]{"ipAddr", "macAddr", "networkId", "id", "sysObjectId", "deviceTemId"});
		if (!Utils.isEmpty(devices))
		{
			List<BasicDevice> basicDevices = new ArrayList<>();
			for (Device device: devices) {
				BasicDevice basicDevice = new BasicDevice(device.getId(), device.getMacAddr(), device.getSiteName(),
						device.getNetworkId(), device.getNetworkName(), device.getIpAddr(), device.getDiscoveryStatus(),
						device.getInterfaceIps(), device.getSysObjectId(), device.getDeviceTemId(), device.getDescription()
				);
				basicDevices.add(basicDevice);
			}
			BasicDevices basicDevicesInput = new BasicDevices(basicDevices);
			List<String> probeIds = Lists.newArrayList();
			probeIds.add(probeId);
			webApiUtils.submitTask2CoreServerPro(basicDevicesInput, null, "add-managed-devices",
					probeIds,null,null);
		}
	}
}
