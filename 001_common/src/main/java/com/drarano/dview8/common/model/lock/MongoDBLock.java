/*
 * Persists a named lock as a MongoDB document, recording its holder, when it was taken and when it
 * expires.
 */
package com.drarano.dview8.common.model.lock;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection="DView8_MongoDBLock")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MongoDBLock {
	
	/**
	 * The name is the document id, so the collection holds at most one lock per name.
	 */
	@Id
	private String name;
	private String acquirer;
	private Date acquiredAt;
	private Date expire;

}
