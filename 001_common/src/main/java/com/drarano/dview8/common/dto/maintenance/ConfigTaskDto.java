/*
 * Holds one configuration task's settings and latest run state as a serializable Lombok bean; most
 * times appear twice, once as a Date or String and once as a long timestamp, and the plain setters
 * do not keep each pair in step.
 */
package com.drarano.dview8.common.dto.maintenance;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-args constructor takes the fields in declaration order, so moving or adding a field
 * changes its parameter list for every caller.
 */
@Data
@AllArgsConstructor
@ToString
@NoArgsConstructor
public class ConfigTaskDto implements Serializable{
	/**
	 * A fixed value lets serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 設定任務ID
	 */
	private String configTaskId;

	/**
	 * 任務目前狀態
	 */
	private String status;

	/**
	 * 設定動作類型
	 */
	private String configType;

	/**
	 * 上傳/下載通訊協定
	 */
	private String protocolMethod;

	/**
	 * 最新執行結果
	 */
	private String latestResult;

	/**
	 * 設定任務名稱
	 */
	private String taskName;

	/**
	 * 是否為循環性任務
	 */
	private boolean recurrent;


	/**
	 * 任務開始執行時間
	 */
	private String executeTime;

	/**
	 * 任務開始執行時間
	 */
	private long executeTimestamp;

	/**
	 * 設定任務建立者
	 */
	private String createUserName;

	private String function;

	/**
	 * 下次任務開始執行時間
	 */
	private String nextExecuteTime;

	/**
	 * 下次任務開始執行時間
	 */
	private long nextExecuteTimestamp;

	/**
	 * 設定任務建立時間
	 */
	private Date createTime;

	/**
	 * 設定任務建立時間
	 */
	private long createTimestamp;

	/**
	 * 集合成員數量
	 */
	private int deviceCounts;

	/**
	 * 任務最新執行開始時間
	 */
	private Date startTime;

	/**
	 * 任務最新執行開始時間
	 */
	private long startTimestamp;

	/**
	 * 任務最新執行完成時間
	 */
	private Date endTime;

	/**
	 * 任務最新執行完成時間
	 */
	private long endTimestamp;

	/**
	 * 是否開啟設定差異比對功能
	 */
	private boolean checkRestore;

	/**
	 * 最新執行開始時間(字串)
	 */
	private String checkRestoreTime;
}
