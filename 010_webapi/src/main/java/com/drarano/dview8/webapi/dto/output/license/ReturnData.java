package com.drarano.dview8.webapi.dto.output.license;

/**
 * 返回激活码时的返回data数据封装的临时类
 */
@Deprecated
public class ReturnData {
}
