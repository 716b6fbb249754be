/*
 * Converts a network record (NetworkDTO) into the web API output shape by copying its scalar
 * fields, adding epoch-millisecond copies of its dates, and rebuilding the discovery scope as new
 * DTO objects. setNetworkOutDto is the entry point. It calls getDiscoveryScopeDTO, which calls
 * getDiscoveryRanges, which in turn calls getBaseCredits and getWmiCredits for each range. Each
 * credential is cut down to its identifier and name. Lombok generates the accessors, equals,
 * hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import com.drarano.dview8.common.dto.network.AccountCreditInfoDTO;
import com.drarano.dview8.common.dto.network.BaseCreditInfoDTO;
import com.drarano.dview8.common.dto.network.DiscoveryRangeDTO;
import com.drarano.dview8.common.dto.network.DiscoveryScopeDTO;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.discovery.DiscoveryNotification;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;
import com.drarano.dview8.common.utils.Utils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkOutDto {
    private String networkId;
    private String taskId;
    private String taskStatus;
    private String probeId;
    private DiscoveryScopeDTO discoveryScope;
    private DiscoveryNotification notification;
    private Boolean recurrent;
    private Boolean immediatelyExecute;
    private Long specificDatestamp;
    private ScheduleDto schedule;
    private String scheduleId;
    private Integer ipCount;
    private Boolean autoManaged;
    private String networkName;
    private String siteId;
    private String site;
    private Integer managedDeviceCount;
    private Integer discoveryDeviceCount;
    private String detectionTool;
    private String primaryProbeId;
    private String standbyProbeId;
    private Integer ignoreDeviceCount;
    private Integer conflictDeviceCount;
    private List<DeviceDiscoveryNumberHistory> deviceDiscoveryHistories;
    private Date latestDiscoveryTime;
    /**
     * This is a primitive boolean, unlike the other flags, so it defaults to false rather than
     * null and Lombok names its getter isPingValid.
     */
    private boolean pingValid;
    /**
     * Each *Timestamp field mirrors the Date above it as milliseconds since the epoch. It is set
     * only when that Date is non-null, so a missing date leaves both values null.
     */
    private Long latestDiscoveryTimeTimestamp;
    private String discoveryState;
    private Date createTime;
    private Long createTimeTimestamp;
    private Date updateTime;
    private Long updateTimeTimestamp;
    private Long nextDiscoveryTimestamp;

    /**
     * This builds and returns a separate instance and never reads or changes the receiver's
     * fields, so callers must use the return value. A null networkDTO throws NullPointerException
     * at the first getter.
     */
    public NetworkOutDto setNetworkOutDto(NetworkDTO networkDTO){
        NetworkOutDto networkOutDto=new NetworkOutDto();
        networkOutDto.setAutoManaged(networkDTO.getAutoManaged());
        networkOutDto.setCreateTime(networkDTO.getCreateTime());
        // This guard prevents calling getTime on a null Date. Without it, a record with no create
        // time would throw instead of being mapped.
        if(networkDTO.getCreateTime()!=null){
            networkOutDto.setCreateTimeTimestamp(networkDTO.getCreateTime().getTime());
        }
        networkOutDto.setDetectionTool(networkDTO.getDetectionTool());
        networkOutDto.setDeviceDiscoveryHistories(networkDTO.getDeviceDiscoveryHistories());
        // The output scope is never null, because a null source scope is mapped to an empty DTO.
        networkOutDto.setDiscoveryScope(getDiscoveryScopeDTO(networkDTO.getDiscoveryScope()));
        networkOutDto.setIpCount(networkDTO.getIpCount());
        networkOutDto.setLatestDiscoveryTime(networkDTO.getLatestDiscoveryTime());
        if(networkDTO.getLatestDiscoveryTime()!=null) {
            networkOutDto.setLatestDiscoveryTimeTimestamp(networkDTO.getLatestDiscoveryTime().getTime());
        }
        networkOutDto.setNetworkId(networkDTO.getNetworkId());
        networkOutDto.setNetworkName(networkDTO.getNetworkName());
        networkOutDto.setNotification(networkDTO.getNotification());
        networkOutDto.setPrimaryProbeId(networkDTO.getPrimaryProbeId());
        networkOutDto.setProbeId(networkDTO.getProbeId());
        networkOutDto.setScheduleId(networkDTO.getScheduleId());
        networkOutDto.setSite(networkDTO.getSite());
        networkOutDto.setSiteId(networkDTO.getSiteId());
        networkOutDto.setSpecificDatestamp(networkDTO.getSpecificDatestamp());
        networkOutDto.setStandbyProbeId(networkDTO.getStandbyProbeId());
        networkOutDto.setTaskId(networkDTO.getTaskId());
        networkOutDto.setTaskStatus(networkDTO.getTaskStatus());
        networkOutDto.setUpdateTime(networkDTO.getUpdateTime());
        if(networkDTO.getUpdateTime()!=null) {
            networkOutDto.setUpdateTimeTimestamp(networkDTO.getUpdateTime().getTime());
        }
        networkOutDto.setImmediatelyExecute(networkDTO.getImmediatelyExecute());
        networkOutDto.setRecurrent(networkDTO.getRecurrent());
        networkOutDto.setIgnoreDeviceCount(networkDTO.getIgnoreDeviceCount());
        networkOutDto.setManagedDeviceCount(networkDTO.getManagedDeviceCount());
        networkOutDto.setDiscoveryDeviceCount(networkDTO.getDiscoveryDeviceCount());
        // The source getter is named getConflictedDeviceCount, while the target field is
        // conflictDeviceCount.
        networkOutDto.setConflictDeviceCount(networkDTO.getConflictedDeviceCount());
        networkOutDto.setDiscoveryState(networkDTO.getDiscoveryState());
        // The next-discovery value is copied as given, without a Date counterpart or a null check.
        networkOutDto.setNextDiscoveryTimestamp(networkDTO.getNextDiscoveryTimestamp());
        networkOutDto.setPingValid(networkDTO.isPingValid());
        return networkOutDto;

    }
    /**
     * Returns an empty DTO instead of null. Clients therefore always get a scope object, whose
     * method, ranges and ignore list stay unset when the source is null.
     */
    private DiscoveryScopeDTO getDiscoveryScopeDTO(DiscoveryScope discoveryScope) {
        DiscoveryScopeDTO discoveryScopeDTO=new DiscoveryScopeDTO();
        if(discoveryScope==null){
            return  discoveryScopeDTO;
        }
        discoveryScopeDTO.setDiscoveryMethod(discoveryScope.getDiscoveryMethod());
        // The range list built here is never null. Empty input yields an empty list.
        discoveryScopeDTO.setDiscoveryRanges(getDiscoveryRanges(discoveryScope.getDiscoveryRanges()));
        discoveryScopeDTO.setIgnoreIps(discoveryScope.getIgnoreIps());
        return discoveryScopeDTO;
    }

    private List<DiscoveryRangeDTO> getDiscoveryRanges(List<DiscoveryRange> discoveryRanges) {
        List<DiscoveryRangeDTO> rangeList= new ArrayList<>();
        // When Utils.isEmpty reports the input empty, a new empty list is returned, not the input
        // itself.
        if(Utils.isEmpty(discoveryRanges)){
            return rangeList;
        }
        // The variable is declared outside the loop but assigned a new object on each pass. Every
        // range therefore gets its own DTO, so changing one entry does not affect the others in
        // the list.
        DiscoveryRangeDTO discoveryRangeDTO=null;
        // Input order is preserved. For example, two source ranges produce a two-element list in
        // the same order, each carrying its own converted credit lists.
        for(DiscoveryRange d:discoveryRanges){
            discoveryRangeDTO=new DiscoveryRangeDTO();
            discoveryRangeDTO.setValue(d.getValue());
            discoveryRangeDTO.setType(d.getType());
            discoveryRangeDTO.setRangeId(d.getRangeId());
            discoveryRangeDTO.setIpRange(d.getIpRange());
            discoveryRangeDTO.setIpProtocol(d.getIpProtocol());
            discoveryRangeDTO.setIp(d.getIp());
            discoveryRangeDTO.setCsvFile(d.getCsvFile());
            // Standard credits and WMI credits go through separate helpers because their source
            // element types differ: Credit and AccountCredit.
            discoveryRangeDTO.setCredits(getBaseCredits(d.getCredits()));
            discoveryRangeDTO.setWmiCredits(getWmiCredits(d.getWmiCredits()));
            discoveryRangeDTO.setCidr(d.getCidr());
            rangeList.add(discoveryRangeDTO);
        }
        return rangeList;
    }

    private List<AccountCreditInfoDTO> getWmiCredits(List<AccountCredit> wmiCredits) {
        List<AccountCreditInfoDTO> wmiCreditsList = new ArrayList<>();
        if(Utils.isEmpty(wmiCredits)){
            return wmiCreditsList;
        }
        AccountCreditInfoDTO accountCreditInfoDTO=null;
        for(AccountCredit accountCredit:wmiCredits){
            accountCreditInfoDTO = new AccountCreditInfoDTO();
            // Only id and name are copied. Any other data on the AccountCredit is left out of the
            // output.
            accountCreditInfoDTO.setId(accountCredit.getId());
            accountCreditInfoDTO.setName(accountCredit.getName());
            wmiCreditsList.add(accountCreditInfoDTO);
        }
        return wmiCreditsList;
    }

    /**
     * This works the same way as getWmiCredits. A null or empty input gives a new empty list, and
     * otherwise each Credit becomes one BaseCreditInfoDTO, in the same order.
     */
    private List<BaseCreditInfoDTO> getBaseCredits(List<Credit> credits) {
        List<BaseCreditInfoDTO> creditInfos = new ArrayList<>();
        if(Utils.isEmpty(credits)){
            return creditInfos;
        }
        BaseCreditInfoDTO baseCreditInfoDTO=null;
        for(Credit credit:credits){
            baseCreditInfoDTO = new BaseCreditInfoDTO();
            // Only creditId and name are carried over to the output DTO.
            baseCreditInfoDTO.setCreditId(credit.getCreditId());
            baseCreditInfoDTO.setName(credit.getName());
            creditInfos.add(baseCreditInfoDTO);
        }
        return creditInfos;
    }
}
