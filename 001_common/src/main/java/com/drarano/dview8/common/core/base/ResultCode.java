/*
 * Lists the business result codes, each pairing a numeric code with a message template. The static
 * lookups search values() by constant name. Some messages contain a %1s slot, which callers fill
 * with String.format.
 */
package com.drarano.dview8.common.core.base;

public enum ResultCode{
	/**
	 * SUCCESS carries code 1, not the 200 that ResultBase.isSuccess checks, so storing this code
	 * in a Result makes isSuccess() false.
	 */
	SUCCESS(1,"成功"),//成功
	PARAM_IS_INVALID(10001,"参数无效"),//参数错误
	/**
	 * The %1s slot is filled by formatting, for example String.format(message(), "name") puts
	 * "name" in front of the rest of the text.
	 */
	PARAM_IS_BLANK(10002,"%1s参数为空"),//参数不存在
	PARAM_TYPE_BIND_ERROR(10003,"参数类型错误"),//参数类型错误
	PARAM_NOT_COMPLETE(10004,"参数缺失"),//参数缺失
	
	USER_NOT_LOGGED_IN(20001,"用户未登录"),//用户未登录
	USER_LOGIN_ERROR(20002,"账号不存在或密码错误"),//账号不存在或密码错误
	USER_ACCOUNT_FORBIDDEN(20003,"账号已被禁用"),//"账号已被禁用",
	USER_NOT_EXIST(20004,"用户不存在"),//"用户不存在",
	USER_HAS_EXISTED(20005,"用户已存在"),//"用户已存在",

	SPECIFIED_QUESTIONED_USER_NOT_EXIST(30001,"某业务出现问题"),//"某业务出现问题",

	SYSTEM_INNER_ERROR(40001,"系统繁忙，请稍后重试"),//系统繁忙，请稍后重试
	RESULE_DATA_NONE(50001,"数据%1s未找到"),//数据未找到
	DATA_IS_WRONG(50002,"数据有误"),//"数据有误",
	DATA_ALREADY_EXISTED(50003,"数据%1s已存在"),//"数据已存在",
	SQL_EXE_ERROR(50004,"SQL执行错误"),
	
	INTERFACE_INNER_INVOKE_ERROR(60001,"内部系统接口调用异常"),//"内部系统接口调用异常",
	INTERFACE_OUTTER_INVOKE_ERROR(60002,"外部系统接口调用异常"),//"外部系统接口调用异常",
	INTERFACE_FORBID_VISIT(60003,"该接口禁止访问"),//"该接口禁止访问",
	INTERFACE_ADDRESS_INVALID(60004,"接口地址无效"),//"接口地址无效",
	INTERFACE_REQUEST_TIMEOUT(60005,"接口请求超时"),//"接口请求超时",
	INTERFACE_EXCEED_LOAD(60006,"接口负载过高"),//"接口负载过高",
	
	PERMISSION_NO_ACCESS(70001,"无访问权限"),//"无访问权限",
	EXIST_DEVICE_UNDER_NETWORK(80001,"Network下存在纳管设备"),
	TASK_TYPE_IS_BLANK(80002,"Task的类型为空"),
	DEVICE_MNG_UPPER_LIMIT(80003,"设备管理数量达到上限");
	private Integer code;
	private String message;

	ResultCode(Integer code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public Integer code() {
		return code;
	}

	public String message() {
		return message;
	}
	
	/**
	 * Returns the unknown name itself instead of failing: getMessage("FOO") gives "FOO", and a
	 * null name matches no constant and comes back as null.
	 */
	public static String getMessage(String name) {
		for (ResultCode item : ResultCode.values()) {
			if (item.name().equals(name)) {
				return item.message;
			}
		}
		return name;
	}

    /**
     * Returns null when no constant has that name, so unboxing the result straight into an int
     * would throw a NullPointerException.
     */
    public static Integer getCode(String name) {
        for (ResultCode item : ResultCode.values()) {
            if (item.name().equals(name)) {
                return item.code;
            }
        }
        return null;
    }
    
	/**
	 * Returns the constant name, so getMessage(code.toString()) and getCode(code.toString()) find
	 * the same constant.
	 */
	@Override
	public String toString() {
		 return this.name();
	}
}
