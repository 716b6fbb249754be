package com.drarano.dview8.webapi.dto.input.mibBrowser;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.VariableBind;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 企业私有mib库—snmp快速读取
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SnmpReadInput implements Serializable {
    /**
     * 对象序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备IP
     */
    private String deviceIp;

    /**
     * 网络区域ID
     */
    private String networkId;

    /**
     * 设备凭证信息
     */
    private Credit credit;

    /**
     * 数据类型
     */
    private String syntax;

    /**
     * 执行set操作时设置的值
     */
    private String setValue;

    /**
     * 要读取的oid
     */
    private String oid;

    /**
     * 从该oid开始遍历
     */
    private String walkOid;

    /**
     * 输入的变量绑定列表
     */
    private List<VariableBind> inputVbList;

    /**
     * 输入的命令类型
     */
    private String inputCommand;
}
