/*
 * Mongo document in the DView8_ProbeDataVersion collection that records a numeric data version per
 * data type and probe, with Lombok accessors, equals/hashCode and both constructors.
 */
package com.drarano.dview8.common.model.probe;

import com.drarano.dview8.common.enums.DataTypeEnum;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "DView8_ProbeDataVersion")
@AllArgsConstructor
@NoArgsConstructor
public class ProbeDataVersion implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Mapped to the document's _id, so each dataId identifies one stored record.
     */
    @Id
    private String dataId;

    private DataTypeEnum dataType;

    private Long dataVersion;

    private String probeId;
}
