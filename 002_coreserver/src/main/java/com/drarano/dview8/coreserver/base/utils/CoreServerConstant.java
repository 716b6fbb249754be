/*
 * Groups constants under three nested holder classes: cache names, the size of a scheduled thread
 * pool, and thread-pool names. Every member is public static final with a literal initializer, so
 * Java inlines the value into any class that refers to it; after a value is edited here, classes
 * that use it keep the old value until they are recompiled.
 */
package com.drarano.dview8.coreserver.base.utils;

public final class CoreServerConstant {
	
	
	/**
	 * Each constant here is a cache name, and all the values are distinct strings, so no two
	 * constants in this holder name the same cache.
	 */
	public static class CacheName{
		/**
		 * 设备模板
		 */
		public static final String CACHE_DEVICE_TEMPLATE = "device_template";
		/**
		 * 采集模板
		 */
		public static final String CACHE_MONITOR_TEMPLATE = "monitor_template";
		/**
		 * 指标分类
		 */
		public static final String CACHE_MONITOR_CATEGORY = "monitor_category";
		/**
		 * 日志指纹
		 */
		public static final String CACHE_LOG_HASH_CODE = "log_hash_code";
		/**
		 * 告警规则
		 */
		public static final String CACHE_MONIOTR_ALARM_RULE = "monitor_alarm_rule";
		/**
		 * 设备采集指标项
		 */
		public static final String CACHE_DEVICE_MONITOR_SETTING = "device_monitor_setting";
		
		/**
		 * 设备告警阈值
		 */
		public static final String CACHE_DEVICE_ALARM_SETTING = "device_alarm_setting";
		
		/**
		 * 批量采集指标告警
		 */
		public static final String CACHE_MONITOR_BATCH_ALARM_SETTING = "monitor_batch_alarm_setting";
		
		/**
		 * 批量端口告警
		 */
		public static final String CACHE_PORT_BATCH_ALARM_SETTING = "port_batch_alarm_setting";
		
		/**
		 * 批量Syslog
		 */
		public static final String CACHE_SYSLOG_BATCH_ALARM_SETTING = "syslog_batch_alarm_setting";
		
		/**
		 * 批量TRAP
		 */
		public static final String CACHE_TRAP_BATCH_ALARM_SETTING = "trap_batch_alarm_setting";
		/**
		 * 动态采集策略
		 */
		public static final String CACHE_SCHEDULE = "schedule";
		/**
		 * 调度
		 */
		public static final String CACHE_SCHEDUL_ERANGE = "schedule_range";
		
		/**
		 * 自定义groovy脚本
		 */
		public static final String CACHE_GROOVY_SCRIPT = "grrovy_script";
		
		/**
		 * These three values end in "_cache", while the names above carry no such suffix.
		 */
		public static final String CACHE_VENDOR = "vendor_cache";
		
		public static final String CACHE_DEVICE_TYPE = "device_type_cache";
		
		public static final String CACHE_DEVICE_CATEGORY = "device_category_cache";
	}
	
	
	/**
	 * 线程池大小
	 *
	 */
	public static class ThreadPoolSize{
		/**
		 * Fixed at 5; as a compile-time constant it cannot be changed at runtime, only by editing
		 * it here and recompiling its users.
		 */
		public static final int SCHEDULED_THREAD_POOL_SIZE = 5;
	}
	
	/**
	 * 线程名称
	 * 
	 *
	 */
	public static class ThreadPoolName{
		/**
		 * Every value in this holder starts with "cs_" except FLOW_PACKET_WRITE ("flow_pks_w"), so
		 * a search on that prefix misses that one name.
		 */
		public static final String NORTH_THREAD_POOL = "cs_north";
		public static final String SOUTH_THREAD_POOL = "cs_south";
		public static final String PROBEINFO_THREAD_POOL = "cs_probeInfo";
		public static final String PING_THREAD_POOL = "cs_ping";
		public static final String CONFIG_THREAD_POOL = "cs_config";
		public static final String MONITOR_THREAD_POOL = "cs_monitor";
		public static final String PORT_THREAD_POOL = "cs_port";
		public static final String PORT_STATUS_THREAD_POOL = "cs_port_status";
		public static final String ALARM_THREAD_POOL = "cs_alarm";
		
		/**
		 * 报文处理
		 */
		public static final String TRAP_SYSLOG_THREAD_POOL = "cs_trap_syslog";
		public static final String FLOW_PACKET_WRITE = "flow_pks_w";
		public static final String DATA_MERGE_THREAD_POOL = "cs_data_merge";
		public static final String DISCOVERY_THREAD_POOL = "cs_discovery";
		public static final String SFLOW_THREAD_POOL = "cs_sflow";
		public static final String NETFLOW_THREAD_POOL = "cs_netflow";
		public static final String REPORT_THREAD_POOL = "cs_report";
		public static final String MONITOR_AGGRE_THREAD_POOL = "cs_monitor_aggre";
		
		public static final String SCHEDULED_THREAD_POOL = "cs_schedule"; 
		
		public static final String POLL_MSG_THREAD = "cs_poll_msg";
		
		public static final String SCRIPT_THREAD_POOL = "cs_script";
		
		/**
		 * CORE_CRON_POOL ("cs_cron") and CRON_TASK_POOL ("cs_corn_task") hold different strings,
		 * so the two names never coincide.
		 */
		public static final String CORE_CRON_POOL = "cs_cron";
		
		public static final String PROBE_REQUEST_POOL = "cs_http";
		
		public static final String MONITOR_RESULT_POOL = "cs_monitor_result";
		
		public static final String CRON_TASK_POOL = "cs_corn_task";
	}
	
	
	
	
	
	
	
	
}
