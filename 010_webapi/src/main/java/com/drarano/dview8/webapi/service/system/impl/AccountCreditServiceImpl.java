/*
 * Manages stored account credentials and applies them to devices. It adds, updates, removes and
 * pages account credits, and applies either an SNMP credit or an account credit to a set of
 * devices. applyCredits loads the devices and the chosen credential, stores it on each device and
 * writes the devices back. It then groups a per-device copy of the credential by the probe of each
 * device's network and submits one core-server task per probe. Add and update share
 * checkAccountCredit for validation, uniqueness, ownership and the update time. Ownership relies
 * on the caller's id, a fixed user id that passes every owner check, and the owner value PublicID
 * that marks shared credits.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.system.ApplyCreditInDto;
import com.drarano.dview8.webapi.dto.input.system.CreditPageInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.AccountCreditService;
import com.drarano.dview8.webapi.utils.SpringClientUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * @ClassName AccountCreditServiceImpl
 * @Description Account Credit business process implementation class
 */
@Service
public class AccountCreditServiceImpl extends AbstractAuthorityService implements AccountCreditService {


    private static final Logger log = LoggerFactory.getLogger(AccountCreditServiceImpl.class);


    @Autowired
    private MessageSource messageSource;

    @Autowired
    private AccountCreditDBService accountCreditDBService;

    @Autowired
    private SnmpCreditDBService snmpCreditDBService;
    
    @Autowired
    private DeviceDBService deviceDBService;



    @Autowired
    private WebApiUtils webApiUtils;
    
    @Autowired
    private NetworkDBService networkDBService;
    
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    /**
     * Applies one credential to many devices, with creditType choosing the path: SNMP (any case)
     * reads from the SNMP credit store, and every other value reads from the account credit store.
     * The access-mode check is called before anything is read or written. Missing device ids,
     * credit id or type fails with common.param.empty, and an unknown credit id fails with
     * common.data.not.exist. The steps run in order: set the credential on the devices, update the
     * devices, resolve probes, then submit tasks.
     */
    @Override
    public void applyCredits(ApplyCreditInDto input){
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        List<String> deviceIds = input.getDeviceIds();
        // Only one of these two maps is filled, matching the credit type, and each is keyed by
        // probe id.
        Map<String, List<AccountCreditEx>> probeId2CreditEX = Maps.newHashMap();
        Map<String, List<Credit>> probeId2Credit = Maps.newHashMap();
        String message = "";

        
        //check params
        String creditId = input.getCreditId();
        String creditType = input.getCreditType();
        if(Utils.isEmpty(deviceIds) || Utils.isEmpty(creditId)||Utils.isEmpty(creditType)){
            message = messageSource.getMessage("common.param.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"common.param.empty",null);
        }
        String type = input.getCreditType();
        
        // The devices are changed in place by updateReferredDevice and then written back by the
        // batch update below.
        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);//we need update the credential of these devices .
        List<String> networkIds = Lists.newArrayList();//find the networks of devices ,in order to query probes of these devices.
        
        Credit credit = new Credit();
        AccountCredit accountCredit = new AccountCredit();
        //1.loop devices and set the selected credential.
        if("SNMP".equalsIgnoreCase(type)){
        	 credit = snmpCreditDBService.querySnmpCreditById(creditId);
        	 if(credit == null){
        		 message = messageSource.getMessage("common.data.not.exist",null,locale);
        		 throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.not.exist",null);
        	 }
        	 // Both credential objects are passed, but only the one matching the type is used; the
        	 // other stays a fresh empty instance.
        	 updateReferredDevice(type, devices, networkIds, credit, accountCredit);
        }else {
        	 accountCredit = accountCreditDBService.queryAccountCreditById(creditId, "");
        	 if(accountCredit == null){
        		 message = messageSource.getMessage("common.data.not.exist",null,locale);
        		 throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.not.exist",null);
        	 }
        	 updateReferredDevice(type, devices, networkIds, credit, accountCredit);
		}
        // The devices are written before any probe task is submitted.
        deviceDBService.updateDevices(devices);//batch update the devices

       
        
        //2.query probeId by network ids.
        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"probeId"});
        if(Utils.isEmpty(networks)){
        	networks = Lists.newArrayList();
        }
        Map<String , String>  networkId2probeId = Maps.newHashMap();//key is network id .value is probe id.
        for(Network network : networks){
        	String networkId = network.getNetworkId();
        	String probeId = network.getProbeId();
        	networkId2probeId.put(networkId, probeId);
        }
        for(Device device : devices){
        	String deviceId = device.getId();
        	String networkId = device.getNetworkId();
        	// A device whose network was not returned gets a null probe id. HashMap accepts null
        	// keys, so all such devices share one null-keyed group.
        	String probeId = networkId2probeId.get(networkId);
        	
        	if("SNMP".equalsIgnoreCase(type)){
                Credit creditTemp = new Credit();
                // Each device gets its own shallow property copy, so setting the device id does
                // not change the shared credential or the copies for other devices. Example:
                // devices d1 and d2 on network n1 (probe p1) and d3 on n2 (probe p2) give {p1:
                // [copy for d1, copy for d2], p2: [copy for d3]}. That produces two submissions
                // below.
                BeanUtils.copyProperties(credit,creditTemp);
                creditTemp.setDeviceId(deviceId);
        		if(probeId2Credit.containsKey(probeId)){
        			probeId2Credit.get(probeId).add(creditTemp);
        		}else {
        			List<Credit> creditList  = Lists.newArrayList();
        			creditList.add(creditTemp);
        			probeId2Credit.put(probeId, creditList);
				}
        	}else{
        		AccountCreditEx accountCreditEx = new AccountCreditEx();
        		BeanUtils.copyProperties(accountCredit, accountCreditEx);
        		accountCreditEx.setDeviceId(deviceId);
        		if(probeId2CreditEX.containsKey(probeId)){
        			probeId2CreditEX.get(probeId).add(accountCreditEx);
        		}else {
        			List<AccountCreditEx> accountCreditExes = Lists.newArrayList();
					accountCreditExes.add(accountCreditEx);
					probeId2CreditEX.put(probeId, accountCreditExes);
				}
        	}
        }

        // The task type string tells the core server which kind of payload is sent: add-credit for
        // SNMP and add-account-credit otherwise.
        if("SNMP".equalsIgnoreCase(type)){
            try {
                String taskType = "add-credit";
                submitCredit2CoreServer(probeId2Credit,taskType);
            }catch (Exception e){
                log.error("apply credit failed.--{}",Utils.getLineInfo(), e);
                // Runtime exceptions are rethrown unchanged and checked ones are wrapped, because
                // applyCredits declares no checked exceptions.
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }else{
            try {
                String taskType = "add-account-credit";
                submitAccountCredit2CoreServer(probeId2CreditEX,taskType);
            }catch (Exception e){
                log.error("apply credit failed.--{}",Utils.getLineInfo(), e);
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
        
        
    }


	/**
	 * Submits one task per map entry, each with a single-element probe list. With n distinct probe
	 * ids this makes n calls to submitTask2CoreServerPro. The first exception stops the loop and
	 * propagates to applyCredits.
	 */
	private void submitCredit2CoreServer(Map<String, List<Credit>> probeId2Credit, String taskType) throws Exception {
		
		Iterator<Map.Entry<String, List<Credit>>> itor = probeId2Credit.entrySet().iterator();
		while(itor.hasNext()){
			Map.Entry<String, List<Credit>> e = itor.next();
			String probeId = e.getKey();
			List<Credit> creditList = e.getValue();
			
			List<String> probeIds = Lists.newArrayList();
			probeIds.add(probeId);
			webApiUtils.submitTask2CoreServerPro(creditList, null, taskType, probeIds, null, null);

		}
	}


	/**
	 * Sets the credential on each device and collects each distinct network id into networkIds.
	 * Duplicates are skipped with a linear contains check. Non-SNMP credentials are stored in the
	 * device's WMI credit field.
	 */
	private void updateReferredDevice(String type, List<Device> devices,List<String> networkIds, Credit credit,
			AccountCredit accountCredit) {
		for(Device device : devices){
        	if("SNMP".equalsIgnoreCase(type)){
        		device.setCredit(credit);
        	}else {
        		device.setWmiCredit(accountCredit);//use wmi fields.
			}
        	String networkId = device.getNetworkId();
        	if(!networkIds.contains(networkId)){
        		networkIds.add(networkId);
			}
        }
	}


	/**
	 * Same per-probe submission as submitCredit2CoreServer, but for account credit copies.
	 */
	private void submitAccountCredit2CoreServer(Map<String, List<AccountCreditEx>> probeId2DevicesMap, String taskType) throws Exception {
		
		Iterator<Map.Entry<String, List<AccountCreditEx>>> itor = probeId2DevicesMap.entrySet().iterator();
		while(itor.hasNext()){
			Map.Entry<String, List<AccountCreditEx>> e = itor.next();
			String probeId = e.getKey();
			List<AccountCreditEx> accountCreditExes = e.getValue();
			
			List<String> probeIds = Lists.newArrayList();
			probeIds.add(probeId);
			webApiUtils.submitTask2CoreServerPro(accountCreditExes, null, taskType, probeIds, null, null);

		}
	}


	/**
	 * The owner is set to the caller after validation. A shared credit then has its owner replaced
	 * with PublicID. A null shard flag is set to false first, because unboxing a null Boolean in
	 * the next if would throw.
	 */
	@Override
    public void addAccountCredits(AccountCredit input) {
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkAccountCredit(input,true);
        String userId = getUserId();
        input.setUserId(userId);
        if(input.getShard() == null){
        	input.setShard(false);
        }
        if(input.getShard()){
        	input.setUserId("PublicID");//force to create public account.
        }
        accountCreditDBService.addAccountCredit(input);
    }

    /**
     * Shared validation for add and update. The checks run in order: input present, name, type,
     * and then the id on update only. The first failure throws with a localized message. On add,
     * an existing credit with the same name and type is rejected and a new UUID becomes the id. On
     * update, the stored record must exist and be owned by the caller. The stored owner is then
     * copied onto the input.
     */
    private void checkAccountCredit(AccountCredit input, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if(input == null){
            message = messageSource.getMessage("common.param.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"common.param.empty",null);
        }

        String name = input.getName();
        if(Utils.isEmpty(name)){
            message = messageSource.getMessage("common.name.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.name.empty",null);
        }
        if(Utils.isEmpty(input.getType())){
        	message = messageSource.getMessage("common.type.empty",null,locale);
        	throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.type.empty",null);
		}
        
        if(!isAdd) {
            if(Utils.isEmpty(input.getId())) {
                message = messageSource.getMessage("common.id.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"common.id.empty",null);
            }
        }

        
        String type = input.getType();
        // Returns the id of a credit with this name and type, or an empty value when none exists.
        String accountCreditId = accountCreditDBService.queryAccountCreditByName(name, type);
        if(isAdd) {
            if(!Utils.isEmpty(accountCreditId)){
                message = messageSource.getMessage("common.data.exists",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.exists",null);
            }
            input.setId(Utils.getUUID());
        }else{
            AccountCredit accountCredit = accountCreditDBService.queryAccountCreditById(input.getId(),"");
            if(accountCredit == null){
                message = messageSource.getMessage("common.data.not.exist",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.not.exist",null);
            }
            checkAccountCreditOwner(accountCredit);
            // A name-and-type match is allowed only when it is the credit being updated. The id
            // comparison ignores case. Example: updating A when the lookup returns A's id passes,
            // while a lookup that returns B's id fails with common.data.exists.
            if(!Utils.isEmpty(accountCreditId) && !accountCreditId.equalsIgnoreCase(input.getId())){
                message = messageSource.getMessage("common.data.exists",null,locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.exists",null);
            }
            input.setUserId(accountCredit.getUserId());
        }

        // The update time is stamped on both add and update, after every check has passed.
        input.setUpdateTime(new Date());
    }

    /**
     * Passes when the credit is null, when the caller is the fixed user id, when the credit is
     * owned by PublicID, or when the caller owns it. Any other case reports common.data.not.exist,
     * so another user's credit looks absent rather than forbidden.
     */
    private void checkAccountCreditOwner(AccountCredit accountCredit) {
        String userId = getUserId();
        if(accountCredit != null && !"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(userId)
                && !"PublicID".equals(accountCredit.getUserId()) && !userId.equals(accountCredit.getUserId())){
            String message = messageSource.getMessage("common.data.not.exist",null,LocaleContextHolder.getLocale());
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.not.exist",null);
        }
    }

    /**
     * checkAccountCredit has already copied the stored owner into the input. A shared flag of true
     * then overrides that owner with PublicID. A false flag keeps the stored owner, so a credit
     * already owned by PublicID stays PublicID.
     */
    @Override
    public void updateAccountCredits(AccountCredit input) {
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkAccountCredit(input,false);
        if(input.getShard() == null){
        	input.setShard(false);//set default false
        }
        if(input.getShard()){
        	input.setUserId("PublicID");//For PublicId model
        }
        accountCreditDBService.updateAccountCredits(input);
    }

    @Override
    public Result<Void> removeAccountCredits(List<String> ids) {
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if(Utils.isEmpty(ids)){
            String message = messageSource.getMessage("common.id.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"common.id.empty",null);
        }

        String message = "";
        List<CreditNetwork> wmicreditNetworks = SpringClientUtils.getCreditNetworkDBService().queryByCreditIds(ids);//query which network is associated by this credential
        if(!Utils.isEmpty(wmicreditNetworks)){
        	log.error("Please unbind the relation with network--{}", Utils.getLineInfo()); 
        	message = messageSource.getMessage("common.data.used",null,locale);//The data is in use.
        	throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS,message,"common.data.used",null);
        }
        
        for(String id : ids){
            if(!Utils.isEmpty(id)){
                checkAccountCreditOwner(accountCreditDBService.queryAccountCreditById(id, ""));
            }
        }
        accountCreditDBService.removeAccountCredits(ids);
        return Utils.success(null);
    }

    /**
     * Missing page number and size default to 1 and 10, and a missing filter entity becomes an
     * empty filter. The list query and the count receive the same filters and user id, so the
     * total describes the same set that is being paged.
     */
    @Override
    public PageOutDto<AccountCredit> listAccountCreditsByPage(PagesInDto<CreditPageInDto> pagesInDto) {
        PageOutDto<AccountCredit> pageOutDto = new PageOutDto<AccountCredit>();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        if(pageNo == null) pageNo = 1;
        if(pageSize == null) pageSize = 10;

        Map<String, String> sorts = pagesInDto.getSorts();
        CreditPageInDto creditPageInDto = pagesInDto.getEntity();
        if(creditPageInDto == null) creditPageInDto = new CreditPageInDto();

        String name = creditPageInDto.getName();
        String authenticationType = creditPageInDto.getAuthenticationType();
        //userId stays empty for the built-in account
        String userId ="";
        // The fixed user id passes an empty user id. Every other caller passes their own id.
        if(!("59171d56-e6b4-4789-90ff-a7a27fd48548".equals(getUserId()))){
            userId = getUserId();
        }
        String domain = creditPageInDto.getDomain();
        Boolean shard = creditPageInDto.getShard();
        String description = creditPageInDto.getDescription();
        List<AccountCredit> accountCredits = accountCreditDBService.listAccountCreditsByPage(name, authenticationType,domain,shard,description,userId, pageNo, pageSize, sorts);
        long total = accountCreditDBService.countAccountCredit(name, authenticationType,domain,shard,description,userId);
        pageOutDto.setList(accountCredits);
        pageOutDto.setTotal(total);
        return pageOutDto;
    }

    /**
     * Uses the same user-id rule as the paged listing, and passes the field names id and name to
     * the query. The result is never null: an empty result becomes an empty list.
     */
    @Override
    public List<AccountCredit> listAccountCredits(String type) {
        //userId stays empty for the built-in account
        String userId = "";
        if(!("59171d56-e6b4-4789-90ff-a7a27fd48548".equals(getUserId()))){
            userId = getUserId();
        }
        List<AccountCredit> accountCredits = accountCreditDBService.listAccountCredits(type, userId,new String[]{"id","name"});
        if(Utils.isEmpty(accountCredits)){
            accountCredits = Lists.newArrayList();
        }
        return accountCredits;
    }

}
