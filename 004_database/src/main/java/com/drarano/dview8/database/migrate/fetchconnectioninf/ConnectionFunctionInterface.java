/*
 * Declares one lookup that turns a string id into a ConnectionInf and lets I/O, Spring expression
 * or json-simple parse failures pass to the caller.
 */
package com.drarano.dview8.database.migrate.fetchconnectioninf;

import java.io.IOException;

import org.springframework.expression.ParseException;

public interface ConnectionFunctionInterface {

    /**
     * Both parse exceptions are named, the json-simple one fully qualified, because the imported
     * simple name ParseException already refers to the Spring expression class.
     */
    ConnectionInf fetchConnectionInf(String id) throws IOException, ParseException, org.json.simple.parser.ParseException;
}
