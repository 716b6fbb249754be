/*
 * Stand-in for MongoDB (not part of the product): an in-memory mongo-java-server that answers the
 * MongoTemplate beans of 010_webapi and the older version's (dview7) migration source on this machine.
 * Usage: java -cp ... stubs.mongo.MongoStandIn [port] (default 27017, listens on 127.0.0.1 only).
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        // Tables live only in memory and vanish when the process exits, unlike MongoDB.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        System.out.println("Mongo stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
    }
}
