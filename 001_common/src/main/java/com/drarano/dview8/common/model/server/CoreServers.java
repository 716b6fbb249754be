/*
 * Serializable wrapper passing a list of CoreServer records as one object; the list is null until
 * set.
 */
package com.drarano.dview8.common.model.server;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CoreServers implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CoreServer> coreServers;

}
