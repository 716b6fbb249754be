package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 监控信息->周级别的无线总带宽统计信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WLANUtiliBytes_Week")
public class WLANUtiliBytesWeek {
    // 编号，主键
    @Id
    private String id;
    // 设备编号
    @Indexed
    private String deviceId;
    // 时间段内接收bytes的总和
    private Double receivedDiffSum;
    // 时间段内发送bytes的总和
    private Double transmittedDiffSum;
    // 时间段内接收bytes的平均值
    private Double receivedDiffAvg;
    // 时间段内接收bytes的最小值
    private Double receivedDiffMin;
    // 时间段内接收bytes的最大值
    private Double receivedDiffMax;
    // 时间段内发送bytes的平均值
    private Double transmittedDiffAvg;
    // 时间段内发送bytes的最小值
    private Double transmittedDiffMin;
    // 时间段内发送bytes的最大值
    private Double transmittedDiffMax;
    // 时间段内平均接收流量
    private Double rxSpeedAvg;
    // 时间段内最小接收流量
    private Double rxSpeedMin;
    // 时间段内最大接收流量
    private Double rxSpeedMax;
    // 时间段内平均发送流量
    private Double txSpeedAvg;
    // 时间段内最小发送流量
    private Double txSpeedMin;
    // 时间段内最大发送流量
    private Double txSpeedMax;
    // 创建时间
    @Indexed
    private Date createTime;
}
