/*
 * Carries a paged query: the page number, the page size, a field-to-direction sort map that keeps
 * the order fields were sent in (LinkedMap), and a filter of type T.
 */
package com.drarano.dview8.webapi.dto.input.common;

import java.io.Serializable;

import org.apache.commons.collections4.map.LinkedMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页查询入参: 页码、每页条数、排序(字段 -> 排序方向)和查询条件
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagesInDto<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 页码
	 */
	private Integer pageNo;

	/**
	 * 每页条数
	 */
	private Integer pageSize;

	/**
	 * 排序字段 -> 排序方向(按传入顺序)
	 */
	private LinkedMap<String, String> sorts;

	/**
	 * 查询条件
	 */
	private T entity;
}
