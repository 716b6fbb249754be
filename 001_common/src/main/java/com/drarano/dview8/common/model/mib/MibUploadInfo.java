/*
 * Outcome of a MIB upload as a boolean flag and a message text.
 */
package com.drarano.dview8.common.model.mib;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MibUploadInfo {

    private boolean upload;

    private String message;

}
