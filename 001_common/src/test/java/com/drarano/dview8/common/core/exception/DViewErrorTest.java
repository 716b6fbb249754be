/*
 * Checks that ErrorTag.valueOfCaseInsensitive maps hyphenated lower-case names to constants whose
 * names use underscores, in mixed case (Resource_Denied) or upper case (DATA_MISSING).
 */
package com.drarano.dview8.common.core.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DViewErrorTest {

    @Test
    void resourceDeniedIsFoundByNameInAnyCase() {
        assertEquals(DViewError.ErrorTag.Resource_Denied, DViewError.ErrorTag.valueOfCaseInsensitive("resource-denied"));
        assertEquals(DViewError.ErrorTag.DATA_MISSING, DViewError.ErrorTag.valueOfCaseInsensitive("data-missing"));
    }
}
