/*
 * Twenty bare operation kinds with no fields, identified only by name and ordinal.
 */
package com.drarano.dview8.common.enums;

public enum OperActionTypeEnum {
	CREATE,
	DELETE,
	MODIFY,
	
	LOGIN,
	LOGOUT,
	OFFLINE,
	ONLINE,
	DISABLE,
	ENABLE,
	UPLOAD,
	UNMANAGE,
	IGNORE,
	MANAGE,
	DISCOVER,
	
	ACTIVE,
	UPGRADE,
	RESTART,
	
	PAUSE,
	START,
    COMPILE
}
