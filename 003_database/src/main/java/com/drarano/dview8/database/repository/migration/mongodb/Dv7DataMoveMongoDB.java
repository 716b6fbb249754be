package com.drarano.dview8.database.repository.migration.mongodb;

import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.migration.MongoClientParams;
import com.drarano.dview8.common.model.migration.MongoURIParams;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Reads the older version's MongoDB for the migration: each call names the server, the credentials,
 * the authentication database and the database to read. One client is kept per connection.
 */
@Primary
@Component
public class Dv7DataMoveMongoDB implements Dv7DataMovePersistence {

    private static final Logger logger = LoggerFactory.getLogger(Dv7DataMoveMongoDB.class);

    /** The keys of the callers' query maps and the fields of the older version's documents they mean. */
    private static final Map<String, String> QUERY_FIELDS = Map.of("taskIDs", "TaskID", "taskIds", "TaskId",
            "tskIds", "TskId", "fileIds", "FileId", "FileId", "FileId", "deviceIds", "DevId", "hidden", "Hidden",
            "ingoreState", "State");

    private final Map<String, MongoClient> clients = new ConcurrentHashMap<>();

    private static MongoClient newClient(String ip, Integer port, String username, String password, String authSource,
            String authMechanism) {
        MongoClientSettings.Builder settings = MongoClientSettings.builder().applyToClusterSettings(
                b -> b.hosts(Collections.singletonList(new ServerAddress(ip, port))).serverSelectionTimeout(10, TimeUnit.SECONDS));
        // No user, or the mechanism "None", connects without authentication.
        if (!Utils.isEmpty(username) && !"None".equalsIgnoreCase(authMechanism)) {
            MongoCredential credential = MongoCredential.createCredential(username, authSource,
                    password == null ? new char[0] : password.toCharArray());
            if (!Utils.isEmpty(authMechanism)) {
                credential = credential.withMechanism(AuthenticationMechanism.fromMechanismName(authMechanism));
            }
            settings.credential(credential);
        }
        return MongoClients.create(settings.build());
    }

    private MongoDatabase database(String ip, Integer port, String username, String password, String authSource,
            String authMechanism, String dbName) {
        String source = Utils.isEmpty(authSource) ? dbName : authSource;
        String key = String.join("\u0000", ip, String.valueOf(port), username, password, source, authMechanism);
        return clients.computeIfAbsent(key, k -> newClient(ip, port, username, password, source, authMechanism))
                .getDatabase(dbName);
    }

    private MongoDatabase database(MongoURIParamsV2 uri) {
        return database(uri.getIp(), uri.getPort(), uri.getUsername(), uri.getPassword(), uri.getAuthSource(),
                uri.getAuthMechanism(), uri.getTargetSource());
    }

    private MongoCollection<Document> collection(MongoURIParamsV2 uri, String collectionName) {
        return database(uri).getCollection(collectionName);
    }

    /** Connects with a client of its own and lists the database's collections, which needs the login to pass. */
    private static boolean test(String ip, Integer port, String username, String password, String authSource,
            String authMechanism, String dbName) {
        try (MongoClient client = newClient(ip, port, username, password, Utils.isEmpty(authSource) ? dbName : authSource,
                authMechanism)) {
            client.getDatabase(dbName).listCollectionNames().first();
            return true;
        } catch (MongoException | IllegalArgumentException e) {
            logger.warn("Can't connect to MongoDB {}:{}/{}: {}", ip, port, dbName, e.getMessage());
            return false;
        }
    }

    private static long skip(long page, long size) {
        return (page - 1) * size;
    }

    private static List<Document> page(FindIterable<Document> found, long page, long size) {
        return found.skip((int) skip(page, size)).limit((int) size).into(new ArrayList<>());
    }

    /** The callers' query map as a filter; "sorts" is the order, not a condition. */
    private static Bson filter(Map<String, Object> queryCondition) {
        List<Bson> filters = new ArrayList<>();
        if (queryCondition != null) {
            for (Map.Entry<String, Object> entry : queryCondition.entrySet()) {
                String field = QUERY_FIELDS.getOrDefault(entry.getKey(), entry.getKey());
                if ("sorts".equals(entry.getKey())) {
                    continue;
                } else if (entry.getKey().startsWith("ingore")) {
                    filters.add(Filters.ne(field, entry.getValue()));
                } else if (entry.getValue() instanceof Boolean) {
                    // a document without the flag counts as false
                    filters.add(Filters.ne(field, !(Boolean) entry.getValue()));
                } else if (entry.getValue() instanceof Collection) {
                    filters.add(Filters.in(field, (Collection<?>) entry.getValue()));
                } else {
                    filters.add(Filters.eq(field, entry.getValue()));
                }
            }
        }
        return filters.isEmpty() ? new Document() : Filters.and(filters);
    }

    /** The callers' QueryParams as a filter: "is", "in", "lg" (between the two values) and "map" (DevId to ifIndexes). */
    @SuppressWarnings("unchecked")
    private static Bson filter(List<QueryParam> params) {
        List<Bson> filters = new ArrayList<>();
        if (params != null) {
            for (QueryParam param : params) {
                if ("in".equals(param.getType())) {
                    filters.add(Filters.in(param.getKey(), param.getValues()));
                } else if ("lg".equals(param.getType())) {
                    filters.add(Filters.gte(param.getKey(), param.getValues().get(0)));
                    filters.add(Filters.lte(param.getKey(), param.getValues().get(1)));
                } else if ("map".equals(param.getType())) {
                    List<Bson> ports = new ArrayList<>();
                    ((Map<String, List<String>>) param.getValue()).forEach((devId, indexes) -> ports.add(Filters.and(
                            Filters.eq(param.getKey(), devId),
                            Filters.in("ifIndex", indexes.stream().map(Integer::valueOf).collect(Collectors.toList())))));
                    filters.add(ports.isEmpty() ? Filters.in(param.getKey()) : Filters.or(ports));
                } else {
                    filters.add(Filters.eq(param.getKey(), param.getValue()));
                }
            }
        }
        return filters.isEmpty() ? new Document() : Filters.and(filters);
    }

    /** Field to "ASC"/"DESC" (or 1/-1) as a sort. */
    private static Document sort(Map<String, ?> sorts) {
        Document sort = new Document();
        if (sorts != null) {
            sorts.forEach((field, order) -> sort.append(field,
                    "DESC".equalsIgnoreCase(String.valueOf(order)) || "-1".equals(String.valueOf(order)) ? -1 : 1));
        }
        return sort;
    }

    /** The sort, then _id for a stable order across pages. */
    private static Bson stable(Document sort) {
        sort.putIfAbsent("_id", 1);
        return sort;
    }

    /** The "sorts" of the callers' query map. */
    @SuppressWarnings("unchecked")
    private static Document sortOf(Map<String, Object> queryCondition) {
        return sort(queryCondition == null ? null : (Map<String, ?>) queryCondition.get("sorts"));
    }

    @Override
    public void selectAllGtByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size) {
        long start = System.currentTimeMillis();
        long rows = 0;
        List<Document> documents = selectByPage(uriParams, tableName, page, size);
        while (!documents.isEmpty()) {
            rows += documents.size();
            String lastId = documents.get(documents.size() - 1).get("_id").toString();
            documents = selectFastByPage(uriParams, tableName, page + 1, size, lastId);
        }
        logger.info("{}: {} documents from page {} by _id > last, {} a page, in {} ms", tableName, rows, page, size,
                System.currentTimeMillis() - start);
    }

    @Override
    public void selectAllDBCursorByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size) {
        long start = System.currentTimeMillis();
        long rows = 0;
        try (MongoCursor<Document> cursor = collection(uriParams, tableName).find().skip((int) skip(page, size))
                .batchSize((int) size).iterator()) {
            for (; cursor.hasNext(); cursor.next()) {
                rows++;
            }
        }
        logger.info("{}: {} documents from page {} by one cursor, {} a batch, in {} ms", tableName, rows, page, size,
                System.currentTimeMillis() - start);
    }

    /** Keyset paging: the first page from the start, each next one after the _id of the last row read. */
    @Override
    public List<Document> selectFastByPage(MongoURIParamsV2 uriParams, String tableName, long page, long size,
            String pageLastOneId) {
        MongoCollection<Document> collection = collection(uriParams, tableName);
        Bson filter = new Document();
        if (page > 1) {
            Object lastId = ObjectId.isValid(pageLastOneId)
                    && collection.countDocuments(Filters.eq("_id", new ObjectId(pageLastOneId))) > 0
                    ? new ObjectId(pageLastOneId) : pageLastOneId;
            filter = Filters.gt("_id", lastId);
        }
        return collection.find(filter).sort(Sorts.ascending("_id")).limit((int) size).into(new ArrayList<>());
    }

    @Override
    public Connection createMongoClientURI(MongoURIParamsV2 uriParams) {
        throw new UnsupportedOperationException("A MongoDB server gives no java.sql.Connection; use testConnection");
    }

    @Override
    public boolean testConnection(MongoURIParamsV2 uriParams) {
        return test(uriParams.getIp(), uriParams.getPort(), uriParams.getUsername(), uriParams.getPassword(),
                uriParams.getAuthSource(), uriParams.getAuthMechanism(), uriParams.getTargetSource());
    }

    @Override
    public long count(MongoURIParamsV2 uriParams, String tableName) {
        return collection(uriParams, tableName).countDocuments();
    }

    @Override
    public List<Document> selectByPage(MongoURIParamsV2 uriParams, String tableName, long page, long size) {
        return page(collection(uriParams, tableName).find().sort(Sorts.ascending("_id")), page, size);
    }

    @Override
    public List<Document> selectAll(MongoURIParamsV2 uriParams, String tableName) {
        return collection(uriParams, tableName).find().into(new ArrayList<>());
    }

    @Override
    public boolean check(MongoURIParams params) {
        Map<String, String> options = params.getOptions() == null ? Collections.emptyMap() : params.getOptions();
        String authSource = Utils.isEmpty(params.getAuthDbName()) ? options.get("authSource") : params.getAuthDbName();
        String authMechanism = Utils.isEmpty(params.getAuthentication()) ? options.get("authMechanism")
                : params.getAuthentication();
        return test(params.getIp(), params.getPort(), params.getUsername(), params.getPassword(), authSource,
                authMechanism, params.getDatabase());
    }

    @Override
    public long count(MongoClientParams mongoUtils) {
        throw new UnsupportedOperationException("MongoClientParams names no server, database or collection");
    }

    @Override
    public List<Document> selectPageByTableName(MongoClientParams mongoUtils, long page, long size) {
        throw new UnsupportedOperationException("MongoClientParams names no server, database or collection");
    }

    /** type is the authentication database, name the collection. */
    @Override
    public List<Document> selectAllByTableName(String address, String port, String dbName, String username,
            String password, String type, String name) {
        return database(address, Integer.valueOf(port), username, password, type, null, dbName).getCollection(name)
                .find().into(new ArrayList<>());
    }

    @Override
    public long count(String address, String port, String dbName, String username, String password, String tableName,
            String type) {
        return database(address, Integer.valueOf(port), username, password, type, null, dbName).getCollection(tableName)
                .countDocuments();
    }

    @Override
    public List<Document> selectPageByTableName(String address, String port, String dbName, String username,
            String password, String type, String name, long page, long size) {
        return page(database(address, Integer.valueOf(port), username, password, type, null, dbName)
                .getCollection(name).find().sort(Sorts.ascending("_id")), page, size);
    }

    @Override
    public List<Document> selectAll(MongoURIParamsV2 uriParams, String collectionName, Map<String, Object> map) {
        return collection(uriParams, collectionName).find(filter(map)).sort(sortOf(map)).into(new ArrayList<>());
    }

    @Override
    public List<Document> selectByPage(MongoURIParamsV2 uriParams, String collectionName, int batchSize, int page,
            Map<String, Object> queryCondition) {
        return page(collection(uriParams, collectionName).find(filter(queryCondition)).sort(stable(sortOf(queryCondition))),
                page, batchSize);
    }

    @Override
    public long count(MongoURIParamsV2 uriParams, String collectionName, Map<String, Object> map) {
        return collection(uriParams, collectionName).countDocuments(filter(map));
    }

    @Override
    public List<Document> selectByIds(MongoURIParamsV2 uriParams, String collectionName, List<String> ids) {
        List<Object> values = new ArrayList<>(ids);
        ids.stream().filter(ObjectId::isValid).map(ObjectId::new).forEach(values::add);
        return collection(uriParams, collectionName).find(Filters.in("_id", values)).into(new ArrayList<>());
    }

    /** The GridFS file whose name is nextName, its content Base64-encoded. */
    @Override
    public FsFiles queryFileByName(String nextName, MongoURIParamsV2 uriParams) {
        GridFSBucket bucket = GridFSBuckets.create(database(uriParams));
        GridFSFile file = bucket.find(Filters.eq("filename", nextName)).first();
        if (file == null) {
            return null;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        bucket.downloadToStream(file.getId(), content);
        Document metadata = file.getMetadata();
        return new FsFiles(file.getId().isObjectId() ? file.getObjectId().toHexString() : file.getId().asString().getValue(),
                file.getFilename(), metadata == null ? null : metadata.getString("contentType"),
                Base64.getEncoder().encodeToString(content.toByteArray()), file.getUploadDate());
    }

    @Override
    public List<Document> selectByCondition(MongoURIParamsV2 uriParams, String collName, List<QueryParam> params,
            Map<String, Integer> map) {
        return collection(uriParams, collName).find(filter(params)).sort(sort(map)).into(new ArrayList<>());
    }

    @Override
    public Long countByCondition(MongoURIParamsV2 uriParams, String collectionName, List<QueryParam> params) {
        return collection(uriParams, collectionName).countDocuments(filter(params));
    }

    @Override
    public List<Document> selectByCondition(MongoURIParamsV2 uriParams, String name, List<QueryParam> queryParam,
            int currentPage, int pageSize, Map<String, String> map) {
        return page(collection(uriParams, name).find(filter(queryParam)).sort(stable(sort(map))), currentPage, pageSize);
    }

    @Override
    public void createIndex(String collectionName, MongoURIParamsV2 uriParams, String key, int sortType) {
        collection(uriParams, collectionName).createIndex(sortType < 0 ? Indexes.descending(key) : Indexes.ascending(key));
    }

    /** One document for each distinct value set of fields among the matching documents, holding those fields. */
    @Override
    public List<Document> selectByselectByGroup(MongoURIParamsV2 uriParams, String collectionName,
            List<QueryParam> queryParam, List<String> fields) {
        Document groupId = new Document();
        fields.forEach(field -> groupId.append(field, "$" + field));
        List<Document> groups = collection(uriParams, collectionName)
                .aggregate(List.of(Aggregates.match(filter(queryParam)), Aggregates.group(groupId)))
                .into(new ArrayList<>());
        return groups.stream().map(group -> group.get("_id", Document.class)).collect(Collectors.toList());
    }

    /**
     * A page of an error packet collection with the fields the traffic migration reads: the counters and their
     * differences of the real-time collection (errTable) or the sums of the others.
     */
    @Override
    public List<Document> selectErrorsByPage(MongoURIParamsV2 uriParams, String errorCollectionName, long pageNumber,
            long pageSize, boolean errTable) {
        Bson fields = errTable
                ? Projections.include("DevId", "Index", "ExecTime", "Received", "ReceivedDiff", "Transmitted", "TransmittedDiff")
                : Projections.include("DevId", "Index", "ExecTime", "ReceivedSum", "TransmittedSum");
        return page(collection(uriParams, errorCollectionName).find().projection(fields).sort(Sorts.ascending("_id")),
                pageNumber, pageSize);
    }
}
