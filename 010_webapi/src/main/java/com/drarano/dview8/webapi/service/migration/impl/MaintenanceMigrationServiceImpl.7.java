package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import java.util.List;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Only the private template rewrite is shown here; it edits the passed
 * ConfigurationTemplate in place and returns nothing.
 */
@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

	/**
	 * Fills default values into a configuration template for access point profiles,
	 * networks and radio rates, then rewrites related entries so their indexes match
	 * the new layout.
	 */
	private void fillDefaultAPProfileValues(ConfigurationTemplate configurationTemplate,
			boolean isWSNetworkGroupChanged) {

		List<String> ssIds = Lists.newArrayList();
		List<String> securityModes = Lists.newArrayList();
		List<String> wsNetworkRedirectModes = Lists.newArrayList();
		List<String> wsNetworkRedirectURLs = Lists.newArrayList();
		List<String> wpaVersionsSupporteds = Lists.newArrayList();
		List<String> wpaCipherSuites = Lists.newArrayList();
		List<String> wpaKeys = Lists.newArrayList();
		List<String> wpaPreAuthModes = Lists.newArrayList();
		List<String> wpaPreAuthLimits = Lists.newArrayList();
		List<String> wpaRoambackKeyCacheHoldtimes = Lists.newArrayList();
		List<String> defaultWEPKeys = Lists.newArrayList();
		List<String> wepKeys = Lists.newArrayList();
		List<String> wepKeyLengths = Lists.newArrayList();
		List<String> wepKey1s = Lists.newArrayList();
		List<String> broadcastKeyRefreshRates = Lists.newArrayList();
		List<String> sessionKeyRefreshRates = Lists.newArrayList();
		List<String> l3TunnelModes = Lists.newArrayList();
		List<String> l3TunnelSubnetIPs = Lists.newArrayList();
		List<String> l3TunnelSubnetMasks = Lists.newArrayList();

		List<Integer> vapIds = Lists.newArrayList();
		List<Integer> radioBasics = Lists.newArrayList();
		List<Integer> radioSupports = Lists.newArrayList();
		List<Integer> avaiableMCSIndexes = Lists.newArrayList();
		// First pass. It fills the wsAPProfileEntry defaults in place and otherwise only collects
		// values. The VAP, network and rate tables are rewritten in a second pass, so the result
		// does not depend on the order of entries in getConfigItems.
		for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
			// The profile defaults are applied only when the network group changed. They run even
			// if no wsNetworkId values are found later.
			if ("wsAPProfileEntry".equals(configItem.getName()) && isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("1"));
					} else if ("wsAPProfileName".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("Default"));
					} else if ("wsAPHardwareTypeID".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						// The enum value is looked up by its display name. If no enum entry is
						// named "Any", the current values are left untouched; the same applies to
						// "Disable" and "Enable" below.
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Any".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPProfileDisconnAPFwdingMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Disable".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPProfileDisconnAPMgmtMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Enable".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPWiredDetectionVlanId".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("1"));
					}
				}
			} else if ("wsNetworkEntry".equals(configItem.getName())) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsNetworkId".equals(relationalConfigItem.getName())) {
						// Each column keeps whatever list the item holds. A column not present in
						// the entry stays as the empty list created above.
						ssIds = relationalConfigItem.getValues();
					} else if ("wsNetworkRedirectMode".equals(relationalConfigItem.getName())) {
						wsNetworkRedirectModes = relationalConfigItem.getValues();
					} else if ("wsNetworkRedirectURL".equals(relationalConfigItem.getName())) {
						wsNetworkRedirectURLs = relationalConfigItem.getValues();
					} else if ("wsNetworkWPAVersionsSupported".equals(relationalConfigItem.getName())) {
						wpaVersionsSupporteds = relationalConfigItem.getValues();
					} else if ("wsNetworkWPACipherSuites".equals(relationalConfigItem.getName())) {
						wpaCipherSuites = relationalConfigItem.getValues();
					} else if ("wsNetworkWPAKey".equals(relationalConfigItem.getName())) {
						wpaKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2PreAuthenticationMode".equals(relationalConfigItem.getName())) {
						wpaPreAuthModes = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2PreAuthenticationLimit".equals(relationalConfigItem.getName())) {
						wpaPreAuthLimits = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2RoambackKeyCacheHoldtime".equals(relationalConfigItem.getName())) {
						wpaRoambackKeyCacheHoldtimes = relationalConfigItem.getValues();
					} else if ("wsNetworkStaticWEPAuthenticationMode".equals(relationalConfigItem.getName())) {
						// the authentication mode values are not collected
					} else if ("wsNetworkUseWEPTransferKeyIndex".equals(relationalConfigItem.getName())) {
						defaultWEPKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKeyType".equals(relationalConfigItem.getName())) {
						wepKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKeyLength".equals(relationalConfigItem.getName())) {
						wepKeyLengths = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKey1".equals(relationalConfigItem.getName())) {
						wepKey1s = relationalConfigItem.getValues();
					} else if ("wsNetworkSecurityMode".equals(relationalConfigItem.getName())) {
						securityModes = relationalConfigItem.getValues();
					} else if ("wsNetworkBcastKeyRefreshRate".equals(relationalConfigItem.getName())) {
						broadcastKeyRefreshRates = relationalConfigItem.getValues();
					} else if ("wsNetworkSessionKeyRefreshRate".equals(relationalConfigItem.getName())) {
						sessionKeyRefreshRates = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelMode".equals(relationalConfigItem.getName())) {
						l3TunnelModes = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelSubnetIP".equals(relationalConfigItem.getName())) {
						l3TunnelSubnetIPs = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelSubnetMask".equals(relationalConfigItem.getName())) {
						l3TunnelSubnetMasks = relationalConfigItem.getValues();
					}
				}
			} else if ("wsAPProfileVAPEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsVAPMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								vapIds.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioBasicRatesEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileRadioBasicDataMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								radioBasics.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioSupportedRatesEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileRadioSupportedDataMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								radioSupports.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioMCSIndexEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPRadioMCSIndexAvailable".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								avaiableMCSIndexes.add(i);
							}
						}
					}
				}
			}
		}

		// Runs only when the group changed and at least one wsNetworkId was collected. Otherwise
		// the VAP and network tables are left as they are, apart from the profile defaults set
		// above.
		if (!Utils.isEmpty(ssIds) && isWSNetworkGroupChanged) {
			List<String> vapAPProfileIds = Lists.newArrayList();
			List<String> vapSSIds = Lists.newArrayList();
			List<String> vapNetworkIds = Lists.newArrayList();
			// Builds one VAP row per numeric network id. For example, network ids ["1","3","8"]
			// give wsVAPId "0","2","7", wsVAPNetworkId "1","2","3", and "1" for the profile id,
			// radio interface and mode.
			for (int i = 0; i < ssIds.size(); i++) {
				if (Utils.isNumeric(ssIds.get(i))) {
					vapAPProfileIds.add("1");
					// The VAP id is the network id minus one, while the VAP network id is the
					// position plus one. An id that Utils.isNumeric rejects adds no row, but i
					// still advances, so the later network ids skip a number.
					vapSSIds.add(String.valueOf(Integer.valueOf(ssIds.get(i)) - 1));
					vapNetworkIds.add(String.valueOf(i + 1));
				}
			}

			// Walks the redirect modes rather than the URLs. A row with mode "1" gets an empty
			// URL; any other mode goes to fillNewValues. If no redirect modes were collected, the
			// URL column is set to an empty list.
			List<String> newWsNetworkRedirectURLs = Lists.newArrayList();
			if (!Utils.isEmpty(wsNetworkRedirectModes)) {
				for (int i = 0; i < wsNetworkRedirectModes.size(); i++) {
					if ("1".equals(wsNetworkRedirectModes.get(i))) {
						newWsNetworkRedirectURLs.add("");
					} else {
						fillNewValues(wsNetworkRedirectURLs, newWsNetworkRedirectURLs);
					}
				}
			}

			// For L3 tunnel mode "2", the subnet IP and mask are blanked together; other modes
			// pass both through fillNewValues. With no modes collected, both columns become empty
			// lists.
			List<String> newL3TunnelSubnetIPs = Lists.newArrayList();
			List<String> newL3TunnelSubnetMasks = Lists.newArrayList();
			if (!Utils.isEmpty(l3TunnelModes)) {
				for (int i = 0; i < l3TunnelModes.size(); i++) {
					if ("2".equals(l3TunnelModes.get(i))) {
						newL3TunnelSubnetIPs.add("");
						newL3TunnelSubnetMasks.add("");
					} else {
						fillNewValues(l3TunnelSubnetIPs, newL3TunnelSubnetIPs);
						fillNewValues(l3TunnelSubnetMasks, newL3TunnelSubnetMasks);
					}
				}
			}

			// These lists replace the matching network columns in the second pass. Each one is
			// built only from the security modes loop below.
			List<String> newWpaVersionsSupporteds = Lists.newArrayList();
			List<String> newWpaCipherSuites = Lists.newArrayList();
			List<String> newWpaKeys = Lists.newArrayList();
			List<String> newWpaPreAuthModes = Lists.newArrayList();
			List<String> newWpaPreAuthLimits = Lists.newArrayList();
			List<String> newWpaRoambackKeyCacheHoldtimes = Lists.newArrayList();
			List<String> newWepAuthKeyTypes = Lists.newArrayList();
			List<String> newDefaultWEPKeys = Lists.newArrayList();
			List<String> newWepKeys = Lists.newArrayList();
			List<String> newWepKeyLengths = Lists.newArrayList();
			List<String> newWepKey1s = Lists.newArrayList();
			List<String> newBroadcastKeyRefreshRates = Lists.newArrayList();
			List<String> newSessionKeyRefreshRates = Lists.newArrayList();

			// For each network row, the security mode decides which columns go through
			// fillNewValues; every other column gets an empty string. A mode other than "1" to "5"
			// adds nothing to any list for that row. The static WEP authentication mode column
			// only ever receives empty strings here.
			if (!Utils.isEmpty(securityModes)) {
				for (int i = 0; i < securityModes.size(); i++) {
					if ("1".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaCipherSuites.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						newBroadcastKeyRefreshRates.add("");
						newSessionKeyRefreshRates.add("");
						newWpaKeys.add("");
					} else if ("2".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						fillNewValues(defaultWEPKeys, newDefaultWEPKeys);
						newWepKeys.add("");
						newWepKeyLengths.add("");
						fillNewValues(wepKeyLengths, newWepKeyLengths);
						fillNewValues(wepKey1s, newWepKey1s);
						newBroadcastKeyRefreshRates.add("");
						newSessionKeyRefreshRates.add("");
						newWpaKeys.add("");
					} else if ("3".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaCipherSuites.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						fillNewValues(sessionKeyRefreshRates, newSessionKeyRefreshRates);
						newWpaKeys.add("");
					} else if ("4".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						fillNewValues(wpaCipherSuites, newWpaCipherSuites);
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						fillNewValues(wepKeys, newWepKeys);
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						newSessionKeyRefreshRates.add("");
						fillNewValues(wpaKeys, newWpaKeys);
					} else if ("5".equals(securityModes.get(i))) {
						fillNewValues(wpaVersionsSupporteds, newWpaVersionsSupporteds);
						fillNewValues(wpaCipherSuites, newWpaCipherSuites);
						fillNewValues(wpaPreAuthModes, newWpaPreAuthModes);
						fillNewValues(wpaPreAuthLimits, newWpaPreAuthLimits);
						fillNewValues(wpaRoambackKeyCacheHoldtimes, newWpaRoambackKeyCacheHoldtimes);
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						fillNewValues(sessionKeyRefreshRates, newSessionKeyRefreshRates);
						newWpaKeys.add("");
					}
				}
			}

			// Second pass. It writes the rebuilt lists back. wsNetworkRedirectMode,
			// wsNetworkSecurityMode and wsNetworkL3TunnelMode are not rewritten, so the derived
			// columns are still read against those unchanged rows.
			for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
				if ("wsAPProfileVAPEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						// wsAPProfileId, wsAPRadioInterface and wsVAPMode all receive
						// vapAPProfileIds, so each VAP row gets "1" in all three.
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsVAPId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapSSIds);
						} else if ("wsVAPMode".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsVAPNetworkId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapNetworkIds);
						}
					}
				} else if ("wsNetworkEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsNetworkId".equals(relationalConfigItem.getName())) {
							// The network ids are written back as they were collected, including
							// any entry that produced no VAP row.
							relationalConfigItem.setValues(ssIds);
						} else if ("wsNetworkRedirectURL".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWsNetworkRedirectURLs);
						} else if ("wsNetworkWPAVersionsSupported".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaVersionsSupporteds);
						} else if ("wsNetworkWPACipherSuites".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaCipherSuites);
						} else if ("wsNetworkWPAKey".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaKeys);
						} else if ("wsNetworkWPA2PreAuthenticationMode".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaPreAuthModes);
						} else if ("wsNetworkWPA2PreAuthenticationLimit".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaPreAuthLimits);
						} else if ("wsNetworkWPA2RoambackKeyCacheHoldtime".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaRoambackKeyCacheHoldtimes);
						} else if ("wsNetworkStaticWEPAuthenticationMode".equals(relationalConfigItem.getName())) {
							// This is not taken from a collected column. It comes from
							// newWepAuthKeyTypes, which holds one empty string per network row
							// with security mode "1" to "5".
							relationalConfigItem.setValues(newWepAuthKeyTypes);
						} else if ("wsNetworkUseWEPTransferKeyIndex".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newDefaultWEPKeys);
						} else if ("wsNetworkWEPKeyType".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKeys);
						} else if ("wsNetworkWEPKeyLength".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKeyLengths);
						} else if ("wsNetworkWEPKey1".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKey1s);
						} else if ("wsNetworkBcastKeyRefreshRate".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newBroadcastKeyRefreshRates);
						} else if ("wsNetworkSessionKeyRefreshRate".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newSessionKeyRefreshRates);
						} else if ("wsNetworkL3TunnelSubnetIP".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newL3TunnelSubnetIPs);
						} else if ("wsNetworkL3TunnelSubnetMask".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newL3TunnelSubnetMasks);
						}
					}
				}
			}

		}

		// Second mode. Every column of the VAP, basic rate, supported rate and MCS index tables is
		// passed to filterVlaues with the positions collected for that table. This way all columns
		// of one table are treated by the same row selection.
		if (!isWSNetworkGroupChanged) {
			List<String> vapAPProfileIds = Lists.newArrayList();
			List<String> vapNetworkIds = Lists.newArrayList();
			List<String> newVAPIds = Lists.newArrayList();
			if (!Utils.isEmpty(vapIds)) {
				for (int i = 0; i < vapIds.size(); i++) {
					vapAPProfileIds.add("1");
					vapNetworkIds.add(String.valueOf(i + 1));
					newVAPIds.add(String.valueOf(i));
				}
			}

			// If a table had no rows marked "1", its position list is empty, and that empty list
			// is still passed to filterVlaues for every column of the table.
			for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
				if ("wsAPProfileVAPEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							// The VAP table is filtered by the wsVAPMode positions, including the
							// wsVAPMode column itself. The rate and MCS tables likewise use their
							// own mode or availability column.
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPNetworkId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioBasicRatesEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileRadioBasicDataMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsBasicDataRate".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioSupportedRatesEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsSupportedDataRate".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileRadioSupportedDataMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioMCSIndexEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPRadioMCSIndexValue".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioMCSIndexAvailable".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						}
					}
				}
			}

		}
	}

}
