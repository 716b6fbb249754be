/*
 * Stores and queries network interface documents in MongoDB, keyed mainly by device id plus the
 * numeric "index" field, through the MongoTemplate and bulk operations inherited from the base
 * persistence class. Most lookups build a Query where each filter is added only when its argument
 * is non-empty, so an empty argument widens the match rather than failing. Bulk writers queue one
 * update per interface and execute a single batch, returning the driver's modified count. The
 * paged search and its count take the same filter map and must be kept in step. The top-N traffic
 * reports sort directly on stored octet differences and convert each hit to a PortTrafficHour.
 */
package com.drarano.dview8.database.repository.device.mongodb;

import static org.springframework.data.mongodb.core.aggregation.Aggregation.group;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.limit;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.match;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.newAggregationOptions;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.project;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.skip;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.sort;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.device.InterfacePersistence;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

/**
 * Spring component that binds the generic persistence base to the Interface document with a String
 * id; every method here builds its own Query, Update or Aggregation and hands it to the shared
 * template.
 */
@Component
public class InterfaceMongoDB extends DViewPersistenceMongoDB<Interface,String> implements InterfacePersistence {

    /**
     * Removes the listed interfaces of one device; in(deviceId) with a single value behaves like
     * an equality match.
     */
    @Override
    public void deleteByDeviceIdAndIfindexs(String deviceId, List<Integer> ifindexs) {
        // Returning on an empty device id or empty index list keeps this from degrading into a
        // delete of every interface of a device, or of every device.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(ifindexs)) {
            return;
        }
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").in(deviceId));
        query.addCriteria(Criteria.where("index").in(ifindexs));
        this.getMongoTemplate().remove(query, Interface.class);
    }

    /**
     * Reads every interface document; when field names are given, only those fields (plus _id,
     * which MongoDB returns unless excluded) are loaded, and blank names are skipped.
     */
    @Override
    public List<Interface> queryAll(String ... fields){
        Query query = new Query();
        if(null != fields && fields.length > 0){
            for (String field: fields) {
                if(!Utils.isEmpty(field)) {
                    query.fields().include(field);
                }
            }
        }
        return this.getMongoTemplate().find(query,Interface.class);
    }

    /**
     * Returns a device's interfaces ordered by ascending index; an empty device id drops the
     * filter and returns all interfaces in the collection sorted the same way.
     */
    @Override
    public List<Interface> selectByDevId(String deviceId) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        query.with(Sort.by(new Sort.Order(Sort.Direction.ASC,"index")));
        return this.getMongoTemplate().find(query, Interface.class);
    }

    @Override
    public Interface selectByMacAndName(String mac, String portName) {
        // The MAC is matched as a whole string ignoring case by anchoring with ^ and $, so "AA:BB"
        // and "aa:bb" both hit; if both arguments are empty the query is unfiltered and findOne
        // returns whichever document comes first.
        Query query = new Query();
        if (!Utils.isEmpty(mac)) {
            query.addCriteria(Criteria.where("deviceMacAddr").regex("^" + mac + "$","i"));
        }
        if (!Utils.isEmpty(portName)) {
            query.addCriteria(Criteria.where("name").is(portName));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }

    @Override
    public Interface selectByDevIdAndName(String deviceId, String portName) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(portName)) {
            query.addCriteria(Criteria.where("name").is(portName));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }

    @Override
    public Interface selectByDevIdAndDesc(String deviceId, String description) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(description)) {
            query.addCriteria(Criteria.where("description").is(description));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }

    /**
     * The string index is converted with Integer.valueOf so the comparison is against the numeric
     * field type; a non-numeric value throws NumberFormatException before any query runs.
     */
    @Override
    public Interface queryByDevIdAndIndex(String deviceId, String index) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(index)) {
            query.addCriteria(Criteria.where("index").is(Integer.valueOf(index)));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }

    /**
     * Combines an optional device filter, an optional index set and an optional projection; with
     * all three empty it returns every interface with full documents.
     */
    @Override
	public List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<Integer> indexes,String... fields) {
		Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(indexes)) {
            query.addCriteria(Criteria.where("index").in(indexes));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        	}
        }
        return this.getMongoTemplate().find(query, Interface.class);
	}
    
    /**
     * Despite its parameter name this matches the "index" field, not "portIndex", so it behaves
     * the same as queryByDevIdAndIndex.
     */
    @Override
    public Interface queryByDevIdAndPortIndex(String deviceId, String portIndex) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(portIndex)) {
            query.addCriteria(Criteria.where("index").is(Integer.valueOf(portIndex)));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }

    @Override
    public Interface queryByDevIdAndPortMac(String deviceId, String intfMacAddr) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(intfMacAddr)) {
            query.addCriteria(Criteria.where("intfMacAddr").is(intfMacAddr));
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
    }
    
    /**
     * pageNo is 1-based: PageRequest.of(pageNo - 1, pageSize) sets skip and limit, so pageNo 3
     * with pageSize 20 skips 40 documents; PageRequest rejects a page below 0 or a size below 1,
     * and the sort by index is applied together with the page.
     */
    @Override
    public List<Interface> selectByMacAndNetIdPage(String macAddr, String networkId, Integer pageNo, Integer pageSize) {
        Query query = new Query();
        if (!Utils.isEmpty(macAddr)) {
            query.addCriteria(Criteria.where("deviceMacAddr").regex("^" + macAddr + "$","i"));
        }
        if (!Utils.isEmpty(networkId)) {
            query.addCriteria(Criteria.where("networkId").is(networkId));
        }
        query.with(PageRequest.of(pageNo - 1, pageSize));
        query.with(Sort.by(new Sort.Order(Sort.Direction.ASC,"index")));
        return this.getMongoTemplate().find(query, Interface.class);
    }

    /**
     * No emptiness guard here: the deviceIds list goes straight into an $in match and the count of
     * removed documents is returned.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        DeleteResult deleteRs = getMongoTemplate().remove(query, Interface.class);
        long deletedCount = deleteRs.getDeletedCount();
        return deletedCount;
    }

    /**
     * Marks every interface of the given devices with both link and admin status "Down", leaving
     * all other fields untouched.
     */
    @Override
    public void updateByDeviceIds(List<String> deviceIds) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        Update update = new Update();
        update.set("linkStatus", "Down");
        update.set("adminStatus", "Down");
        super.updateMulti(query, update, Interface.class);
    }

    /**
     * With ifIndex null the filter covers every interface of the device; only non-empty status
     * strings are written, so passing neither leaves the Update empty.
     */
    @Override
    public long modifyAdminStatus(String deviceId, Integer ifIndex, String isOpen, String isOpenLink) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        if(ifIndex != null) {
	        query.addCriteria(Criteria.where("index").is(ifIndex));
        }
        Update update = new Update();
        if(!Utils.isEmpty(isOpen)) {
        	update.set("adminStatus", isOpen);
        }
        
        if(!Utils.isEmpty(isOpenLink)) {
        	update.set("linkStatus", isOpenLink);
        }
        
        // Goes through the base-class upsert; the returned count is the modified count, so
        // documents whose values were already equal, or that were newly inserted, are not counted.
        UpdateResult updateResult = super.upsert(query, update, Interface.class);
        long updateCnt = updateResult.getModifiedCount();
        return updateCnt;
    }

    @Override
    public long countByDeviceId(String deviceId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        return super.getMongoTemplate().count(query, Interface.class);
    }

    /**
     * Writes full interface snapshots in one ordered bulk batch, matching each on deviceId plus
     * index and creating the document when no match exists.
     */
    @Override
    public long upsertByDevIdAndIfIndex(List<Interface> interfaces) {
        long updateCnt = 0L;
        if (Utils.isEmpty(interfaces)) {
            return updateCnt;
        }
        List<Pair<Query,Update>> updateList = new ArrayList<>();
        // ORDERED mode applies the upserts in list order and stops at the first failing operation.
        BulkOperations operations = super.getMongoTemplate().bulkOps(BulkOperations.BulkMode.ORDERED, Interface.class);
        for(Interface intf : interfaces) {
            // Null entries are skipped so one missing element does not abort the whole batch.
            if(intf == null) {
                continue;
            }
            Query query = new Query();
            query.addCriteria(Criteria.where("deviceId").is(intf.getDeviceId()));
            query.addCriteria(Criteria.where("index").is(intf.getIndex()));
            // Each listed field is overwritten, null values included; fields not listed here, such
            // as updateTime or the error counters, keep their stored values on an existing
            // document, and on insert MongoDB also copies deviceId and index from the equality
            // filter.
            Update update = new Update();
            update.set("createTime", intf.getCreateTime());
            update.set("portIndex", intf.getPortIndex());
            update.set("networkId", intf.getNetworkId());
            update.set("deviceMacAddr", intf.getDeviceMacAddr());
            update.set("intfMacAddr", intf.getIntfMacAddr());
            update.set("deviceIp", intf.getDeviceIp());
            update.set("name", intf.getName());
            update.set("sysName", intf.getSysName());
            update.set("modelName", intf.getModelName());
            update.set("description", intf.getDescription());
            update.set("ipAlias", intf.getIpAlias());
            update.set("traffic", intf.getTraffic());
            update.set("speed", intf.getSpeed());
            update.set("adminStatus", intf.getAdminStatus());
            update.set("linkStatus", intf.getLinkStatus());
            update.set("inOctets", intf.getInOctets());
            update.set("inUcastPkts", intf.getInUcastPkts());
            update.set("outOctets", intf.getOutOctets());
            update.set("outUcastPkts", intf.getOutUcastPkts());
            update.set("ifXTable", intf.isIfXTable());
            update.set("vaildPort", intf.isVaildPort());
            update.set("lastMonitorTime", intf.getLastMonitorTime());
            Pair<Query, Update> updatePair = Pair.of(query,update);
            updateList.add(updatePair);
        }
        operations.upsert(updateList);
        BulkWriteResult result = operations.execute();
        // Modified count only: inserted documents and matched documents whose values did not
        // change are excluded, so a first-time load of 10 new interfaces returns 0.
        updateCnt = result.getModifiedCount();
        return updateCnt;
    }

    /**
     * Collects the distinct device ids that have an interface with the given index, in order of
     * first appearance; returns null, not an empty list, when nothing matches.
     */
    @Override
    public List<String> selectDeviceIds(Integer ifIndex) {
        List<String> rs = null;
        Criteria criteria = Criteria.where("index").is(ifIndex);
        // Projecting only deviceId keeps the mapped Interface objects small, since nothing else is
        // read from them.
        Aggregation aggregation = Aggregation.newAggregation(Aggregation.match(criteria), Aggregation.project("deviceId"));
        AggregationResults<Interface> dbResults = getMongoTemplate().aggregate(aggregation, Interface.class, Interface.class);
        List<Interface> models = dbResults.getMappedResults();
        if (!Utils.isEmpty(models)) {
            rs = new ArrayList<>();
            for (Interface model : models) {
                String deviceId = model.getDeviceId();
                // The contains check removes duplicates in the list itself, which costs a scan per
                // element on large results.
                if (!rs.contains(deviceId)) {
                    rs.add(deviceId);
                }
            }
        }
        return rs;
    }
    
    /**
     * Returns interfaces of the listed devices sorted by index, optionally projected; an empty
     * list drops the device filter.
     */
    @Override
    public List<Interface> selectByDevIds(List<String> deviceIds,String... fields) {
        Query query = new Query();
        if (!Utils.isEmpty(deviceIds)) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
		        if(!Utils.isEmpty(field)) {
		        	query.fields().include(field);
		        }
		    }
        }
        query.with(Sort.by(new Sort.Order(Sort.Direction.ASC,"index")));
        return this.getMongoTemplate().find(query, Interface.class);
    }

    @Override
    public void removeMigrationData() {
        // Deletes every interface whose deviceId starts with "000000-" and ends with "-000000",
        // compared case-insensitively.
        Query query = new Query(Criteria.where("deviceId").regex("^000000-.*?-000000$","i"));
        getMongoTemplate().remove(query,Interface.class);
    }
    
    /**
     * Filtered, sorted and paged interface search driven by a loosely typed map; every present key
     * adds one condition and all conditions are ANDed together.
     */
    @Override
    public List<Interface> pageInterfaces(Map<String, Object> map) {
    	Criteria criteria = new Criteria();
        List<Criteria> criterialist = new ArrayList<>();
        if(map != null){
        	if (map.get("vlanId")!= null) {
          	  criterialist.add(Criteria.where("vlanInfos.vlanId").is(map.get("vlanId")));
            }
          if (map.get("vlanName")!= null) {
        	  // Text filters are wrapped in ".*?" and ".*" with the "i" option, so the escaped
        	  // value matches anywhere in the field regardless of case, e.g. vlanName "mgmt"
        	  // matches "Core-MGMT".
        	  criterialist.add(Criteria.where("vlanInfos.vlanName").regex(".*?" +escapeSpecialWord(map.get("vlanName").toString()) +".*","i"));
          }
          if (map.get("vlanType")!= null) {
          	  criterialist.add(Criteria.where("vlanInfos.vlanType").regex(".*?" +escapeSpecialWord(map.get("vlanType").toString()) +".*","i"));
          }
          if (map.get("vlanPortStatus")!= null) {
          	  criterialist.add(Criteria.where("vlanInfos.vlanPortStatus").is(map.get("vlanPortStatus")));
          }
          if (map.get("sysName")!= null) {
        	  criterialist.add(Criteria.where("sysName").regex(".*?" +escapeSpecialWord(map.get("sysName").toString()) +".*","i"));
          }
          if (map.get("modelName")!= null) {
        	  criterialist.add(Criteria.where("modelName").regex(".*?" +escapeSpecialWord(map.get("modelName").toString()) +".*","i"));
          }
          if (map.get("deviceIp")!= null) {
            criterialist.add(Criteria.where("deviceIp").regex(".*?" +escapeSpecialWord(map.get("deviceIp").toString()) +".*","i"));
          }
          if (map.get("deviceIps") != null) {
      		  // deviceIps and deviceIds must be List<String> values; the unchecked cast lets a
      		  // wrongly typed value fail only when the criteria is built or executed.
      		  criterialist.add(Criteria.where("deviceIp").in((List<String>)map.get("deviceIps")));
          }
          if (map.get("deviceIds") != null) {
        	  criterialist.add(Criteria.where("deviceId").in((List<String>)map.get("deviceIds")));
          }
          if (map.get("portIndex")!= null) {
        	  // portIndex is parsed from its string form so that both "5" and 5 match the numeric
        	  // field.
        	  criterialist.add(Criteria.where("portIndex").is(Integer.parseInt(map.get("portIndex").toString())));
          }
          if (map.get("name")!= null) {
        	  criterialist.add(Criteria.where("name").regex(".*?" +escapeSpecialWord(map.get("name").toString()) +".*","i"));
          }
          if (map.get("intfMacAddr")!= null) {
        	  criterialist.add(Criteria.where("intfMacAddr").regex(".*?" +escapeSpecialWord(map.get("intfMacAddr").toString()) +".*", "i"));
          }
          if (map.get("connectedMac")!= null) {
        	  criterialist.add(Criteria.where("connectedMac").regex(".*?" +escapeSpecialWord(map.get("connectedMac").toString()) +".*","i"));
          }
          if (map.get("connectedIfName")!= null) {
        	  criterialist.add(Criteria.where("connectedIfName").regex(".*?" +escapeSpecialWord(map.get("connectedIfName").toString()) +".*","i"));
          }
        }
        // andOperator is only called with a non-empty list; with no filters the match stage uses
        // an empty Criteria and matches all documents.
        Criteria[] criterias = new Criteria[criterialist.size()];
        if (!criterialist.isEmpty()) {
        	criteria.andOperator(criterialist.toArray(criterias));
        }
        

        // 开始页
        int pageNo = 1;
        int pageSize = 10;
        // pageNo and pageSize must be Integer objects because of the casts; missing, zero or
        // negative values fall back to page 1 and 10 rows.
        if (map!=null && map.get("pageNo")!=null && (Integer)map.get("pageNo")>0) {
        	pageNo = (Integer) map.get("pageNo");
        }
        if (map!=null && map.get("pageSize")!=null && (Integer)map.get("pageSize")>0) {
        	pageSize = (Integer) map.get("pageSize");
        }
        
        List<Sort.Order> orderList = new ArrayList<>();
        Sort.Order order = null;
        // The sorts map's values are directions; anything other than "ASC" (in any case) sorts
        // descending, and orders follow the map's iteration order.
        if (map!=null && map.get("sorts")!=null) {
        	Map<String,String> sorts = (Map<String,String>)  map.get("sorts");
        	// A sort on deviceIp is rewritten to ipAlias, and this rewrite is made in the caller's
        	// own map, which must therefore be mutable.
        	if (sorts.containsKey("deviceIp")) {
            	sorts.put("ipAlias", sorts.get("deviceIp"));
            	sorts.remove("deviceIp");
            }
        	Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
    		Map.Entry<String, String> entry;
    		String key,value;
    		while (it.hasNext()) {
    		    entry = it.next();
    		    key = entry.getKey();
    		    value = entry.getValue();
    		    
    		    if ("ASC".equalsIgnoreCase(value)) {
    		    	order = new Sort.Order(Sort.Direction.ASC,key);
    		    } else {
    		    	order = new Sort.Order(Sort.Direction.DESC,key);
    		    }
    		    orderList.add(order);
    		}
        }
        Aggregation aggregation = null;
        if (!Utils.isEmpty(orderList)) {
        	// Skip is computed in long arithmetic: pageNo 3 with pageSize 10 skips 20 documents
        	// and then limits to 10; allowDiskUse lets the sort spill to disk on large
        	// collections.
        	aggregation = Aggregation.newAggregation(match(criteria),sort(Sort.by(orderList)),skip(pageNo > 1 ? (pageNo - 1L) * pageSize : 0L),limit(pageSize)).withOptions(newAggregationOptions().allowDiskUse(true).build());
        } else {
        	aggregation = Aggregation.newAggregation(match(criteria),skip(pageNo > 1 ? (pageNo - 1L) * pageSize : 0L),limit(pageSize)).withOptions(newAggregationOptions().allowDiskUse(true).build());
        }
        
        AggregationResults<Interface> results = this.getMongoTemplate().aggregate(aggregation, Interface.class, Interface.class);
        return results.getMappedResults();
    }
    
    /**
     * Counts with the same filter keys and patterns as pageInterfaces so a page and its total
     * agree; a filter added to one method must be added to the other.
     */
    @Override
    public Long queryCount(Map<String, Object> map) {
    	Query query = new Query();
        if(map != null){
        	if (map.get("vlanId")!= null) {
        		query.addCriteria(Criteria.where("vlanInfos.vlanId").is(map.get("vlanId")));
            }
        	if (map.get("vlanName")!= null) {
        		query.addCriteria(Criteria.where("vlanInfos.vlanName").regex(".*?" +escapeSpecialWord(map.get("vlanName").toString()) +".*","i"));
          }
          if (map.get("vlanType")!= null) {
        	  query.addCriteria(Criteria.where("vlanInfos.vlanType").regex(".*?" +escapeSpecialWord(map.get("vlanType").toString()) +".*","i"));
          }
          if (map.get("vlanPortStatus")!= null) {
        	  query.addCriteria(Criteria.where("vlanInfos.vlanPortStatus").is(map.get("vlanPortStatus")));
          }
        	if (map.get("sysName")!= null) {
        		query.addCriteria(Criteria.where("sysName").regex(".*?" +escapeSpecialWord(map.get("sysName").toString()) +".*","i"));
          }
          if (map.get("modelName")!= null) {
        	  query.addCriteria(Criteria.where("modelName").regex(".*?" +escapeSpecialWord(map.get("modelName").toString()) +".*","i"));
          }
          if (map.get("deviceIp")!= null) {
        	  query.addCriteria(Criteria.where("deviceIp").regex(".*?" +escapeSpecialWord(map.get("deviceIp").toString()) +".*","i"));
          }
          if (map.get("deviceIps") != null) {
        	  query.addCriteria(Criteria.where("deviceIp").in((List<String>)map.get("deviceIps")));
          }
          if (map.get("deviceIds") != null) {
        	  query.addCriteria(Criteria.where("deviceId").in((List<String>)map.get("deviceIds")));
          }
          if (map.get("portIndex")!= null) {
        	  query.addCriteria(Criteria.where("portIndex").is(Integer.parseInt(map.get("portIndex").toString())));
          }
          if (map.get("name")!= null) {
        	  query.addCriteria(Criteria.where("name").regex(".*?" +escapeSpecialWord(map.get("name").toString()) +".*","i"));
          }
          if (map.get("intfMacAddr")!= null) {
        	  query.addCriteria(Criteria.where("intfMacAddr").regex(".*?" +escapeSpecialWord(map.get("intfMacAddr").toString()) +".*","i"));
          }
          if (map.get("connectedMac")!= null) {
        	  query.addCriteria(Criteria.where("connectedMac").regex(".*?" +escapeSpecialWord(map.get("connectedMac").toString()) +".*","i"));
          }
          if (map.get("connectedIfName")!= null) {
        	  query.addCriteria(Criteria.where("connectedIfName").regex(".*?" +escapeSpecialWord(map.get("connectedIfName").toString()) +".*","i"));
          }
        }
        return super.getMongoTemplate().count(query, Interface.class);
    }

    /**
     * Groups the whole collection by deviceId so each result's _id is one distinct device id; null
     * or empty ids are dropped, and null is returned when the collection is empty.
     */
    @Override
    public List<String> selectDeviceIds() {
        Aggregation aggregation = Aggregation.newAggregation(group("deviceId"));
        AggregationResults<Map> results = super.getMongoTemplate().aggregate(aggregation, Interface.class, Map.class);
        List<Map> maps = results.getMappedResults();
        if (Utils.isEmpty(maps)) {
            return null;
        }
        List<String> rs = new ArrayList<>();
        for (Map map : maps) {
            if (null != map.get("_id") && !Utils.isEmpty(map.get("_id").toString())) {
                rs.add(map.get("_id").toString());
            }
        }
        return rs;
    }

    /**
     * Sets one admin status on the listed indexes of a single device in a single multi-document
     * update.
     */
    @Override
    public void batchUpdateAdminStatus(String deviceId, List<Integer> ifIndexes, String adminStatus) {
        Query query = new Query();
        query.addCriteria(Criteria.where("deviceId").is(deviceId));
        query.addCriteria(Criteria.where("index").in(ifIndexes));
        Update update = new Update();
        update.set("adminStatus", adminStatus);
        super.updateMulti(query, update, Interface.class);
    }

    /**
     * Every stored document has an _id, so this existence filter counts the whole collection.
     */
    @Override
    public Long countAll() {
        Query query = new Query();
        query.addCriteria(Criteria.where("_id").exists(true));
        return super.getMongoTemplate().count(query,Interface.class);
    }

    /**
     * Pages across all interfaces with no sort stage, so page contents follow natural storage
     * order; only index, deviceId, adminStatus, linkStatus and _id are returned.
     */
    @Override
    public List<Interface> selectByPage(Integer pageNo, Integer pageSize) {
        Aggregation aggregation = Aggregation.newAggregation(skip(pageNo > 1 ? (pageNo - 1L) * pageSize: 0L), limit(pageSize),project("index", "deviceId", "adminStatus", "linkStatus"));
        AggregationResults<Interface> results = getMongoTemplate().aggregate(aggregation,Interface.class, Interface.class);
        return results.getMappedResults();
    }
    
    /**
     * Empty device id returns null rather than an empty list; otherwise a fixed set of basic
     * fields is loaded and sorted by index.
     */
    @Override
    public List<Interface> queryBaseInfoByDevId(String devId) {
    	if(Utils.isEmpty(devId)) {
    		return null;
    	}
    	Query query = new Query();
        if (!Utils.isEmpty(devId)) {
            query.addCriteria(Criteria.where("deviceId").is(devId));
        }
        List<String> fieldList = Arrays.asList("id","index","portIndex","deviceId","name","description","speed","adminStatus","linkStatus");
        fieldList.forEach(query.fields()::include);
        query.with(Sort.by(new Sort.Order(Sort.Direction.ASC,"index")));
        return this.getMongoTemplate().find(query, Interface.class);
    }

	/**
	 * Single-interface variant of queryBaseInfoByDevId with a caller-chosen projection; portIndex
	 * is parsed to an integer and compared against the "index" field.
	 */
	@Override
	public Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String portIndex,
			String... fields) {
		Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if (!Utils.isEmpty(portIndex)) {
            query.addCriteria(Criteria.where("index").is(Integer.valueOf(portIndex)));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        	}
        }
        return this.getMongoTemplate().findOne(query, Interface.class);
	}
	/**
	 * Optional device id set plus optional projection; with no ids every interface is returned.
	 */
	@Override
	public List<Interface> queryIntfsByDevIds(List<String> deviceIds,
			String... fields) {
		Query query = new Query();
        if (!Utils.isEmpty(deviceIds)) {
            query.addCriteria(Criteria.where("deviceId").in(deviceIds));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        	}
        }
        return this.getMongoTemplate().find(query, Interface.class);
	}
	
	/**
	 * The sort by ascending index is only added when "index" is among the requested fields,
	 * compared without regard to case.
	 */
	@Override
	public List<Interface> queryByDeviceId(String deviceId,
			String... fields) {
		Query query = new Query();
        if (!Utils.isEmpty(deviceId)) {
            query.addCriteria(Criteria.where("deviceId").is(deviceId));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        		if("index".equalsIgnoreCase(field)) {
        			query.with(new Sort(Sort.Direction.ASC,field));
        		}
        	}
        }
        return this.getMongoTemplate().find(query, Interface.class);
	}

	/**
	 * Looks up interfaces by their document ids, optionally projected; an empty id list returns
	 * the whole collection.
	 */
	@Override
	public List<Interface> queryIntfsByIds(List<String> intfIds, String... fields) {
		Query query = new Query();
        if (!Utils.isEmpty(intfIds)) {
            query.addCriteria(Criteria.where("_id").in(intfIds));
        }
        if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        	}
        }
        return this.getMongoTemplate().find(query, Interface.class);
	}

	/**
	 * Writes only the chosen fields of each interface, matched by _id, in one unordered bulk
	 * batch; an empty field list delegates to batchUpdateById instead.
	 */
	@Override
	public long updateFiledsById(List<Interface> intfs, List<String> fields) {
		long updateCnt = 0L;
		if(Utils.isEmpty(intfs)) {
			return updateCnt;
		}
		if(Utils.isEmpty(fields)) {
			return batchUpdateById(intfs);
		}
		// UNORDERED lets the server apply updates in any order and carry on past individual
		// failures.
		BulkOperations operations = super.getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, Interface.class);
		for(Interface intf : intfs) {
			if(intf == null) {
				continue;
			}
			// Only names recognised below are written; e.g. fields ["speed","linkStatus"] produces
			// $set of speed and linkStatus and ignores every other property of the object.
			Query query = Query.query(Criteria.where("_id").is(intf.getId()));
			Update update = new Update();
			if(fields.contains("updateTime")) {
				update.set("updateTime", intf.getUpdateTime());
			}
			if(fields.contains("lastMonitorTime")) {
				update.set("lastMonitorTime", intf.getLastMonitorTime());
			}
			if(fields.contains("index")) {
				update.set("index", intf.getIndex());
			}
			if(fields.contains("inOctets")) {
				update.set("inOctets", intf.getInOctets());
			}
			if(fields.contains("inUcastPkts")) {
				update.set("inUcastPkts", intf.getInUcastPkts());
			}
			if(fields.contains("outOctets")) {
				update.set("outOctets", intf.getOutOctets());
			}
			if(fields.contains("outUcastPkts")) {
				update.set("outUcastPkts", intf.getOutUcastPkts());
			}
			if(fields.contains("adminStatus")) {
				update.set("adminStatus", intf.getAdminStatus());
			}
			if(fields.contains("linkStatus")) {
				update.set("linkStatus", intf.getLinkStatus());
			}
			if(fields.contains("inNUcastPkts")) {
				update.set("inNUcastPkts", intf.getInNUcastPkts());
			}
			if(fields.contains("outNUcastPkts")) {
				update.set("outNUcastPkts", intf.getOutNUcastPkts());
			}
			if(fields.contains("inErrors")) {
				update.set("inErrors", intf.getInErrors());
			}
			if(fields.contains("outErrors")) {
				update.set("outErrors", intf.getOutErrors());
			}
			if(fields.contains("inDiscards")) {
				update.set("inDiscards", intf.getInDiscards());
			}
			if(fields.contains("outDiscards")) {
				update.set("outDiscards", intf.getOutDiscards());
			}
			if(fields.contains("ifXTable")) {
				update.set("ifXTable", intf.isIfXTable());
			}
			if(fields.contains("utilization")) {
				update.set("utilization", intf.getUtilization());
			}
			if(fields.contains("speed")) {
				update.set("speed", intf.getSpeed());
			}
			if(fields.contains("traffic")) {
				update.set("traffic", intf.getTraffic());
			}
			if(fields.contains("inOctetsDiff")) {
				update.set("inOctetsDiff", intf.getInOctetsDiff());
			}
			if(fields.contains("outOctetsDiff")) {
				update.set("outOctetsDiff", intf.getOutOctetsDiff());
			}
			if(fields.contains("name")) {
				update.set("name", intf.getName());
			}
			operations.updateOne(query,update);
		}
		BulkWriteResult result = operations.execute();
		// Modified count, so interfaces matched but already holding the same values are not
		// counted.
		updateCnt = result.getModifiedCount();
		return updateCnt;
	}

	/**
	 * Builds one $or branch per map entry: a device with an empty list matches all its interfaces,
	 * otherwise its port strings are parsed to integers and matched on portIndex, e.g.
	 * {"d1":["1","2"],"d2":[]} gives (deviceId d1 and portIndex in 1,2) or deviceId d2.
	 */
	@Override
	public List<Interface> queryIntfsByDevIds(Map<String, List<String>> intefaceMap,
			String... fields) {
		Query query = new Query();
		Criteria[] criterias = new Criteria[intefaceMap.size()];
		int k = 0;
	  	if (!Utils.isEmpty(intefaceMap)) {
	  		for (Map.Entry<String, List<String>> item : intefaceMap.entrySet()) {
	  			Criteria criteria = Criteria.where("deviceId").is(item.getKey());
	  			List<String> interfaceList = item.getValue();
	  			if(!Utils.isEmpty(interfaceList)) {
	  				// A non-numeric port string throws NumberFormatException here before any query
	  				// is sent.
	  				List<Integer> codesInteger =interfaceList.stream().map(Integer::parseInt).collect(Collectors.toList());
	  				criteria = Criteria.where("deviceId").is(item.getKey()).and("portIndex").in(codesInteger);
	  			}
	  			criterias[k] = criteria;
	  			k++;
	  		}
	  		Criteria cr = new Criteria();   
			cr.orOperator(criterias);
			query.addCriteria(cr);  
	    }
	  	if(fields != null) {
        	for(int i=0;i<fields.length;i++) {
        		String  field = fields[i];
        		if(!Utils.isEmpty(field)) {
        			query.fields().include(field);
        		}
        	}
        }
	  	return this.getMongoTemplate().find(query, Interface.class);	
	}

	/**
	 * Copies the device's sysName onto all of its interfaces and returns how many documents
	 * changed.
	 */
	@Override
	public long updateDeviceInfo(String deviceId, String sysName) {
		Query query = new Query();
		query.addCriteria(Criteria.where("deviceId").is(deviceId));
		Update update = new Update();
		update.set("sysName", sysName);
		
		return super.updateMulti(query, update, Interface.class).getModifiedCount();
	}

	/**
	 * Writes selected fields by reflection, so callers can pass any property names; with no field
	 * array the whole batch goes through batchUpdateById.
	 */
	@Override
	public void modifys(List<Interface> updateInfas,String[] fields) {
		if(fields == null) {
			batchUpdateById(updateInfas);
			return;
		}
		BulkOperations ops = this.getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, Interface.class);  
		for(Interface inter:updateInfas) {
			// Interfaces without an id are skipped because the update is matched on _id.
			if(Utils.isEmpty(inter.getId())) {
				continue;
			}
			Query query = new Query(Criteria.where("_id").is(inter.getId())); 
			Update update = new Update();
			for (String fieldName : fields) {
				if(fieldName != null) {
					Field field = null;
					try {
						// getDeclaredField only finds fields declared directly on the runtime
						// class, not inherited ones; lookup or access errors are swallowed so an
						// unknown name is silently skipped.
						field = inter.getClass().getDeclaredField(fieldName);
						field.setAccessible(true);
						Object value = field.get(inter);
						// Null values are not written, so a field cannot be cleared through this
						// method.
						if(value != null) {
							update.set(fieldName, field.get(inter));
							ops.updateOne(query, update);
						}
					}catch(Exception e) {}
				}
			}
		}
		ops.execute();
	}

	/**
	 * pageNo is 1-based as in selectByMacAndNetIdPage, but there is no sort, so page boundaries
	 * follow natural storage order.
	 */
	@Override
	public List<Interface> queryInterfaceByPage(Integer pageNo, Integer pageSize, String... fields) {
		Query query = new Query();
		query.with(PageRequest.of(pageNo - 1, pageSize));
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				if (!Utils.isEmpty(field)) {
					query.fields().include(field);
				}
			}
		}
		return this.getMongoTemplate().find(query, Interface.class);
	}

	/**
	 * Returns the topN interfaces of the given devices, updated within the inclusive time window,
	 * ranked by inOctetsDiff; descending gives the largest receive deltas first.
	 */
	@Override
	public List<PortTrafficHour> selectPortRxTopN(List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime,
			Date endTime) {
		Criteria criteria = Criteria.where("deviceId")
				.in(deviceIds)
				.andOperator(
				    Criteria.where("updateTime").gte(startTime).lte(endTime));
		// isDescendingOrder true keeps DESC, false switches to ASC.
		Sort.Direction sort = Sort.Direction.DESC;
		if(isDescendingOrder) {
			sort = Sort.Direction.DESC;
		}else {
			sort = Sort.Direction.ASC;
		}
		Aggregation agg = Aggregation.newAggregation(match(criteria),
				sort(Sort.by(new Sort.Order(sort, "inOctetsDiff"))),limit(topN));
		// The aggregation runs against the collection named "DView8_Interface" directly, while
		// results are still mapped to Interface.
		AggregationResults<Interface> aggList = this.getMongoTemplate().aggregate(agg, "DView8_Interface", Interface.class);
		List<Interface> intfs = aggList.getMappedResults();
		List<PortTrafficHour> portList = new ArrayList<PortTrafficHour>();
		if(!Utils.isEmpty(intfs)) {
			// Each hit becomes a PortTrafficHour carrying device id, index and both octet
			// differences, so receive and transmit reports share one shape.
			for(Interface intf:intfs) {
				PortTrafficHour portTrafficHour = new PortTrafficHour();
				portTrafficHour.setDeviceId(intf.getDeviceId());
				portTrafficHour.setIfIndex(intf.getIndex());
				portTrafficHour.setIfInOctetsDiff(intf.getInOctetsDiff());
				portTrafficHour.setIfOutOctetsDiff(intf.getOutOctetsDiff());
				portList.add(portTrafficHour);
			}
		}
		return portList;
	}

	/**
	 * Transmit counterpart of selectPortRxTopN, identical except that ranking uses outOctetsDiff.
	 */
	@Override
	public List<PortTrafficHour> selectPortTxTopN(List<String> deviceIds, Integer topN, Boolean isDescendingOrder, Date startTime,
			Date endTime) {
		Criteria criteria = Criteria.where("deviceId")
				.in(deviceIds)
				.andOperator(
				    Criteria.where("updateTime").gte(startTime).lte(endTime));
		Sort.Direction sort = Sort.Direction.DESC;
		if(isDescendingOrder) {
			sort = Sort.Direction.DESC;
		}else {
			sort = Sort.Direction.ASC;
		}
		Aggregation agg = Aggregation.newAggregation(match(criteria),
				sort(Sort.by(new Sort.Order(sort, "outOctetsDiff"))),limit(topN));
		AggregationResults<Interface> aggList = this.getMongoTemplate().aggregate(agg, "DView8_Interface", Interface.class);
		
		List<Interface> intfs = aggList.getMappedResults();
		List<PortTrafficHour> portList = new ArrayList<PortTrafficHour>();
		if(!Utils.isEmpty(intfs)) {
			for(Interface intf:intfs) {
				PortTrafficHour portTrafficHour = new PortTrafficHour();
				portTrafficHour.setDeviceId(intf.getDeviceId());
				portTrafficHour.setIfIndex(intf.getIndex());
				portTrafficHour.setIfInOctetsDiff(intf.getInOctetsDiff());
				portTrafficHour.setIfOutOctetsDiff(intf.getOutOctetsDiff());
				portList.add(portTrafficHour);
			}
		}
		return portList;
	}
}
