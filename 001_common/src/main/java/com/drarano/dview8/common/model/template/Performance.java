/*
 * Serializable holder for a single performance identifier. Lombok supplies its accessors,
 * equality, string form and both constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class Performance implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	private String performanceId;

}
