/*
 * Stores account credentials as JSON documents in the DView8_AccountCredit table and looks them up
 * by name, type, domain, owner and other fields. Each query method fills a map of [field,
 * operator] keys to values, skipping empty inputs, hands it to SqlConditionBuilder for a WHERE
 * clause and its parameters, and appends that to a SELECT on the document column. Telnet and SSH
 * are treated as one group in the name lookup and when the type is "all". Owner filters also admit
 * rows owned by "PublicID". The paged list and the count share one filter, so their totals agree.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.settings.AccountCreditPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 账户
 */
@Component
public class AccountCreditPostgresDB extends DViewPersistencePostgresDB<AccountCredit, String> implements AccountCreditPersistence {

    /**
     * 按名称和类型查询账户ID，Telnet与SSH视为同一类
     */
    @Override
    public String queryAccountCreditByName(String name, String type) {
        // Keys are String arrays, which Java compares by identity, so each put adds its own entry
        // and the map's iteration order is not the order of the puts.
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "equal"}, name);
        }
        if (!Utils.isEmpty(type)) {
            // Either protocol name, in any case, widens the match to both: type "ssh" becomes type
            // in (Telnet, SSH), while any other type, e.g. "RDP", is matched as a regex.
            if ("Telnet".equalsIgnoreCase(type) || "SSH".equalsIgnoreCase(type)) {
                List<Object> list = Lists.newArrayList();
                list.add("Telnet");
                list.add("SSH");
                conditions.put(new String[]{"type", "in"}, list);
            } else {
                conditions.put(new String[]{"type", "regex"}, type);
            }
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT document FROM DView8_AccountCredit ";
        select += where;
        List<AccountCredit> accountCredits = executeQuery(new ArrayList<>(), select, parameter);
        // No match gives an empty string, not null. With several matches the id comes from
        // whichever row the database returns first, as no ORDER BY is added.
        if (accountCredits.size()==0){
            return "";
        }
        return accountCredits.get(0).getId();
    }
    @Override
    public void addAccountCredit(AccountCredit credit) {
        super.insert(credit);
    }
    /**
     * 更新账户
     */
    @Override
    public void updateAccountCredits(AccountCredit credit) {
        // The whole bean is converted to a field map and written onto the row keyed by the
        // credit's id.
        Map<String, Object> map = super.bean2Map(credit);
        super.updateById(credit.getId(), map);
    }

    @Override
    public void removeAccountCredits(List<String> idList) {
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(idList)) {
            conditions.put(new String[]{"id", "in"}, idList);
        }
        // The listed ids are removed in one delete by condition rather than one call per row.
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    /**
     * 分页获取全部元素
     */
    @Override
    public List<AccountCredit> listAccountCreditsByPage(String name, String type, String domain, Boolean shard, String description, String userId, Integer pageIndex, Integer pageSize, Map<String,String> sorts) {
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "regex"}, name);
        }
        if (!Utils.isEmpty(domain)) {
            conditions.put(new String[]{"domain", "regex"}, domain);
        }
        if (shard!=null) {
            conditions.put(new String[]{"shard", "equal"}, shard);
        }
        if (!Utils.isEmpty(description)) {
            conditions.put(new String[]{"description", "regex"}, description);
        }
        if (!Utils.isEmpty(type)) {
            // "all" does not drop the type filter; it limits rows to Telnet and SSH, the same pair
            // the name lookup groups together.
            if ("all".equalsIgnoreCase(type)) {
                List<Object> list = Lists.newArrayList();
                list.add("Telnet");
                list.add("SSH");
                conditions.put(new String[]{"type", "in"}, list);
            } else {
                conditions.put(new String[]{"type", "regex"}, type);
            }
        }
        // A user gets their own credentials plus those whose userId is "PublicID".
        if (!Utils.isEmpty(userId)) {
            List<Object> list = Lists.newArrayList();
            list.add(userId);
            list.add("PublicID");
            conditions.put(new String[]{"userId", "in"}, list);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        // With no sort given, the newest updateTime comes first. The caller's map is replaced, not
        // changed, so an empty map passed in stays empty.
        if (sorts == null || sorts.size()==0) {
            sorts = new HashMap<>(16);
            sorts.put("updateTime","DESC");
        }
        // sqlSortString turns the sort map and page numbers into the tail appended after the WHERE
        // clause.
        String other = sqlSortString(sorts, pageIndex, pageSize);
        String select = " SELECT document FROM DView8_AccountCredit ";
        select += where;
        select += other;
        return executeQuery(new ArrayList<>(), select, parameter);
    }

    @Override
    public long countAccountCredit(String name, String type, String domain, Boolean shard, String description, String userId) {
        // These filters must stay the same as in listAccountCreditsByPage, or the count will not
        // match the rows the pages return.
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "regex"}, name);
        }
        if (!Utils.isEmpty(domain)) {
            conditions.put(new String[]{"domain", "regex"}, domain);
        }
        if (shard!=null) {
            conditions.put(new String[]{"shard", "equal"}, shard);
        }
        if (!Utils.isEmpty(description)) {
            conditions.put(new String[]{"description", "regex"}, description);
        }
        if (!Utils.isEmpty(type)) {
            if ("all".equalsIgnoreCase(type)) {
                List<Object> list = Lists.newArrayList();
                list.add("Telnet");
                list.add("SSH");
                conditions.put(new String[]{"type", "in"}, list);
            } else {
                conditions.put(new String[]{"type", "regex"}, type);
            }
        }
        if (!Utils.isEmpty(userId)) {
            List<Object> list = Lists.newArrayList();
            list.add(userId);
            list.add("PublicID");
            conditions.put(new String[]{"userId", "in"}, list);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        return count(" SELECT count(*) FROM DView8_AccountCredit " + where, parameter);
    }

    @Override
    public AccountCredit queryAccountCreditById(String idOrName, String type) {
        Map<String[],Object> conditions = new HashMap<>();
        // Despite the parameter name, only an exact match on id is tried. Type is also matched
        // exactly here, not by regex or the Telnet/SSH grouping.
        if (!Utils.isEmpty(idOrName)) {
            conditions.put(new String[]{"id", "equal"}, idOrName);
        }
        if (!Utils.isEmpty(type)) {
            conditions.put(new String[]{"type", "equal"}, type);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT document FROM DView8_AccountCredit ";
        select += where ;
        List<AccountCredit> accountCredits = executeQuery(new ArrayList<>(), select, parameter);
        // Returns null when nothing matches, while the name lookup returns an empty string.
        if (accountCredits.size()==0){
            return null;
        }
        return accountCredits.get(0);
    }

    /**
     * 根据类型和userId获取列表
     */
    @Override
    public List<AccountCredit> listAccountCredits(String type, String userId, String... other) {
        Map<String[],Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(type)) {
            conditions.put(new String[]{"type", "equal"}, type);
        }
        if (!Utils.isEmpty(userId)) {
            List<Object> list = Lists.newArrayList();
            list.add(userId);
            list.add("PublicID");
            conditions.put(new String[]{"userId", "in"}, list);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();

        // The extra strings are passed on as executeQuery's path list, where the other queries
        // here pass an empty list.
        List<String> jsonPath = new ArrayList<>();
        for (String item: other) {
            jsonPath.add(item);
        }
        return executeQuery(jsonPath, " SELECT document FROM DView8_AccountCredit " + where, parameter);
    }

}
