/*
 * Reads and writes Profile documents in DView8_Profile, mostly by handing condition maps to the
 * inherited persistence helpers. Each map key is a field name plus an operator such as equal,
 * regex, in or arrayIn, and the value is what to compare. The queries turn that map into a WHERE
 * clause through either sqlConditionString or SqlConditionBuilder and run it through executeQuery.
 * pageProfile is the involved path: it ORs one block per site hierarchy, ANDs the profile filters,
 * counts first and only then fetches a sorted page. Bulk updates and deletes first select the
 * matching profiles, then act on each one by id.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.maintenance.ProfilePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ProfilePostgresDB extends DViewPersistencePostgresDB<Profile, String> implements ProfilePersistence {

	@Override
	public void saveProfiles(List<Profile> profiles) {
		super.batchInsert(profiles);
	}

	@Override
	public void updateProfile(Profile profile) {
		// The whole bean is turned into a field map and applied to the document with the same
		// profileId.
		Map<String, Object> fields = super.bean2Map(profile);
		super.updateById(profile.getProfileId(), fields);
	}

	@Override
	public void deleteProfile(List<String> profileIds) {
		super.deleteAll(profileIds);
	}

	@Override
	public PageUtils<Profile> pageProfile(Profile profile, List<SiteHierarchy> hierarchyManages, Integer pageNum, Integer pageSize, Map<String, Object> params) {
		PageUtils<Profile> pageUtils = new PageUtils<Profile>();
		// One map is reused: cleared for each hierarchy, then cleared again before the profile
		// filters, so no condition leaks from one block to the next.
		Map<String[], Object> assignmentsMap = new HashMap<>();
		String manageCondition = "";
		if (!Utils.isEmpty(hierarchyManages)) {
			int i = 0;
			for (SiteHierarchy hierarchy : hierarchyManages) {
				assignmentsMap.clear();
				assignmentsMap.put(new String[]{"networkId", "equal"}, hierarchy.getNetworkId());
				if (!Utils.isEmpty(hierarchy.getGroupId())) {
					assignmentsMap.put(new String[]{"groupId", "equal"}, hierarchy.getGroupId());
				}
				// sqlConditionString returns a clause beginning with WHERE; removing it leaves a
				// bare condition that can sit inside parentheses.
				String sqlManageCondition = this.sqlConditionString(assignmentsMap).replace("WHERE", "");
				// Blocks after the first get an OR, so hierarchies A and B with group G give
				// "(network A) OR (network B and group G)".
				if (i != 0) {
					manageCondition += " OR ";
				}
				manageCondition += "(" + sqlManageCondition + ")";
				i++;
			}
		}
		String profileCondition = "";
		assignmentsMap.clear();
		if (profile != null) {
			// Profile text fields use regex matching, so a name filter finds partial matches as
			// well as exact ones.
			if (!Utils.isEmpty(profile.getName())) {
				assignmentsMap.put(new String[]{"name", "regex"}, profile.getName());
			}
			if (!Utils.isEmpty(profile.getSite())) {
				assignmentsMap.put(new String[]{"site", "regex"}, profile.getSite());
			}
			if (!Utils.isEmpty(profile.getNetworkName())) {
				assignmentsMap.put(new String[]{"networkName", "regex"}, profile.getNetworkName());
			}
			if (!Utils.isEmpty(profile.getGroupName())) {
				assignmentsMap.put(new String[]{"groupName", "regex"}, profile.getGroupName());
			}
			if (profile.getCustomViewConfig() != null) {
				assignmentsMap.put(new String[]{"customViewConfig", "regex"}, profile.getCustomViewConfig());
			}
			// The updateTime range is applied only when a profile filter object is passed; either
			// end may be given alone.
			if (params.get("updateTimeFrom") != null) {
				assignmentsMap.put(new String[]{"updateTime", "greaterEqual"}, params.get("updateTimeFrom"));
			}
			if (params.get("updateTimeTo") != null) {
				assignmentsMap.put(new String[]{"updateTime", "lessEqual"}, params.get("updateTimeTo"));
			}
			profileCondition = this.sqlConditionString(assignmentsMap);
		}
		String sqlFilterCount = " SELECT count(*) FROM DView8_Profile ";
		String sqlFilter = " SELECT document FROM DView8_Profile ";
		// profileCondition already carries its own WHERE, so the hierarchy block is joined with
		// AND; with only hierarchies, a WHERE is added here.
		if (profileCondition != "" && manageCondition != "") {
			sqlFilter = sqlFilter + profileCondition + "AND (" + manageCondition + ")";
			// The count query gets exactly the same filter as the page query, so the total matches
			// the rows being paged.
			sqlFilterCount = sqlFilterCount + profileCondition + "AND (" + manageCondition + ")";
		} else if (manageCondition != "") {
			sqlFilter = sqlFilter + " WHERE (" + manageCondition + ")";
			sqlFilterCount = sqlFilterCount + " WHERE (" + manageCondition + ")";
		} else if (profileCondition != "") {
			sqlFilter = sqlFilter + profileCondition;
			sqlFilterCount = sqlFilterCount + profileCondition;
		}
		int count = (int) this.count(sqlFilterCount);
		// With no matches the page query is skipped and an empty page with total 0 is returned.
		if (count == 0) {
			pageUtils.setTotal(0);
			return pageUtils;
		}

		String sort = "";
		Map<String, String> sorts = (Map<String, String>) params.get("sorts");
		if (params == null || sorts == null) {
			// Without sort settings, newest profiles come first by createTime.
			Map<String, String> sorts2 = new HashMap<>();
			sorts2.put("createTime", "DESC");
			sort = sqlSortString(sorts2, pageNum, pageSize);
		} else {
			sort = sqlSortString(sorts, pageNum, pageSize);
		}
		sqlFilter += sort;

		List<Object> preferenceParameters = new ArrayList<>();
		List<Profile> profiles = executeQuery(preferenceParameters, sqlFilter);
		for (Profile pro : profiles) {
			// configTemplates are cleared on each paged profile, so page results never carry them.
			pro.setConfigTemplates(null);
		}
		pageUtils.setContent(profiles);
		pageUtils.setTotal(count);
		return pageUtils;
	}

	@Override
	public Profile queryProfileById(String profileId) {
		 return super.selectById(profileId);
	}

	@Override
	public List<Profile> queryProfileBy(String site, String networkId, String groupId, String name) {
		Map<String[], Object> assignmentsMap = new HashMap<>();
		if (!Utils.isEmpty(site)) {
			assignmentsMap.put(new String[]{"site", "equal"}, site);
		}
		if (!Utils.isEmpty(networkId)) {
			assignmentsMap.put(new String[]{"networkId", "equal"}, networkId);
		}
		if (!Utils.isEmpty(groupId)) {
			assignmentsMap.put(new String[]{"groupId", "equal"}, groupId);
		}
		if (!Utils.isEmpty(name)) {
			assignmentsMap.put(new String[]{"name", "equal"}, name);
		}
		// Only arguments that are not empty become equality conditions; an argument left empty
		// does not restrict the query.
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(assignmentsMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_Profile  " + whereClause;
		List<Object> preferenceParameters = new ArrayList<>();
		List<Profile> profiles = super.executeQuery(preferenceParameters, sql, parameters);
		return profiles;
	}

	@Override
	public List<Profile> queryProfilesByTemplateIds(List<String> configIds) {
		Map<String[], Object> assignmentsMap = new HashMap<>();
		if (!Utils.isEmpty(configIds)) {
			// The compound key names the configId field inside each configTemplates element.
			assignmentsMap.put(new String[]{"configTemplates,configId", "arrayIn"}, configIds);
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(assignmentsMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		// jsonb_array_elements yields one row per template element, so a profile that uses several
		// matching templates is returned several times.
		String sql = " SELECT document FROM DView8_Profile ,jsonb_array_elements(document -> 'configTemplates') configTemplates " + whereClause;
		List<Profile> profiles = super.executeQuery(new ArrayList<>(), sql, parameters);
		// The LinkedHashSet collapses those repeats through Profile's equals and hashCode while
		// keeping the first-seen order.
		List<Profile> result = new ArrayList<>(new LinkedHashSet<>(profiles));
		return result;
	}

	@Override
	public void deleteProfileByNetworkId(String networkId) {
		// The jsonb ? operator on a string value matches when networkId equals the argument.
		super.deleteByCondition("WHERE document -> 'networkId' ?? ? ",networkId);
	}

	@Override
	public long deleteByNetworkIds(List<String> networkIds){
		// An empty list returns 0 before any builder or SQL is run.
		if(Utils.isEmpty(networkIds)){
			return 0;
		}
		Map<String[], Object> assignmentsMap = new HashMap<>();
		assignmentsMap.put(new String[]{"networkId", "in"}, networkIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(assignmentsMap);
		// The returned number is whatever deleteByCondition reports for the single IN condition.
		return super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
	}

	@Override
	public void removeMigrationData() {
		// ~* is a case-insensitive regex match, selecting ids that start with "000000-" and end
		// with "-000000".
		List<Profile> profiles = super.executeQuery(new ArrayList<>()," SELECT document FROM DView8_Profile  WHERE document ->> 'profileId' ~* '^000000-.*?-000000$'");
		for (Profile profile:profiles) {
			// Matches are deleted one by one by id after the select, not by a single conditional
			// delete.
			super.deleteById(profile.getProfileId());
		}
	}

	@Override
	public List<Profile> queryProfileProBy(String networkId, String groupId, String name, String... includeFields) {
		Map<String[], Object> assignmentsMap = new HashMap<>();
		if (!Utils.isEmpty(networkId)) {
			assignmentsMap.put(new String[]{"networkId", "equal"}, networkId);
		}
		if (!Utils.isEmpty(groupId)) {
			assignmentsMap.put(new String[]{"groupId", "equal"}, groupId);
		}
		if (!Utils.isEmpty(name)) {
			assignmentsMap.put(new String[]{"name", "equal"}, name);
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(assignmentsMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		List<Object> includeList = new ArrayList<>();
		// The field names go into the list argument that the other queries in this class leave
		// empty.
		for (String s : includeFields) {
			includeList.add(s);
		}
		String sql = " SELECT document FROM DView8_Profile " + whereClause;
		List<Profile> profiles = super.executeQuery(includeList, sql, parameters);
		return profiles;
	}

	@Override
	public void updateProfiles(Map<String, Object> fields, String networkId) {
		Map<String[], Object> assignmentsMap = new HashMap<>();
		assignmentsMap.put(new String[]{"networkId", "equal"}, networkId);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(assignmentsMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_Profile " + whereClause;
		// Every profile in the network is loaded, then the same fields map is applied to each by
		// its profileId, one update per profile.
		List<Profile> profiles = super.executeQuery(new ArrayList<>(), sql, parameters);
		for (Profile profile : profiles) {
			super.updateById(profile.getProfileId(), fields);
		}
	}
}
