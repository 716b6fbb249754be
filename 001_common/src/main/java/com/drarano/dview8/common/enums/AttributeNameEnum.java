/*
 * Pairs each device attribute with a numeric code and a string key whose capitalisation varies,
 * such as "Firmware" against "sshPort". Any comparison against these keys therefore depends on
 * exact spelling unless the caller ignores case.
 */
package com.drarano.dview8.common.enums;

public enum AttributeNameEnum {

      FW_VERSION(1,"Firmware"),
      HW_VERSION(2,"Hardware"),
      SERIAL_NUMBER(3,"SerialNumber"),
      TOTAL_FLASH(4,"TotalFlash"),
      DHCP_STATE(5,"dhcpStatus"),
      SYSLOG_STATE(6,"sysLogState"),
      SNTP_STATE(7,"sntpState"),
      WEB_HTTPS_STATUS(8,"webHttpsStatus"),
      SAFEGUARD_STATE(9,"safeguard"),
      POE_STATE(10,"poeState"),
      TRAP_STATE(11,"trapState"),
      TELNET_STATE(12,"telnetStatus"),
      TELNET_PORT(13,"telnetTcpPort"),
      SSH_STATE(14,"sshAdminState"),
      SSH_PORT(15,"sshPort"),
      WEB_STATE(16,"webStatus"),
      WEB_TCP_PORT(17,"webTcpPort"),
      HTTPS_STATE(18,"httpsState"),
      HTTPS_PORT(19,"httpsPort"),
      LLDP_STATE(20,"lldpState"),
      RMON_STATE(21,"rmon"),
      PRIVATE_MAC_ADDR(22,"PrivateMacAddress"),
      SYSDESCR(23,"sysDescr"),
      SYSOBJECTID(24,"sysObjectID"),
      STSUPTIME(25,"sysUpTime"),
      SYSNAME(26,"sysName"),
      SYSLOCATION(27,"sysLocation"),
      SYSCONTACT(28,"sysContact"),
      SPANNING(29,"spanning"),
      SW_SSH_MAX_AUTH_FAILATTEMPTS(30,"swSSHMaxAuthFailAttempts"),
      SW_SSH_SESSION_KEYREKEYING(31,"swSSHSessionKeyRekeying"),
      SW_SSH_VERSION(32,"swSSHVersion"),
      SW_SSH_MAX_SESSION(33,"swSSHMaxSession"),
      SW_SSH_CONNECTION_TIMEOUT(34,"swSSHConnectionTimeout"),
      WS_MODE(35,"wsMode"),
      TOTAL_MEMORY(36,"TotalMemory");
    ;

    /**
     * Codes run from 1 to 36 in declaration order with no gaps, so code - 1 equals ordinal() as
     * long as that order is kept and setCode is not called.
     */
    private int code;
    private String value;

    AttributeNameEnum(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the constant itself, so a new code or value is seen everywhere the constant
     * is used.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * No lookup by key is offered here; callers compare getValue() themselves.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
