package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import java.util.List;
import org.springframework.stereotype.Service;

/**
 * Rewrites configuration templates in place. Multi-SSID security columns are rebuilt per SSID, and
 * wireless MAC ACL columns are cut down to the rows that have an address.
 */
@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    /**
     * Reads the per-SSID columns of dot11MssidEntry and dot11MssidRADIUSEntry and classifies each
     * SSID by its authentication/encryption pair. It then writes back column lists that stay
     * index-aligned, because every classified SSID adds exactly one value to each of the thirteen
     * new lists. If several items share one of these names, the last one read supplies the values,
     * and every such item receives the same new lists.
     */
    private void filterMultiSSIDTemplate(ConfigurationTemplate template) {
        List<String> authentications = Lists.newArrayList();
        List<String> encryptions = Lists.newArrayList();
        List<String> keyIndexs = Lists.newArrayList();
        List<String> wepKeys = Lists.newArrayList();
        List<String> cipherTypes = Lists.newArrayList();
        List<String> passPhrases = Lists.newArrayList();
        List<String> keyTypes = Lists.newArrayList();
        List<String> intervals = Lists.newArrayList();
        List<String> keyControls = Lists.newArrayList();
        List<String> radiusServers = Lists.newArrayList();
        List<String> radiusPorts = Lists.newArrayList();
        List<String> radiusSecrets = Lists.newArrayList();
        List<String> radiusIntervals = Lists.newArrayList();
        // Columns not found in the template keep their empty starting list, so fillNewValues
        // yields "" for them.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MssidEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidAuthentication".equals(relConfigItem.getName())) {
                        authentications = relConfigItem.getValues();
                    } else if ("dot11MssidEncryption".equals(relConfigItem.getName())) {
                        encryptions = relConfigItem.getValues();
                    } else if ("dot11MssidWepKeyIndex".equals(relConfigItem.getName())) {
                        keyIndexs = relConfigItem.getValues();
                    } else if ("dot11MssidWepKey".equals(relConfigItem.getName())) {
                        wepKeys = relConfigItem.getValues();
                    } else if ("dot11MssidCipherType".equals(relConfigItem.getName())) {
                        cipherTypes = relConfigItem.getValues();
                    } else if ("dot11MssidPassPhrase".equals(relConfigItem.getName())) {
                        passPhrases = relConfigItem.getValues();
                    } else if ("dot11MssidKeyType".equals(relConfigItem.getName())) {
                        keyTypes = relConfigItem.getValues();
                    } else if ("dot11MssidGroupKeyUpdateInterval".equals(relConfigItem.getName())) {
                        intervals = relConfigItem.getValues();
                    } else if ("dot11MssidAutoRekeyControl".equals(relConfigItem.getName())) {
                        keyControls = relConfigItem.getValues();
                    }
                }
            } else if ("dot11MssidRADIUSEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidRADIUSServer".equals(relConfigItem.getName())) {
                        radiusServers = relConfigItem.getValues();
                    } else if ("dot11MssidRADIUSPort".equals(relConfigItem.getName())) {
                        radiusPorts = relConfigItem.getValues();
                    } else if ("dot11MssidRADIUSSecret".equals(relConfigItem.getName())) {
                        radiusSecrets = relConfigItem.getValues();
                    } else if ("dot11MssidRadiusKeyUpdateInterval".equals(relConfigItem.getName())) {
                        radiusIntervals = relConfigItem.getValues();
                    }
                }
            }
        }
        // Only both being empty stops here. If authentications is empty but encryptions is not, no
        // types are produced and every matched column is overwritten with an empty list.
        if (Utils.isEmpty(authentications) && Utils.isEmpty(encryptions)) {
            return;
        }
        // type#label[#subtype]
        List<String> types = Lists.newArrayList();
        // encryptions needs at least as many values as authentications, or get(i) throws
        // IndexOutOfBoundsException. An SSID whose pair matches none of the cases adds no type, so
        // it is dropped and later SSIDs move up one position. For example, authentication "6" with
        // encryption "0" becomes "3#WPA Personal#2".
        for (int i = 0; i < authentications.size(); i++) {
            String value = authentications.get(i);
            if ("1".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("1#None");
            } else if ("1".equals(value) && "1".equals(encryptions.get(i))) {
                types.add("2#Static Web");
            } else if ("4".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#1");
            } else if ("6".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#2");
            } else if ("8".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#3");
            } else if ("5".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#1");
            } else if ("7".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#2");
            } else if ("9".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#3");
            } else if ("10".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("5#WEP IEEE802.1x");
            }
        }
        List<String> newAuthentications = Lists.newArrayList();
        List<String> newEncryptions = Lists.newArrayList();
        List<String> newKeyIndexs = Lists.newArrayList();
        List<String> newWepKeys = Lists.newArrayList();
        List<String> newCipherTypes = Lists.newArrayList();
        List<String> newPassPhrases = Lists.newArrayList();
        List<String> newKeyTypes = Lists.newArrayList();
        List<String> newIntervals = Lists.newArrayList();
        List<String> newKeyControls = Lists.newArrayList();
        List<String> newRadiusServers = Lists.newArrayList();
        List<String> newRadiusPorts = Lists.newArrayList();
        List<String> newRadiusSecrets = Lists.newArrayList();
        List<String> newRadiusIntervals = Lists.newArrayList();
        // Every string built above has two or three '#'-separated parts. The third part is the
        // subtype used to restore the authentication code.
        for (int i = 0; i < types.size(); i++) {
            String value = types.get(i);
            String[] temps = value.split("#");
            if (temps == null || temps.length < 2) {
                continue;
            }
            String type = temps[0];
            if ("1".equals(type)) {// None
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newPassPhrases.add("");
                newKeyTypes.add("");
                newIntervals.add("");
                newKeyControls.add("");
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
                // None keeps its input pair "1"/"0", and Static Web below keeps "1"/"1".
                newAuthentications.add("1");
                newEncryptions.add("0");
            } else if ("2".equals(type)) {// Static Web
                newAuthentications.add("1");
                newEncryptions.add("1");
                // Source values are handed out in order of use, not by position. The first Static
                // Web SSID gets the first key value still left in each source list, whatever its
                // index i was.
                fillNewValues(keyTypes, newKeyTypes);
                fillNewValues(keyIndexs, newKeyIndexs);
                fillNewValues(wepKeys, newWepKeys);
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                newKeyControls.add("");
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
            } else if ("3".equals(type)) {// WPA Personal
                // fillAuthType adds only for subtypes "1" to "3". Every type 3 or 4 string built
                // above carries one of these, which keeps the authentication and encryption lists
                // as long as the others.
                if (temps.length == 3) {
                    fillAuthType(newAuthentications, newEncryptions, temps[2], type);
                }
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                fillNewValues(cipherTypes, newCipherTypes);
                fillNewValues(intervals, newIntervals);
                fillNewValues(passPhrases, newPassPhrases);
                fillNewValues(keyControls, newKeyControls);
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
            } else if ("4".equals(type)) {// WPA Enterprise
                if (temps.length == 3) {
                    fillAuthType(newAuthentications, newEncryptions, temps[2], type);
                }
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                fillNewValues(keyControls, newKeyControls);
                fillNewValues(radiusServers, newRadiusServers);
                fillNewValues(radiusPorts, newRadiusPorts);
                fillNewValues(radiusSecrets, newRadiusSecrets);
                fillNewValues(radiusIntervals, newRadiusIntervals);
            } else if ("5".equals(type)) {// WEP IEEE802.1x
                // The input pair "10"/"0" is written back as "10"/"1".
                newAuthentications.add("10");
                newEncryptions.add("1");
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                fillNewValues(keyControls, newKeyControls);
                fillNewValues(radiusServers, newRadiusServers);
                fillNewValues(radiusPorts, newRadiusPorts);
                fillNewValues(radiusSecrets, newRadiusSecrets);
                fillNewValues(radiusIntervals, newRadiusIntervals);
            }
        }
        // The new lists replace the values of each matching column. A column name that is not
        // present here simply has its new list discarded.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MssidEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidAuthentication".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newAuthentications);
                    } else if ("dot11MssidEncryption".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newEncryptions);
                    } else if ("dot11MssidWepKeyIndex".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyIndexs);
                    } else if ("dot11MssidWepKey".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newWepKeys);
                    } else if ("dot11MssidCipherType".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newCipherTypes);
                    } else if ("dot11MssidPassPhrase".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newPassPhrases);
                    } else if ("dot11MssidKeyType".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyTypes);
                    } else if ("dot11MssidGroupKeyUpdateInterval".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newIntervals);
                    } else if ("dot11MssidAutoRekeyControl".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyControls);
                    }
                }
            } else if ("dot11MssidRADIUSEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidRADIUSServer".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusServers);
                    } else if ("dot11MssidRADIUSPort".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusPorts);
                    } else if ("dot11MssidRADIUSSecret".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusSecrets);
                    } else if ("dot11MssidRadiusKeyUpdateInterval".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusIntervals);
                    }
                }
            }
        }
    }

    /**
     * Maps a WPA type and subtype back to an authentication code and pairs it with encryption "1"
     * in every matched case. Type "3" with subtype "2" gives "6"/"1", and type "4" with subtype
     * "3" gives "9"/"1". Any other combination adds nothing to either list.
     */
    private void fillAuthType(List<String> newAuthentications, List<String> newEncryptions, String temp, String type) {
        if ("3".equals(type) && "1".equals(temp)) {
            newAuthentications.add("4");
            newEncryptions.add("1");
        } else if ("3".equals(type) && "2".equals(temp)) {
            newAuthentications.add("6");
            newEncryptions.add("1");
        } else if ("3".equals(type) && "3".equals(temp)) {
            newAuthentications.add("8");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "1".equals(temp)) {
            newAuthentications.add("5");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "2".equals(temp)) {
            newAuthentications.add("7");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "3".equals(temp)) {
            newAuthentications.add("9");
            newEncryptions.add("1");
        }
    }

    /**
     * Moves the first remaining value of the source list to the target and removes it from the
     * source. Repeated calls within one loop therefore consume the source like a queue. An
     * exhausted source adds "" so the target still grows by exactly one.
     */
    private void fillNewValues(List<String> keyIndexs, List<String> newKeyIndexs) {
        if (Utils.isEmpty(keyIndexs) || keyIndexs.size() < 1) {
            newKeyIndexs.add("");
        } else {
            newKeyIndexs.add(keyIndexs.get(0));
            keyIndexs.remove(0);
        }
    }

    /**
     * Keeps only the ACL rows whose MAC address is non-empty. The same positions are applied to
     * the address, radioIndex and dot11ssidIndex columns so the rows stay aligned.
     */
    private void filterWirlessMacAclTemplate(ConfigurationTemplate template) {
        List<Integer> ids = Lists.newArrayList();
        // Positions from every dot11MacAccessControlEntry item and every address column go into
        // one list. Repeats are therefore possible when more than one such column exists.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MacAccessControlEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MacAccessControlMacAddressAdd".equals(relConfigItem.getName())) {
                        // 找出地址非空的项，记录他们在数组中的位置
                        if (!Utils.isEmpty(relConfigItem.getValues())) {
                            for (int i = 0; i < relConfigItem.getValues().size(); i++) {
                                String value = relConfigItem.getValues().get(i);
                                if (!Utils.isEmpty(value)) {
                                    ids.add(i);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no non-empty address, nothing is filtered and all columns are left as they are.
        if (Utils.isEmpty(ids)) {
            return;
        }
        // The positions were collected from the address column before any column is replaced. The
        // address, radioIndex and dot11ssidIndex columns are all passed that same list.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MacAccessControlEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MacAccessControlMacAddressAdd".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    } else if ("radioIndex".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    } else if ("dot11ssidIndex".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    }
                }
            }
        }
    }
}
