package com.drarano.dview8.common.utils.cli;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of an SSH connect or command: the exit status, standard output and error output.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SSHResInfo {
    /**
     * A plain int, so an instance built with the no-args constructor reports 0 until set.
     */
    private int exitStatus;//命令退出码
    private String outRes;//标准输出
    private String errRes;//错误输出
}
