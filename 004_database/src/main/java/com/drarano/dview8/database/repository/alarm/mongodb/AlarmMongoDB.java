/*
 * Stores and queries alarm documents in MongoDB for the AlarmPersistence interface.
 * Single-document inserts, updates and deletes go to the generic CRUD methods of
 * DViewPersistenceMongoDB. Most lookups build a Spring Data Query from optional filters, adding a
 * filter only when its argument is present, then run find, findOne or count through the inherited
 * MongoTemplate. Per-level totals and per-device tallies use aggregation pipelines, and three
 * level-sum methods share handleDeviceAlarmLevelSum to turn grouped counts into an AlarmLevelSum.
 * Paged methods take a 1-based page number and turn it into a zero-based PageRequest or an
 * explicit skip; the class keeps no state of its own, and each call builds a fresh query.
 */
package com.drarano.dview8.database.repository.alarm.mongodb;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.alarm.AlarmPersistence;
import com.mongodb.client.result.DeleteResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * Spring component whose base class is typed with Alarm as the entity and String as the id, so the
 * inherited insert, selectById, updateById and deleteById act on Alarm documents keyed by string
 * ids.
 */
@Component
public class AlarmMongoDB extends DViewPersistenceMongoDB<Alarm, String> implements AlarmPersistence {


    @Override
    public void insertAlarm(Alarm alarm) {
        super.insert(alarm);

    }
    @Override
    public void insertAlarms(List<Alarm> alarms) {
        // Hands the whole list to the base class in one batch call rather than inserting alarms
        // one at a time.
        super.batchInsert(alarms);

    }

    @Override
    public Alarm selectAlarmById(String id) {
        return super.selectById(id);
    }

    @Override
    public void updateAlarm(Alarm alarm) {
        // The base class turns the alarm's properties into a field-name map, and the update
        // targets the document whose id is alarm.getId(), so the alarm must carry its id.
        Map<String, Object> updateFields = super.bean2Map(alarm);
        super.updateById(alarm.getId(), updateFields);
    }

    @Override
    public void deleteAlarm(String id) {
        super.deleteById(id);
    }

    @Override
    public void deleteAlarms(List<String> ids) {
        super.deleteAll(ids);
    }

    @Override
    public List<Alarm> selectTopNAlarm(String deviceId,int n) {
        // Returns the n most recently updated alarms, optionally for one device; with an empty
        // device id the newest n across all devices come back.
        Query query = new Query();
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        // In MongoDB a limit of 0 means no limit, so n of 0 returns every matching alarm.
        query.limit(n);
        return (List<Alarm>) this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public Long selectCountByDeviceIdAndAlramLevel(String deviceId, String level) {
        Query query = new Query();
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if(!Utils.isEmpty(level)){
            // The anchored, case-insensitive regex makes this an exact level match regardless of
            // case, so "critical" also counts documents stored as "Critical".
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        // The sort does not change the count result.
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public Alarm queryLatelyByDeviceIdAndAlarmId(String deviceId, String alarmRuleId) {
        Query query = new Query();
        // Both filters are always applied, so a null argument matches documents where that field
        // is null or missing; findOne with the descending sort returns the newest match, or null
        // when none exists.
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("alarmRuleId").is(alarmRuleId));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return this.getMongoTemplate().findOne(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectByLevelAndCreateTime(String level, Date beginTime, Date endTime, Integer pageNo,
                                                  Integer pageSize) {
        Query query = new Query();
        // pageNo is 1-based: pageNo 3 with pageSize 20 becomes page index 2 and skips 40
        // documents; PageRequest.of rejects a page index below 0 or a size below 1, so pageNo must
        // be at least 1.
        query.with(PageRequest.of((pageNo-1), pageSize));
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        // Either bound may be omitted; with both given the range is inclusive at each end, so
        // alarms updated exactly at beginTime or endTime are included.
        if (beginTime != null && endTime != null) {
            query.addCriteria(Criteria.where("updateTime").gte(beginTime).lte(endTime));
        } else if(beginTime != null){
            query.addCriteria(Criteria.where("updateTime").gte(beginTime));
        } else if(endTime != null){
            query.addCriteria(Criteria.where("updateTime").lte(endTime));
        }
        // The server sorts before applying the page's skip and limit, so successive pages are
        // consecutive slices of the newest-first ordering.
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectHistoricalAlarm(Integer pageNo, Integer pageSize) {
        Query query = new Query();
        query.with(PageRequest.of((pageNo-1), pageSize));
        // Historical alarms are those whose isHandled flag is true.
        query.addCriteria(Criteria.where("isHandled").is(true));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectHistoricalAlarmByDeviceId(String deviceId, Integer pageNo, Integer pageSize) {
        Query query = new Query();
        query.with(PageRequest.of((pageNo-1), pageSize));
        // With an empty device id this returns the same page as selectHistoricalAlarm.
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        query.addCriteria(Criteria.where("isHandled").is(true));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectAlarmBy(List<String> deviceIds,List<String> detailIds, String message, List<String> level, Date beginTime,
            Date endTime, Long duration, Integer pageNo, Integer pageSize,Map<String,String> sorts,List<Integer> ifIndexes,String... fields) {
        // Filters are gathered in a list and later combined with one andOperator, so every present
        // condition must hold in the match stage.
        List<Criteria> criterias = new ArrayList<Criteria>();
        if (!Utils.isEmpty(level)) {
            criterias.add(Criteria.where("level").in(level));
        }
        // Only a null list turns the device filter off; an empty, non-null list produces an $in
        // with no values, which matches nothing.
        if(deviceIds != null) {
            criterias.add(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(detailIds)) {
            criterias.add(Criteria.where("categoryId").in(detailIds));
        }
        if(!Utils.isEmpty(ifIndexes)) {
            criterias.add(Criteria.where("ifIndex").in(ifIndexes));
        }
        if(!Utils.isEmpty(message)) {
            // The message is escaped before it is embedded, and the wildcards on both sides plus
            // the i flag make this a case-insensitive substring search.
            criterias.add(Criteria.where("message").regex(".*?" + escapeSpecialWord(message) + ".*", "i"));
        }
        // A duration of zero or less means no duration limit; otherwise only alarms whose duration
        // is at most the given value pass.
        if(duration!= null && duration> 0) {
            criterias.add(Criteria.where("duration").lte(duration));
        }
        if (beginTime != null && endTime != null) {
            criterias.add(Criteria.where("updateTime").gte(beginTime).lte(endTime));
        } else if(beginTime != null){
            criterias.add(Criteria.where("updateTime").gte(beginTime));
        } else if(endTime != null){
            criterias.add(Criteria.where("updateTime").lte(endTime));
        }
        // Sized to the list so that toArray fills this array instead of allocating another.
        Criteria[] criteriaList=new Criteria[criterias.size()];
        List<Sort.Order> orderList=new ArrayList<Sort.Order>();
        // Entries become sort orders in the map's iteration order, which also sets their priority;
        // any value other than ASC, including null, sorts descending.
        if(sorts!=null) {
            Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
            Sort.Order order=null;
            while (it.hasNext()) {
                  Map.Entry<String, String> entry = it.next();
                  String key = entry.getKey();
                  // level is sorted by the levelOrder field
                  if(key.equalsIgnoreCase("level")) {
                	  key="levelOrder";
                  }
                  String value = entry.getValue();
                  if("ASC".equalsIgnoreCase(value)) {
                      order=new Sort.Order(Sort.Direction.ASC, key);
                  }else {
                      order=new Sort.Order(Sort.Direction.DESC, key);
                  }
                  orderList.add(order);
            }
        }
        
        // Computed in int and then widened: pageNo 3 with pageSize 20 skips 40 documents, and
        // pageNo must be at least 1 for the skip to be non-negative.
        long skipSum=(pageNo-1)*pageSize;
        Aggregation aggregation;
        List<AggregationOperation> operations = new ArrayList<AggregationOperation>();
        // An empty Criteria yields a match stage that accepts every document.
        operations.add(Aggregation.match(criterias.isEmpty() ? new Criteria() : new Criteria().andOperator(criterias.toArray(criteriaList))));
        // The projection runs before the sort, so a sort key not listed in fields is absent when
        // the sort stage runs; with no fields, every document field passes through.
        if(null!=fields&&fields.length>0) {
            operations.add(Aggregation.project(fields));
        }
        if(!orderList.isEmpty()) {
            operations.add(Aggregation.sort(Sort.by(orderList)));
        }
        // Skip and limit come after the sort, so each page is cut from the sorted stream; with no
        // sorts, the page follows the order in which documents leave the match stage.
        operations.add(Aggregation.skip(skipSum));
        operations.add(Aggregation.limit(pageSize));
        // allowDiskUse lets the sort stage spill to disk instead of failing when it exceeds the
        // server's in-memory limit.
        aggregation = Aggregation.newAggregation(operations)
                        .withOptions(Aggregation.newAggregationOptions().allowDiskUse(true).build());
        // The collection is named here by string, while the other methods resolve it from the
        // Alarm mapping; the results are mapped back into Alarm objects.
        AggregationResults<Alarm> out = this.getMongoTemplate().aggregate(aggregation, "DView8_Alarm", Alarm.class);
        return out.getMappedResults();
    }

    @Override
    public Long countAlarmBy(List<String> deviceIds,List<String> detailIds, String message, List<String> level, Date beginTime,
                             Date endTime, Long duration,List<Integer> ifIndexes) {
        // Applies the same filters as selectAlarmBy, built the same way, so this count equals the
        // number of alarms that paging through selectAlarmBy with the same arguments can return.
        Query query = new Query();
        if (!Utils.isEmpty(level)) {
            query.addCriteria(Criteria.where("level").in(level));
        }
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(detailIds)) {
            query.addCriteria(Criteria.where("categoryId").in(detailIds));
        }
        if(!Utils.isEmpty(ifIndexes)) {
        	query.addCriteria(Criteria.where("ifIndex").in(ifIndexes));
        }
        if(!Utils.isEmpty(message)) {
            query.addCriteria(Criteria.where("message").regex(".*?" + escapeSpecialWord(message) + ".*", "i"));
        }
        if(duration!= null && duration> 0) {
            query.addCriteria(Criteria.where("duration").lte(duration));
        }
        if (beginTime != null && endTime != null) {
            query.addCriteria(Criteria.where("updateTime").gte(beginTime).lte(endTime));
        } else if(beginTime != null){
            query.addCriteria(Criteria.where("updateTime").gte(beginTime));
        } else if(endTime != null){
            query.addCriteria(Criteria.where("updateTime").lte(endTime));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId, String tmpltId) {
        Query query = new Query();
        // Returns the newest alarm for this device and template, or null; null arguments match
        // documents where the field is null or missing.
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("templateId").is(tmpltId));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return this.getMongoTemplate().findOne(query, Alarm.class);
    }

    @Override
    public List<Alarm> queryAlarmByAlarmRuleId(String alarmRuleId) {
        Query query = new Query();
        // No sort is set, so the list comes back in whatever order the server returns it.
        query.addCriteria(Criteria.where("alarmRuleId").is(alarmRuleId));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public Long countAlarmByLevelAndType(String level,List<String> deviceIds) {
        // Counts alarms of one level, matched case-insensitively, over the given devices; a null
        // device list counts across all devices, and an empty level counts every level.
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectByAlarmRuleIdAndDeviceId(String alarmRuleId, String deviceId) {
        // Each filter is skipped when its argument is empty, so with both empty every alarm is
        // returned.
        Query query = new Query();
        if(!Utils.isEmpty(alarmRuleId)){
            query.addCriteria(Criteria.where("alarmRuleId").is(alarmRuleId));
        }
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectByDeviceId(String deviceId) {
        // An empty device id drops the filter, and every alarm is returned newest first.
        Query query = new Query();
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public Long countAlarmByDevices(List<String> deviceIds,String level) {
        // Builds the same count as the two-argument countAlarmByLevelAndType, with the parameters
        // in the other order.
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public AlarmLevelSum countPortAlarmByDevices(List<String> deviceIds) {
        // Matches wired-traffic alarms on the given devices, then groups them by level, so each
        // result has the level as _id and its document count as sum, the shape
        // handleDeviceAlarmLevelSum reads.
        Aggregation aggregation = Aggregation.newAggregation(
            Aggregation.match(Criteria.where("deviceId").in(deviceIds).andOperator(Criteria.where("categoryId").is("Wired Traffic"))),
            Aggregation.group("level").count().as("sum"));
        AlarmLevelSum outDto = this.handleDeviceAlarmLevelSum(aggregation);
        return outDto;
    }

    @Override
    public List<Alarm> selectAlarmByDevices(List<String> deviceIds, String level,Integer pageNo,Integer pageSize) {
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        // Newest first, then paged with a 1-based pageNo that must be at least 1.
        query.with(new Sort(Sort.Direction.DESC,"updateTime"));
        query.with(PageRequest.of((pageNo-1), pageSize));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectByDeviceIds(List<String> ruleType, List<String> deviceIds,String... fileds) {
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        // The ruleType values filter the categoryId field.
        if(ruleType !=null) {
        	query.addCriteria(Criteria.where("categoryId").in(ruleType));
        }
        
        // Each non-empty name becomes an included field, so the alarms carry only those fields
        // plus _id; blank names are skipped, and with none the whole document is loaded.
        if(fileds!=null) {
        	for(int i=0;i<fileds.length;i++) {
        		String  filed=fileds[i];
        		if(!Utils.isEmpty(filed)) {
        			   query.fields().include(filed);
        		}
        	}
        }
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectAlarmByIds(List<String> ids) {
        Query query = new Query();
        // A null list leaves the query unfiltered and returns every alarm newest first, while an
        // empty list matches none.
        if(ids != null){
            query.addCriteria(Criteria.where("_id").in(ids));
        }
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public Alarm selectAlarmByDeviceIdAndAlarmRuleId(String deviceId, String alarmRuleId) {
        // Unlike queryLatelyByDeviceIdAndAlarmId, an empty argument drops its filter instead of
        // matching a null field, so with both empty this returns the newest alarm overall.
        Query query = new Query();
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if(!Utils.isEmpty(alarmRuleId)){
            query.addCriteria(Criteria.where("alarmRuleId").is(alarmRuleId));
        }
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return (Alarm)this.getMongoTemplate().findOne(query, Alarm.class);
    }

	@Override
	public List<Alarm> selectByAlarmRuleIds(List<String> alarmRuleIds) {
        Query query = new Query();
        // This filter is always applied; an empty list matches no alarm.
        query.addCriteria(Criteria.where("alarmRuleId").in(alarmRuleIds));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
		return (List<Alarm>)this.getMongoTemplate().find(query, Alarm.class);
	}

    @Override
    public Long countByDeviceIds(List<String> deviceIds) {
        Query query = new Query();
        // When Utils reports the list empty, the filter is skipped and every alarm is counted.
        if(!Utils.isEmpty(deviceIds)){
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public Long countByNetworkIds(List<String> networkIds) {

        // Grouping by deviceId makes the result size the number of distinct devices with at least
        // one alarm in these networks: five alarms spread over two devices give 2. The per-group
        // alarmSum is computed but never read.
        final Aggregation aggregation = Aggregation.newAggregation(
            Aggregation.match(Criteria.where("networkId").in(networkIds)),
            Aggregation.group("deviceId").count().as("alarmSum")
        );
        final AggregationResults<Map> results = getMongoTemplate().aggregate(aggregation, Alarm.class, Map.class);
        return Long.valueOf(results.getMappedResults().size());
    }

    @Override
    public List<String> selectDeviceIdsBylevel(List<String> devcieIds, List<String> level) {
        // Grouping by deviceId gives one result per distinct device that has an alarm at any
        // listed level, with the device id as _id; the projection keeps only that _id.
        final Aggregation aggregation = Aggregation.newAggregation(
            Aggregation.match(Criteria.where("deviceId").in(devcieIds).andOperator(Criteria.where("level").in(level))),
            Aggregation.group("deviceId") ,
            Aggregation.project("_id")
        );
        List<String> deviceIds = new ArrayList<String>();
        AggregationResults<Map> results = getMongoTemplate().aggregate(aggregation,Alarm.class,Map.class);
        // Each group key is converted with toString, so the list holds one entry per distinct
        // device id.
        if(results != null && results.getMappedResults() != null) {
            for(Map map : results.getMappedResults()) {
                deviceIds.add(map.get("_id").toString());
            }
        }

        return deviceIds;
    }

    @Override
    public Alarm selectLatelyPortAlarm(String deviceId, String index,String temId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("templateId").is(temId));
        // ifIndex is stored as a number, so the string index is parsed first; a non-numeric index
        // throws NumberFormatException before any query runs.
        query.addCriteria(Criteria.where("ifIndex").is(Integer.valueOf(index)));
        query.addCriteria(Criteria.where("categoryId").is("Wired Traffic"));
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return this.getMongoTemplate().findOne(query, Alarm.class);
    }

    @Override
    public Long selectCountByDevicePortIdAndAlramLevel(String deviceId, String portId, String level) {
        Query query = new Query();
        if(!Utils.isEmpty(deviceId)){
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if(!Utils.isEmpty(portId)){
            // A non-empty portId must be numeric, because it is parsed to match the numeric
            // ifIndex field.
            int ifIndex = Integer.valueOf(portId);
            query.addCriteria(Criteria.where("ifIndex").is(ifIndex));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public List<Alarm> queryAlarmBy(List<String> deviceIds, List<String> level, Date beginTime, Date endTime) {
        Query query = new Query();
        if (deviceIds != null) {
            // This is nin, not in: the list names devices to exclude, so alarms on those devices
            // are left out, and a null list excludes nothing.
            query.addCriteria(Criteria.where("deviceId").nin(deviceIds));
        }
        if (!Utils.isEmpty(level)) {
            query.addCriteria(Criteria.where("level").in(level));
        }
        if (beginTime != null && endTime != null) {
            query.addCriteria(Criteria.where("updateTime").gte(beginTime).lte(endTime));
        } else if (beginTime != null) {
            query.addCriteria(Criteria.where("updateTime").gte(beginTime));
        } else if (endTime != null) {
            query.addCriteria(Criteria.where("updateTime").lte(endTime));
        }
        return (List<Alarm>) this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public AlarmLevelSum countDeviceAlarmSum(List<String> deviceIds) {
        Aggregation aggregation = Aggregation.newAggregation(
            Aggregation.match(Criteria.where("deviceId").in(deviceIds)),
            Aggregation.group("level").count().as("sum"));
        AlarmLevelSum outDto = this.handleDeviceAlarmLevelSum(aggregation);
        return outDto;
    }

    /**
     * Runs a pipeline whose groups hold a level in _id and a count in sum, and copies the
     * Critical, Warning and Info counts, compared case-insensitively, into a fresh AlarmLevelSum.
     * Groups at any other level are ignored, and a level with no alarms keeps the value
     * AlarmLevelSum starts with. For example, groups {_id: critical, sum: 4} and {_id: Info, sum:
     * 1} set the critical sum to 4 and the info sum to 1.
     */
    private AlarmLevelSum handleDeviceAlarmLevelSum(Aggregation aggregation) {
        AggregationResults<Map> results = getMongoTemplate().aggregate(aggregation,Alarm.class,Map.class);
        AlarmLevelSum outDto = new AlarmLevelSum();
        // 对MongoDB聚合后的结果进行遍历解析
        Iterator<Map> iterator = results.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> obj = iterator.next();
            if(obj.get("_id").toString().equalsIgnoreCase("Critical")) {
                // The count is parsed through its string form, so it converts to Long whether the
                // driver returns it as an Integer or a Long.
                outDto.setCriticalSum(Long.valueOf(obj.get("sum").toString()));
                // continue skips the remaining level comparisons once one has matched.
                continue;
            }
            if(obj.get("_id").toString().equalsIgnoreCase("Warning")) {
                outDto.setWarnungSum(Long.valueOf(obj.get("sum").toString()));
                continue;
            }
            if(obj.get("_id").toString().equalsIgnoreCase("Info")) {
                outDto.setInfoSum(Long.valueOf(obj.get("sum").toString()));
            }
            
        }
        return outDto;
    }
    @Override
    public List<Map<String, Object>> countDeviceAlarms(List<String> deviceIds, String devCategory) {
        List<Map<String, Object>> rs = new ArrayList<>();
        // Only Critical alarms are counted; the optional device list and category are attached to
        // this base criterion through andOperator.
        Criteria criteria = Criteria.where("level").in("Critical");
        // Each branch passes only the filters that are present to a single andOperator call; with
        // neither present, every critical alarm is grouped.
        if (!Utils.isEmpty(deviceIds) && !Utils.isEmpty(devCategory)) {
            criteria.andOperator(Criteria.where("deviceId").in(deviceIds), Criteria.where("deviceCategory").is(devCategory));
        } else if (!Utils.isEmpty(deviceIds)) {
            criteria.andOperator(Criteria.where("deviceId").in(deviceIds));
        } else if (!Utils.isEmpty(devCategory)) {
            criteria.andOperator(Criteria.where("deviceCategory").is(devCategory));
        }
        // Counts critical alarms per device and orders the devices by that count, largest first.
        final Aggregation aggregation1 = Aggregation.newAggregation(
            Aggregation.match(criteria),
            Aggregation.group("deviceId").count().as("devicesNum"),
            Aggregation.sort(new Sort(Sort.Direction.DESC,"devicesNum"))
        );
        AggregationResults<Map> outputTypeCount1 = this.getMongoTemplate().aggregate(aggregation1,Alarm.class,Map.class);
        Iterator<Map> iterator = outputTypeCount1.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> obj = iterator.next();
            // The group key moves from _id to deviceId, giving entries like {deviceId: d1,
            // devicesNum: 3} in descending count order.
            obj.put("deviceId", obj.get("_id"));
            obj.remove("_id");
            rs.add(obj);
        }
        return rs;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // An empty list returns 0 without a database call, so no $in filter is ever sent for it.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        DeleteResult rs = this.getMongoTemplate().remove(query, Alarm.class);
        // getDeletedCount reports how many alarms the server actually removed.
        long deletedCnt = rs.getDeletedCount();
        return deletedCnt;
    }

    @Override
    public Long countAlarmSumByLinks(List<String> deviceIds, List<String> portIds, String level) {
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(portIds != null) {
            // Port ids arrive as strings but ifIndex is stored as a number, so each one is parsed
            // to Integer; a non-numeric id throws NumberFormatException.
            query.addCriteria(Criteria.where("ifIndex").in(portIds.stream().map(Integer::parseInt).collect(Collectors.toList())));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        // Only wired-traffic alarms count toward link totals.
        query.addCriteria(Criteria.where("categoryId").is("Wired Traffic"));
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public List<Alarm> queryByDeviceIdAndTemplateId(String deviceId, String templateId, String categoryId) {
        Query query = new Query();
        // The device filter is always applied; template and category narrow the result only when
        // given.
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        if(!Utils.isEmpty(templateId)){
            query.addCriteria(Criteria.where("templateId").is(templateId));
        }
        if(!Utils.isEmpty(categoryId)){
            query.addCriteria(Criteria.where("categoryId").is(categoryId));
        }
        return this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectPortAlarms(String deviceId, Integer ifIndex, List<String> templateIds) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("ifIndex").is(ifIndex));
        // An empty templateIds list widens the search to every template on that port.
        if(!Utils.isEmpty(templateIds)){
            query.addCriteria(Criteria.where("templateId").in(templateIds));
        }
        return this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectMonitorAlarms(String deviceId, String categoryId, List<String> templateIds) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("categoryId").is(categoryId));
        // Here templateIds is always applied, so an empty list returns no alarms.
        query.addCriteria(Criteria.where("templateId").in(templateIds));
        return this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectMonitorAlarms(List<String> deviceIds, String categoryId) {
        Query query = new Query();
        // Both filters are always applied, returning the alarms of one category across the listed
        // devices.
        query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        query.addCriteria(Criteria.where("categoryId").is(categoryId));
        return this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<Alarm> selectAlarms(AlarmQueryDTO condition) {
        Query query = new Query();
        // A null condition leaves the query empty and returns every alarm. Each single value and
        // its list counterpart target the same field, and Query accepts only one criterion per
        // field, so a caller sets just one of each pair, such as deviceId or deviceIds.
        if(null!=condition){
            if(!Utils.isEmpty(condition.getDeviceId())) {
                query.addCriteria(Criteria.where("deviceId").is(condition.getDeviceId()));
            }
            if(!Utils.isEmpty(condition.getDeviceIds())) {
                query.addCriteria(Criteria.where("deviceId").in(condition.getDeviceIds()));
            }
            if(!Utils.isEmpty(condition.getCategoryId())) {
                query.addCriteria(Criteria.where("categoryId").is(condition.getCategoryId()));
            }
            if(!Utils.isEmpty(condition.getCategoryIds())) {
                query.addCriteria(Criteria.where("categoryId").in(condition.getCategoryIds()));
            }
            if(!Utils.isEmpty(condition.getTemplateId())) {
                query.addCriteria(Criteria.where("templateId").is(condition.getTemplateId()));
            }
            if(!Utils.isEmpty(condition.getTemplateIds())) {
                query.addCriteria(Criteria.where("templateId").in(condition.getTemplateIds()));
            }
            // ifIndex is tested for null rather than emptiness, so 0 is a usable index filter.
            if(null!=condition.getIfIndex()) {
                query.addCriteria(Criteria.where("ifIndex").is(condition.getIfIndex()));
            }
            if(!Utils.isEmpty(condition.getIfIndexes())) {
                query.addCriteria(Criteria.where("ifIndex").in(condition.getIfIndexes()));
            }
        }
        return this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public List<String> queryLevelsByDevId(String deviceId) {
        List<String> levels = null;
        // An empty device id returns null, not an empty list, so callers must handle both results.
        if (Utils.isEmpty(deviceId)) {
            return levels;
        }
        levels = new ArrayList<>();
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        // Only level is fetched, because the loop reads nothing else.
        query.fields().include("level");
        List<Alarm> alarms = this.getMongoTemplate().find(query, Alarm.class);
        if (!Utils.isEmpty(alarms)) {
            for (Alarm alarm : alarms) {
                if (alarm != null && !Utils.isEmpty(alarm.getLevel())
                        && !levels.contains(alarm.getLevel())) {
                    levels.add(alarm.getLevel());
                }
            }
        }
        return levels;
    }

    @Override
    public void removeMigrationData() {
        Query query = new Query();
        // Migrated ids look like 000000-<id>-000000
        query.addCriteria(Criteria.where("_id").regex("^000000-.*?-000000$", "i"));
        // Every matching document is removed in this single call.
        this.getMongoTemplate().remove(query, Alarm.class);
    }

    @Override
    public List<Alarm> queryByDeviceIds(List<String> deviceIds, String... fields) {
        Query query = new Query();
        // The device filter is applied unconditionally; the optional fields restrict which
        // properties are loaded.
        query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        if (null != fields && fields.length > 0) {

            for (String field : fields) {
                if (!Utils.isEmpty(field)) {
                    query.fields().include(field);
                }
            }
        }
        return this.getMongoTemplate().find(query, Alarm.class);
    }

	@Override
	public List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String, List<String>> deviceIdToIndexMap,
			String sFlow, String sflowAlertId) {
		 Query query = new Query();
		
	        if(!Utils.isEmpty(deviceIdToIndexMap)) {
	        	// One sub-criterion per map entry is OR-ed together: d1 mapped to [1, 2] and d2
	        	// mapped to [] give (deviceId d1 and ifIndex in [1, 2]) or (deviceId d2), so a
	        	// device with no indexes matches all of its ports. k fills the array in iteration
	        	// order, so every slot is set.
	        	Criteria[] criterias = new Criteria[deviceIdToIndexMap.size()];
	            //子查询
	        	int k =0;
	            if(!Utils.isEmpty(deviceIdToIndexMap)) {
					for (Map.Entry<String, List<String>> item : deviceIdToIndexMap.entrySet()) {
						Criteria criteria = Criteria.where("deviceId").is(item.getKey());
						List<String> interfaceList = item.getValue();
						if (!Utils.isEmpty(interfaceList)) {
							// String类型的List转Integer类型的List
							List<Integer> codesInteger = interfaceList.stream().map(Integer::parseInt)
									.collect(Collectors.toList());
							// The criterion is rebuilt rather than extended, so it holds both the
							// device and the parsed ifIndex list; index strings must be numeric.
							criteria = Criteria.where("deviceId").is(item.getKey()).and("ifIndex").in(codesInteger);
						}
						criterias[k] = criteria;
						k++;
					}
	            }
	        	//主查询
	            Criteria cr = new Criteria(); 
	            cr.orOperator(criterias);
	            query.addCriteria(cr);
            } 
	        // Template and category filters are always added, even when the map is empty and there
	        // is no device filter; a null value matches alarms where that field is null or
	        // missing.
	        query.addCriteria(Criteria.where("templateId").is(sflowAlertId));
	        query.addCriteria(Criteria.where("categoryId").is(sFlow));
	        return this.getMongoTemplate().find(query, Alarm.class);

    }

    @Override
    public Long countByDeviceIdAndLevel(List<String> deviceIds, String level, String categoryId) {
        // A null device list counts across all devices; level is matched case-insensitively, and
        // category exactly.
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        if(!Utils.isEmpty(categoryId)){
            query.addCriteria(Criteria.where("categoryId").is(categoryId));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

    @Override
    public void updateAlarms(List<Alarm> alarms) {
        // Updates the whole list in a single base-class call.
        super.batchUpdateById(alarms);
    }

	@Override
	public List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String type,List<String> deviceIds, List<String> indexs,
			List<String> templateIds, String... fields) {
        // Every filter is optional; with all of them empty and no fields, every full alarm
        // document is returned.
        Query query = new Query();
        if(!Utils.isEmpty(deviceIds)) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(indexs)) {
            // String类型的List转Integer类型的List
            List<Integer> codesInteger = indexs.stream().map(Integer::parseInt)
                    .collect(Collectors.toList());
			query.addCriteria(Criteria.where("ifIndex").in(codesInteger));
		}
		if (!Utils.isEmpty(templateIds)) {
			query.addCriteria(Criteria.where("templateId").in(templateIds));
		}
		if (!Utils.isEmpty(type)) {
			// type is matched exactly against the type field.
			query.addCriteria(Criteria.where("type").is(type));
		}
		if (null != fields && fields.length > 0) {

			for (String field : fields) {
				if (!Utils.isEmpty(field)) {
					query.fields().include(field);
				}
			}
		}
		return this.getMongoTemplate().find(query, Alarm.class);

	}

    @Override
    public void retainAlarms(int delNum) {
		// Counted once up front, so alarms inserted while the loop runs are not part of the
		// excess.
		long count = getMongoTemplate().count(new Query(), Alarm.class);
		if(count<=delNum){ //小于制定数 就不删除
            return;
        }
        // The cast applies to the difference before the division, and integer division gives the
        // number of full batches.
        int num = (int) (count - delNum) / 1000;
		for(int i=0; i<num; i++){
			// The query has no filter or sort, so the server decides which documents each batch
			// removes.
			Query query = new Query();
			query.limit(1000);
			getMongoTemplate().remove(query, Alarm.class);
		}

		num = (int) (count - delNum) % 1000;
		// a limit of 0 means no limit, so skip when there is no remainder
		if (num > 0) {
			Query query = new Query();
			query.limit(num);
			getMongoTemplate().remove(query, Alarm.class);
		}
	}

    @Override
    public Long countAlarmByLevelAndType(String level,List<String> deviceIds, String message) {
        Query query = new Query();
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(!Utils.isEmpty(level)){
            query.addCriteria(Criteria.where("level").regex("^" + level + "$", "i"));
        }
        if(!Utils.isEmpty(message)) {
            query.addCriteria(Criteria.where("message").regex(".*?" + escapeSpecialWord(message) + ".*", "i"));
        }
        return this.getMongoTemplate().count(query, Alarm.class);
    }

	@Override
	public AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> portIdList) {
        // Counts one device's alarms on the listed ports, grouped by level, with device and
        // ifIndex combined in a single match criterion.
        Aggregation aggregation = Aggregation.newAggregation(
                Aggregation.match(Criteria.where("deviceId").is(deviceId).and("ifIndex").in(portIdList)),
                Aggregation.group("level").count().as("sum"));
        AlarmLevelSum outDto = this.handleDeviceAlarmLevelSum(aggregation);
        return outDto;
    }

    @Override
    public List<Alarm> queryLatelyAlarm(List<String> deviceIds, Integer pageNo, Integer pageSize,
            Map<String, String> sorts, String... fields) {

        Query query = new Query();

        // pageNo is 1-based and must be at least 1.
        query.with(PageRequest.of((pageNo - 1), pageSize));
        if (deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }

        // With no sorts given, results are newest first by updateTime; otherwise each entry adds
        // one order on its key, with priority following map iteration order, and unlike
        // selectAlarmBy a level key is not redirected to levelOrder.
        if (Utils.isEmpty(sorts)) {
            query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        } else {

            Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                query.with(
                        new Sort("ASC".equalsIgnoreCase(value) ? Sort.Direction.ASC : Sort.Direction.DESC, key));
            }
        }
        // Non-empty field names limit the loaded properties; with none, whole documents are
        // returned.
        if (null != fields && fields.length > 0) {

            for (String field : fields) {
                if (!Utils.isEmpty(field)) {
                    query.fields().include(field);
                }
            }
        }
        return (List<Alarm>) this.getMongoTemplate().find(query, Alarm.class);
    }

    @Override
    public Long countAlarm(List<String> deviceIds) {
        Query query=new Query();
        // A null list counts every alarm, while an empty list counts none.
        if(deviceIds != null) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        return this.getMongoTemplate().count(query,  Alarm.class);
    }
}
