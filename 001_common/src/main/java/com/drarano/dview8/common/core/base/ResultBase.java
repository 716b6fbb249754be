/*
 * Holds the common response fields: a numeric code, a subject tag, a message, an app code id, an
 * error code and a parameter list. Its constructors are package-private and fill growing subsets
 * of these fields, and Result builds on them. Success is judged only from code.
 */
package com.drarano.dview8.common.core.base;

import java.io.Serializable;
import java.util.List;

public class ResultBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int OK = 200;
	
	/**
	 * A result made with the no-arg constructor keeps the int default 0, so isSuccess() returns
	 * false for it.
	 */
	private int code;//响应码 200为正常.
	private String tag = null;//主体名称
	private String msg = null;//响应信息
	private String appCodeId = null;
	private String errorCode = null;
	private List<String> parameters;
	
	ResultBase(){
		super();
	}
	
	ResultBase(int code) {
		super();
		this.code = code;
	}
	
	ResultBase(String tag, int code) {
		super();
		this.tag = tag;
		this.code = code;
	}
	
	ResultBase(int code,String tag,String msg) {
		super();
		this.tag = tag;
		this.code = code;
		this.msg = msg;
	}
	
	ResultBase(int code,String tag,String msg,String appCodeId) {
		super();
		this.tag = tag;
		this.code = code;
		this.msg = msg;
		this.appCodeId = appCodeId;
	}
	
	ResultBase(int code,String tag,String msg,String appCodeId,List<String> parameters) {
		super();
		this.tag = tag;
		this.code = code;
		this.msg = msg;
		this.appCodeId = appCodeId;
		this.parameters = parameters;
	}
	
	/**
	 * Only this constructor sets all six fields. The others leave errorCode null, and some also
	 * leave parameters or appCodeId null.
	 */
	ResultBase(int code,String tag,String msg,String appCodeId,List<String> parameters,String errorCode) {
		super();
		this.tag = tag;
		this.code = code;
		this.msg = msg;
		this.appCodeId = appCodeId;
		this.parameters = parameters;
		this.errorCode = errorCode;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public String getAppCodeId() {
		return appCodeId;
	}

	public void setAppCodeId(String appCodeId) {
		this.appCodeId = appCodeId;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * True only when code is exactly 200, so other 2xx codes such as 201 count as failure.
	 */
	public boolean isSuccess(){
		if(OK == code){
			return true;
		}else{
			return false;
		}
	}

}
