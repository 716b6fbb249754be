/*
 * MongoDB document type for a keyword entry, with Lombok accessors.
 */
package com.drarano.dview8.common.model.mib;

import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * Description: syslog配置关键字Bean<br>
 */
@Document(collection="DView8_SyslogKeyWords")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyslogKeyWords {
	/**
	 * Spring Data maps this field to the document's _id.
	 */
	@Id
	private String id;
	private String description;
	/**
	 * This class keeps no link between words and wordsStr, so callers must set both.
	 */
	private List<String> words;
	private String wordsStr;
	/**
	 * Primitive longs, so they read 0 when never set.
	 */
	private long createTime;
	private long updateTime;
}
