/*
 * Extends ResultBase with a typed payload value. Its constructors are package-private, so code
 * outside this package creates instances through Builder. Builder collects the optional fields and
 * then picks one of two constructors: build() keeps errorCode and parameters, while
 * buildWithAppCode() keeps appCodeId.
 */
package com.drarano.dview8.common.core.base;

import java.util.List;

/**
 * 泛型指定为任意类型
 * 区别在于多了个T value;
 * @param <T>
 */
public class Result<T> extends ResultBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This hides ResultBase.OK with the same value, 200, and Builder uses it as the default code.
	 */
	public static final int OK = 200;
	
	private T value;
	
	Result(){
		super();
	}
	 
	Result(int code) {
		super(code);
	}
	
	Result(int code,T value) {
		super(code);
		this.value = value;
	}
	
	Result(String tag,int code,T value) {
		super(tag,code);
		this.value = value;
	}
	
	/**
	 * Passes code, tag and msg to super, then sets errorCode and parameters through the inherited
	 * setters, so appCodeId stays null.
	 */
	Result(int code,String tag,String msg,T value,String errorCode,List<String> parameters) {
		super(code,tag,msg);
		this.value = value;
		this.setErrorCode(errorCode);
		this.setParameters(parameters);
	}
	
	/**
	 * This path sets appCodeId but leaves errorCode and parameters null.
	 */
	Result(int code,String tag,String msg,T valueBase,String appCodeIdBase) {
		super(code,tag,msg,appCodeIdBase);
		this.value = valueBase;
	}
	
	public T getValue() {
		return value;
	}
	
	public void setValue(T value) {
		this.value = value;
	}

	/**
	 * Because code starts at OK, calling new Builder<>(v).build() with no setCode gives a result
	 * whose isSuccess() is true.
	 */
	public static class Builder<T> {
		
		private int code = OK;
		private String appCodeId = null;
		private String tag = null;
		private String msg = null;
		private T value = null;
		private String errorCode = null;
		private List<String> parameters;
		
		public Builder(T value) {
			this.value = value;
	    }

		public Builder<T> setCode(int code) {
			this.code = code;
			return this;
		}

		public Builder<T> setTag(String tag) {
            this.tag = tag;
			return this;
		}
		
		public Builder<T> setMsg(String msg) {
            this.msg = msg;
			return this;
		}
		
		public Builder<T> setAppCodeId(String appCodeId) {
			this.appCodeId = appCodeId;
			return this;
		}
		
		public Builder<T> setValue(T value) {
			this.value = value;
			return this;
		}
		
		public Builder<T> setErrorCode(String errorCode){
			this.errorCode = errorCode;
			return this;
		}
		
		public Builder<T> setParameters(List<String> parameters){
			this.parameters = parameters;
			return this;
		}
		
		public Builder<T> success(){
			this.code = OK;
			return this;
		}
		
		/**
		 * build() drops any value given to setAppCodeId; use buildWithAppCode() when that field is
		 * needed.
		 */
		public Result<T> build() {
			return new Result<T>(this.code,this.tag,this.msg,this.value,this.errorCode,this.parameters);
	    }
		
		/**
		 * buildWithAppCode() drops errorCode and parameters even if they were set.
		 */
		public Result<T> buildWithAppCode() {
			return new Result<T>(this.code,this.tag,this.msg,this.value,this.appCodeId);
	    }
		
	}

	@Override
	public String toString() {
		// Skips each null field. getClass() is never null, so it is always printed. ResultBase
		// does not override toString, so the last part is Object's class@hash text.
		return "Result [" + (value != null ? "value=" + value + ", " : "") + (getValue() != null ? "getValue()=" + getValue() + ", " : "") + (getTag() != null ? "getTag()=" + getTag() + ", " : "")
				+ "getCode()=" + getCode() + ", " + (getAppCodeId() != null ? "getAppCodeId()=" + getAppCodeId() + ", " : "") + (getMsg() != null ? "getMsg()=" + getMsg() + ", " : "")
				+ "isSuccess()=" + isSuccess() + ", " + (getClass() != null ? "getClass()=" + getClass() + ", " : "") + "hashCode()=" + hashCode() + ", "
				+ (super.toString() != null ? "toString()=" + super.toString() : "") + "]";
	}
	
}
