package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.user.User;

class FieldNamesUtilsTest {

    /** The Postgres repositories take the table from @Document and the key from the @Id field. */
    @Test
    void tableAndKeyOfEntity() {
        // The table lookup takes the class name as a string, while the key lookup takes the Class
        // itself.
        assertEquals("DView8_User", FieldNamesUtils.getTableName(User.class.getName()));
        assertEquals("userId", FieldNamesUtils.getPKColumnName(User.class));
        // a subclass stored in its own table keeps the key of its parent
        assertEquals("Netflow_samplerData_raw", FieldNamesUtils.getTableName(NetflowPacketOneHour.class.getName()));
        assertEquals("sFlowPacketId", FieldNamesUtils.getPKColumnName(NetflowPacketOneHour.class));
    }
}
