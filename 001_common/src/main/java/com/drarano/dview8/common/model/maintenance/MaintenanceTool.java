/*
 * Carries the inputs for one maintenance action on a site: ping settings (type, count, hops,
 * packet size), the target's address, network and device type, a command to run, and credentials.
 * Lombok adds accessors, equals/hashCode, toString, an empty constructor and one taking every
 * field in declaration order, so reordering fields changes that constructor.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaintenanceTool implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Ping任务的id
     */
    private String Id;
    /**
     * 用户名
     */
    private String userName;
    /**
     * Ping的类型
     */
    private String pingType;
    /**
     * Ping的次数
     */
    private int pingTimes;
    /**
     * 跳数
     */
    private int hops;
    /**
     * 站点名称
     */
    private String siteName;
    /**
     * 网络ID
     */
    private String networkId;
    /**
     * 站点的IP
     */
    private String ip;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备执行的命令
     */
    private String command;
    /**
     * 凭据
     */
    private Credit credit;
    /**
     * 包尺寸大小
     */
    private int bytes;
    /**
     * WMI和Cli的账户凭据类
     */
    private AccountCredit wmiCredit;
    private AccountCredit cliCredit;
}
