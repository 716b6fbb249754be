/*
 * Carries one network discovery run, with its network, users, status, time and found devices,
 * between layers; toDeviceList copies the device entries into DiscoverDevice model objects and
 * keeps only address, status and description.
 */
package com.drarano.dview8.common.dto.history;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.history.DiscoverDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class DiscoverHistoryDTO extends DViewDto  {

    @Transient
    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * 網段名稱
     */
    private String networkName;

    /**
     * 網段ID
     */
    private String networkId;

    /**
     * 使用者ID列表
     */
    private List<String> userIds;

    /**
     * 探索狀態
     */
    private Integer status;

    protected Date discoveryTime;

    protected Long discoveryTimeTimestamp;

    private List<DiscoverDeviceDTO> deviceList;

    /**
     * 將列表轉換成DiscoverDevice對象列表
     * @return DiscoverDevice對象列表
     */
    public List<DiscoverDevice> toDeviceList() {

        List<DiscoverDevice> list = new ArrayList<>();
        DiscoverDevice discoverDevice = null;

        // Each source entry yields a fresh DiscoverDevice, so the output keeps deviceList's order;
        // an empty list gives an empty result, and a null deviceList throws NullPointerException
        // here.
        for (DiscoverDeviceDTO dto : deviceList) {
            discoverDevice = new DiscoverDevice();
            discoverDevice.setIpAddr(dto.getIpAddr());
            discoverDevice.setStatus(dto.getStatus());
            discoverDevice.setDescription(dto.getDescription());
            list.add(discoverDevice);
        }

        return list;
    }

}
