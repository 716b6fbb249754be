package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

    @Autowired
    private ConfigurationCategoryDBService configurationCategoryDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    private Pattern patten = Pattern.compile("(%[^%]*%)");

    private void convertCliParma(ConfigDevice configDevice, String cliParma) {
        // Pairs are split on the doubled delimiter before each pair is split on the single one;
        // reversing the order would cut every pair apart. A pair that does not give exactly a key
        // and a value, such as one with an empty value or an extra delimiter, is dropped.
        String[] cliParmas = cliParma.split("\\ωω");
        for (int i = 0; i < cliParmas.length; i++) {
            if (Utils.isEmpty(cliParmas[i])) {
                continue;
            }
            String[] temps = cliParmas[i].split("\\ω");
            if (temps.length != 2) {
                continue;
            }
            String key = temps[0];
            String value = temps[1];
            if ("CLI_PROTOCOL".equals(key)) {
                configDevice.setProtocolType(value);
                // Every protocol gets port 22, and only the exact value "Telnet" changes it to 23.
                configDevice.setPort(22);
                if ("Telnet".equals(value)) {
                    configDevice.setPort(23);
                }
            } else if ("CLI_USERNAME".equals(key)) {
                configDevice.setUserName(value);
            } else if ("CLI_PASSWORD".equals(key)) {
                configDevice.setPassword(value);
            } else {
                // Keys other than the three CLI keys are kept as device variables. An empty map is
                // replaced by a new one before the put.
                Map<String, String> variables = configDevice.getVariables();
                if (Utils.isEmpty(variables)) {
                    variables = Maps.newHashMap();
                }
                variables.put(key, value);
                configDevice.setVariables(variables);
            }
        }
    }

    private Date convertSpecificDate(String execDate, String execTime) {
        execDate = execDate.replace("<DateSetting><ExecDateList>", "");
        execDate = execDate.replace("</ExecDateList></DateSetting>", "");
        execDate = execDate.replace("/", "-");
        // Only the first date of a comma-separated list is used. The length check stops an input
        // made only of commas, which splits to an empty array, from failing on index 0.
        if (execDate.split("\\,").length > 0) {
            execDate = execDate.split("\\,")[0];
        }
        String[] temps = execDate.split("\\-");
        if (temps.length != 3) {
            return null;
        }
        // Reorders month-day-year into year-month-day. For example, "03/15/2020" with time "08:30"
        // becomes "2020-03-15 08:30:00". A date that does not have three parts gives null.
        StringBuilder newExecDate = new StringBuilder();
        newExecDate.append(temps[2]);
        newExecDate.append("-");
        newExecDate.append(temps[0]);
        newExecDate.append("-");
        newExecDate.append(temps[1]);
        newExecDate.append(" " + execTime + ":00");
        return Utils.convertString2Date(newExecDate.toString());
    }

    /**
     * Migrates the DV7 scripts into configuration templates and categories.
     */
    private boolean migrateScriptTemplate(MongoURIParamsV2 input, Map<String, ConfigurationTemplate> scritTemplateMap) {
        try {
            log.debug("start migrate Tsk_Script --{}", new Date());
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_Script");
            // A table already marked SUCCESS or Failure is never migrated again, so a failed run
            // stays failed.
            if (tableStatus != null //
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()//
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long startTime = System.currentTimeMillis();
            Map<String, Object> queryMap = Maps.newHashMap();
            queryMap.put("hidden", false);
            long count = dv7DataMovePersistence.count(input, "Tsk_Script", queryMap);
            long scriptCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Tsk_Script", count, scriptCount);

            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tsk_Script", count, scriptCount);
                return true;
            }

            // check migrate status again
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_Script");
            if (tableStatus != null //
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()//
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // Earlier migrated categories and templates are removed first, so running again does
            // not add duplicates.
            configurationCategoryDBService.removeMigrationData();
            configurationTemplateDBService.removeMigrationData();
            List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryMigrationData(new String[]{"configTemplateIds"});
            if (!Utils.isEmpty(deviceTemplates)) {
                List<DeviceTemplate> updateTemplates = Lists.newArrayList();
                for (DeviceTemplate template : deviceTemplates) {
                    if (Utils.isEmpty(template.getConfigTemplateIds())) {
                        continue;
                    }
                    List<String> ids = Lists.newArrayList();
                    for (String id : template.getConfigTemplateIds()) {
                        // Template ids starting with "000000-" are removed from device templates
                        // before new templates are written.
                        if (id.startsWith("000000-")) {
                            continue;
                        }
                        ids.add(id);
                    }
                    template.setConfigTemplateIds(ids);
                    updateTemplates.add(template);
                }
                deviceTemplateDBService.updateDeviceTemplates(updateTemplates, new String[]{"configTemplateIds"});
            }
            List<Document> scriptList = dv7DataMovePersistence.selectAll(input, "Tsk_Script", queryMap);
            if (Utils.isEmpty(scriptList)) {
                return true;
            }

            Set<String> categoryNames = Sets.newHashSet();
            String categoryName = "Dview7 Script";

            // delete builtin data
            ConfigurationTemplate query = new ConfigurationTemplate();
            query.setConfigCategory(categoryName);
            List<ConfigurationTemplate> list = configurationTemplateDBService.queryAllByConfigCategory(query);
            if (!Utils.isEmpty(list)) {
                configurationCategoryDBService.deleteConfigurationCategorys(Lists.newArrayList("Dview7_Script"));
                List<String> configIds = list.stream().map(e -> e.getConfigId()).collect(Collectors.toList());
                configurationTemplateDBService.deleteConfigurationTemplates(configIds);
            }

            List<ConfigurationTemplate> scriptTemplates = Lists.newArrayList();
            List<ConfigurationCategory> categories = Lists.newArrayList();
            for (Document script : scriptList) {
                if (script.get("_id") == null) {
                    log.error("Object: {}, Data{} abnormity", "Tsk_Script", script);
                    continue;
                }
                ConfigurationTemplate scriptTemplate = new ConfigurationTemplate();
                scriptTemplate.setConfigId(StringUtils.resetId(script.getString("_id")));
                scriptTemplate.setConfigName(script.getString("Name") + "<From DV7>");
                String content = script.getString("Content");
                // Newlines become ";" so a multi-line script is stored as one CLI command.
                content = content.replace("\n", ";");
                scriptTemplate.setCliCommand(content);
                scriptTemplate.setConfigItems(Lists.newArrayList());
                if (content.contains("%")) {
                    // Each shortest "%...%" span becomes one input item with the percent signs
                    // removed. For example, "set %a% to %b%" gives a and b. A repeated name gives
                    // a repeated item, and an unmatched "%" gives nothing.
                    Matcher matcher = patten.matcher(content);
                    List<String> matchStrs = new ArrayList<>();
                    while (matcher.find()) {
                        matchStrs.add(matcher.group().replace("%", ""));
                    }
                    List<ConfigItem> configItems = Lists.newArrayList();
                    ConfigItem rowItem = new ConfigItem();
                    rowItem.setId("1");
                    rowItem.setIndex("1");
                    rowItem.setName("Row");
                    rowItem.setComponentType("row");
                    rowItem.setIndex("0");
                    configItems.add(rowItem);
                    ConfigItem colItem = new ConfigItem();
                    colItem.setId("1");
                    colItem.setPid("1");
                    colItem.setIndex("0");
                    colItem.setName("Col 1");
                    colItem.setComponentType("col");
                    colItem.setIndex("0");
                    configItems.add(colItem);
                    // Inputs hang under parent id "1", the id shared by the row and column items
                    // above.
                    for (String matchStr : matchStrs) {
                        ConfigItem configItem = new ConfigItem();
                        configItem.setName(matchStr);
                        configItem.setComponentType("input");
                        configItem.setPid("1");
                        configItems.add(configItem);
                    }
                    scriptTemplate.setConfigItems(configItems);
                }

                scriptTemplate.setDescription(script.getString("Description"));
                scriptTemplate.setMethod("CLI");
                scriptTemplate.setQuickConfigured(false);
                scriptTemplate.setIsBuiltIn(false);
                scriptTemplate.setVendorId("D-Link");
                scriptTemplate.setVendorName("D-Link");
                // Each script gets its own category, named after the template.
                scriptTemplate.setConfigCategory(scriptTemplate.getConfigName());
                scriptTemplate.setCreateTime(script.getDate("CreateTime"));
                scriptTemplate.setUpdateTime(scriptTemplate.getCreateTime());

                // Counts only built templates; documents without an _id are not included.
                scriptCount++;

                {
                    ConfigurationCategory category = new ConfigurationCategory();
                    category.setConfigCategoryId(StringUtils.resetId(Utils.getUUID()));
                    scriptTemplate.setConfigCategoryId(category.getConfigCategoryId());
                    category.setConfigCategoryName(scriptTemplate.getConfigName());
                    category.setConfigItems(scriptTemplate.getConfigItems());
                    category.setIsBuiltIn(false);
                    category.setQuickConfigured(false);
                    category.setCreateTime(scriptTemplate.getCreateTime());
                    category.setUpdateTime(scriptTemplate.getCreateTime());
                    // This must run before the category and template are stored, because it may
                    // rename both.
                    reCategoryNames(categoryNames, scriptTemplate, category, false);
                    scriptTemplates.add(scriptTemplate);
                    categories.add(category);
                }
                // The key is the content after newline replacement, so scripts with identical
                // content keep only the last template.
                scritTemplateMap.put(content, scriptTemplate);
            }

            if (!Utils.isEmpty(scriptTemplates)) {
                configurationTemplateDBService.createConfigurationTemplates(scriptTemplates);
            }
            if (!Utils.isEmpty(categories)) {
                configurationCategoryDBService.createConfigurationCategorys(categories);
            }
            // A failure to record SUCCESS is only logged; the templates are already written and
            // true is still returned.
            try {
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, null, "Tsk_Script", count, scriptCount);
            } catch (ServiceException e) {
                log.error("migrate data: insert datas failed --{}", e);
            }
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Tsk_Script", null, null, null);
            return false;
        }
    }

    /**
     * A name already seen in this batch gets a suffix: the create time plus 8 hours, formatted.
     * For example, a second "Backup<From DV7>" becomes "Backup<From DV7>_" followed by that time.
     * The suffixed name is not checked again, so two scripts with the same name and the same
     * create time still collide. When queryDb is true and the name is not in the set, a template
     * with the same name in the database also causes the rename. In that case, an unused name is
     * not added to the set. A null create time throws.
     */
    private void reCategoryNames(Set<String> categoryNames, ConfigurationTemplate scriptTemplate, ConfigurationCategory category, boolean queryDb) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(category.getCreateTime());
        calendar.add(Calendar.HOUR, 8);
        String newName = scriptTemplate.getConfigName() + "_" + Utils.convertDate2String(calendar.getTime());
        if (categoryNames.contains(scriptTemplate.getConfigName())) {
            scriptTemplate.setConfigName(newName);
            scriptTemplate.setConfigCategory(newName);
            category.setConfigCategoryName(newName);
            categoryNames.add(newName);
            return;
        }
        if (!queryDb) {
            categoryNames.add(scriptTemplate.getConfigName());
            return;
        }
        ConfigurationTemplate template = configurationTemplateDBService.queryByConfigName(scriptTemplate.getConfigName());
        if (template != null) {
            scriptTemplate.setConfigName(newName);
            scriptTemplate.setConfigCategory(newName);
            category.setConfigCategoryName(newName);
            categoryNames.add(newName);
        }
    }

}
