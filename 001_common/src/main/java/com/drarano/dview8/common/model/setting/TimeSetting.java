/*
 * Stores a named Long value in DView8_TimeSetting; the value is a wrapper, so a missing one reads
 * as null, not 0.
 */
package com.drarano.dview8.common.model.setting;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_TimeSetting")
public class TimeSetting {
	@Id
	private String id;
	private String name;
	private Long value;
}
