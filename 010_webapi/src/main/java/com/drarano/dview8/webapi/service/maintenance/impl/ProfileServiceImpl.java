/*
 * Manages device configuration profiles: it creates, updates, deletes, copies, shows and pages
 * them, and turns a profile into an advanced-config task. Incoming profiles carry their
 * configuration templates as JSON objects. convertJson2Template turns these into template models
 * and merges custom-view entries onto templates loaded from the database. setProtocolMethod then
 * derives the profile's protocol from the result. The validation helpers mostly report failure by
 * throwing ServiceException with a message localized for the request locale. Profiles and config
 * tasks are linked through the task's configContentId, which createProfileTask sets to the profile
 * id and paging groups by.
 */
package com.drarano.dview8.webapi.service.maintenance.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.assembler.maintenance.ProfileDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.dto.template.CustomItem;
import com.drarano.dview8.common.dto.template.CustomTemplateDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.AdvanceConfigInDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.maintenance.ProfileService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * <ul>
 * <li>Interface implementation of Profile related functions
 * </ul>
 * 
 */
@Service
public class ProfileServiceImpl extends AbstractAuthorityService implements ProfileService{
	
    private static final Logger log = LoggerFactory.getLogger(ProfileServiceImpl.class);
	
	/**
	 * Submits immediate advanced-config batches to the core server.
	 */
	@Autowired
	private WebApiUtils webApiUtils;
	
	@Autowired
	private ProfileDBService profileDBService;
	
	/**
	 * Reads and updates config tasks linked to profiles, both for their history entries and for
	 * the relational task ids shown when paging.
	 */
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	
	/**
	 * Supplies the access mode passed to the visitor check at the start of every write operation.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * Loads the stored templates that custom-view entries in a profile are merged onto.
	 */
	@Autowired
	private ConfigurationTemplateDBService configurationTemplateDBService;

	/**
	 * Resolves the localized text of every ServiceException thrown here, using the locale of the
	 * current request.
	 */
	@Autowired
	private MessageSource messageSource;
	
	@Override
	public Result<Void>  createProfile(ProfileDTO profileDTO) throws Exception{
		
		// The visitor check runs before validation, so a visitor is rejected even when the input
		// is also invalid.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		// With isAdd true, a supplied profile id that already exists is rejected, and so is any
		// same-name profile in the same site, network and group.
		Result<Void> rs = checkProfileDTO(profileDTO,true);
		if(!rs.isSuccess()) {
			return rs;
		}
		
		// The flag is computed from the JSON templates before conversion, because conversion drops
		// the customViewConfig markers. It is then copied onto the model explicitly.
		fillCustomViewConfig(profileDTO);
		
		ProfileDtoAssembler assembler = AssemblerUtils.getProfileDtoAssembler();
		Profile profile = assembler.toModel(profileDTO);
		// The assembler's template mapping is replaced by the converted list, which holds the JSON
		// templates first and then the custom-view templates loaded from the database.
		profile.setConfigTemplates(convertJson2Template(profileDTO.getConfigTemplates()));
		profile.setCustomViewConfig(profileDTO.getCustomViewConfig());
		
		// Callers may supply their own id; a new UUID is generated only when none is given.
		if(Utils.isEmpty(profile.getProfileId())) {
			profile.setProfileId(Utils.getUUID());
		}
		
		profile.setCreateTime(new Date());
		profile.setUpdateTime(new Date());
		// This must run after the templates are set, because it reads them.
		setProtocolMethod(profile);
		profileDBService.saveProfiles(Lists.newArrayList(profile));
		return Utils.success(null);
	}
	
	/**
	 * Sets the protocol to CLI when at least one template's method is exactly "CLI", and to SNMP
	 * otherwise, which includes an empty template list. For example, methods [SNMP, CLI, SNMP]
	 * give CLI.
	 */
	private void setProtocolMethod(Profile profile) {
		List<ConfigurationTemplate> configTemplates = profile.getConfigTemplates();
		String protocolMethod = "SNMP";
		for (ConfigurationTemplate config:configTemplates){
			if ("CLI".equals(config.getMethod())){
				protocolMethod = "CLI";
				break;
			}
		}
		profile.setProtocolMethod(protocolMethod);
	}
	
	
	@Override
	public Result<Void>  updateProfile(ProfileDTO profileDTO) throws Exception{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		// With isAdd false, the stored profile must exist, and the user needs write authority on
		// both the stored network and the incoming one, so moving a profile between networks
		// requires both.
		Result<Void> rs = checkProfileDTO(profileDTO,false);
		if(!rs.isSuccess()) {
			return rs;
		}
		
		fillCustomViewConfig(profileDTO);
		
		ProfileDtoAssembler assembler = AssemblerUtils.getProfileDtoAssembler();
		Profile profile = assembler.toModel(profileDTO);
		profile.setConfigTemplates(convertJson2Template(profileDTO.getConfigTemplates()));
		profile.setCustomViewConfig(profileDTO.getCustomViewConfig());
		
		profile.setUpdateTime(new Date());
		setProtocolMethod(profile);
    // The profile is written before the linked tasks are looked up, so the history entry is
    // recorded only after the change is stored.
    profileDBService.updateProfile(profile);
		
    // Task history is touched only when the profile is used by current tasks; otherwise the update
    // ends here.
    List<ConfigTask> relationalTasks = ConfigTaskUtils.queryProfileRelationalCurrentTasks(profile.getProfileId());
    if(Utils.isEmpty(relationalTasks)){
      return Utils.success(null);
    }
    // A single TaskHistory instance is appended to every linked task, so all of them get the same
    // date, action and description.
    TaskHistory history = new TaskHistory();
    history.setDate(new Date());
    history.setAction("Task Modified");
    history.setDescription(getUser().getUserName() + " mondified the task profile");
    for (ConfigTask configTask : relationalTasks) {
    	List<TaskHistory> taskHistories = configTask.getTaskHistories();
    	taskHistories.add(history);
    	configTask.setTaskHistories(taskHistories);
    }
    // Only the taskHistories field is written back, which leaves the other task fields as stored.
    configTaskDBService.updateConfigTasks(relationalTasks,new String[] {"taskHistories"});
		return Utils.success(null);
	}
	
	
	@Override
	public Result<Void>  deleteProfiles(List<String> ids) throws Exception{
	  Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
	  
        String message = null;
        Locale locale = LocaleContextHolder.getLocale();
        // A null or empty id list is rejected outright instead of being treated as a no-op.
        if(Utils.isEmpty(ids)){
            log.error("Input profileDTO ids is null.");
            message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
        }
        
	  // Every id is validated before anything is deleted. The first missing profile, profile in
	  // use, or profile without network write authority throws, and in that case none of the ids
	  // are deleted.
	  for (String profileId:ids) {
	    Result<Void> rs  = checkValidProfile(profileId,true);
		  if(!rs.isSuccess()) {
		    return rs;
		  }
	  }
	  
		
		profileDBService.deleteProfile(ids);
		return Utils.success(null);
	}
	
	/**
	 * Loads the profile and throws if it is missing. When isDelete is true it also throws if any
	 * current task still uses the profile. It finishes by checking write authority on the
	 * profile's network. With isDelete false, as in createProfileTask, a profile that is in use
	 * passes.
	 */
	private Result<Void> checkValidProfile(String profileId,boolean isDelete) throws Exception{
        Locale locale = LocaleContextHolder.getLocale();
		Profile profile = profileDBService.queryProfileById(profileId);
        String message = null;
		if (profile == null){
		    log.error("profile [ "+profileId+"] does not exist in db!",Utils.getLineInfo());
	            message = messageSource.getMessage("common.data.not.exist", null, locale);
	            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}
		
		List<ConfigTask> relationalTasks = ConfigTaskUtils.queryProfileRelationalCurrentTasks(profileId);
		if(!Utils.isEmpty(relationalTasks) && isDelete) {
			log.error("profile ["+profile.getName()+"] is using by other task!",Utils.getLineInfo());
            String[] param = {profile.getName()};
            message = messageSource.getMessage("common.data.used", param, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.used", Lists.newArrayList(param));
		}
		
		Result<Void> rs = checkProfileWriteAuthority(profile.getNetworkId());
		
		return rs;
	}
	
	  /**
	   * Denial is reported by throwing a SYSTEM_TIPS ServiceException rather than by returning a
	   * failed Result. The method otherwise returns Utils.success(null).
	   */
	  private Result<Void> checkProfileWriteAuthority(String networkId) {
	        Locale locale = LocaleContextHolder.getLocale();
	        Boolean result = checkUserWriteAuthority(networkId);
	        if (!result) {
	            String message = messageSource.getMessage("common.device.not.authority", null, locale);
	            log.error("Current user do not have permission to write to the network["+networkId+"]");
	            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.device.not.authority", null);
	        }
	        
	        return Utils.success(null);
	    }
	
	@Override
	public Result<ProfileDTO> showProfile(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        // Reading a profile needs no visitor check or write authority, only a non-empty id that
        // exists in the database.
        if (Utils.isEmpty(id)) {
            log.error("Profile id is null ",Utils.getLineInfo());
            String message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
        }
		
		Profile profile = profileDBService.queryProfileById(id);
        if (profile == null) {
            log.error("profile not exists in db!",Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
		
		ProfileDtoAssembler assembler = AssemblerUtils.getProfileDtoAssembler();
		ProfileDTO profileDTO =  assembler.toDto(profile);
		
		// The model is the group name up to its first "(", so "XYZ(rev2)" gives "XYZ", and a name
		// without "(" is used whole. It is passed on with the custom-view categories to render the
		// stored templates back into JSON.
		String model = profile.getGroupName().split("\\(")[0];
		List<String> customViewCategories = ConfigTaskUtils.getCustomViewCategories();
		List<JSONObject> jsonObjects = ConfigTemplateUtils.convertTemplate2Json(profile.getConfigTemplates(),model,customViewCategories);
		profileDTO.setConfigTemplates(jsonObjects);
		
		// Recomputed from the rendered JSON, so the returned flag follows the templates as they
		// are shown.
		fillCustomViewConfig(profileDTO);
		
		return Utils.success(profileDTO);
	}
	
	@Override
   public Result<Void>  createProfileTask(AdvanceConfigInDTO inDTO) throws Exception{
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        // Validates the task DTO, including write authority, before the profile is looked at.
        Result<Void> rs = checkAdvanceConfigDTO(inDTO);
        if(!rs.isSuccess()) {
            return rs;
        }
        // The profile is checked with isDelete false, so a profile already used by other tasks can
        // still back a new task, but it must exist and be writable.
        rs  = checkValidProfile(inDTO.getProfileId(),false);
        if(!rs.isSuccess()) {
          return rs;
        }
        
        Map<String, Device> deviceMap = Maps.newHashMap();
        Map<String, MaintenanceFile> fileMap = Maps.newHashMap(); 
        Map<String,Probe> networkIdOfProbeMap = Maps.newHashMap();
        // Fills the three maps from the requested devices. deviceMap drives the match check and
        // task initialization, and networkIdOfProbeMap supplies the probe for the profile's
        // network.
        ConfigTaskUtils.collectDeviceMap(inDTO.getTaskInfo().getDevices(),deviceMap,fileMap,networkIdOfProbeMap);

        ConfigTask taskInfo = ConfigTaskUtils.transformTaskInDto(inDTO.getTaskInfo(),deviceMap,fileMap);
        String configType = "Advanced Config";
        String usrName = this.getUser() == null ? "" : this.getUser().getUserName();
       
        Profile profile = profileDBService.queryProfileById(inDTO.getProfileId());
        // Every selected device must have a template id equal to the profile's groupId. A single
        // mismatch or an empty device map throws before the task is saved.
        checkMatchProfile(profile,deviceMap);
        String function = profile.getName();
        
        taskInfo.setCreateUserId(this.getUser() == null ? null : this.getUser().getUserId());
        taskInfo.setCreateUserName(usrName);
        taskInfo.setUserRoleLevel(this.getRoleLevel());
        taskInfo.setProtocolMethod(profile.getProtocolMethod());
        ConfigTaskUtils.initConfigTask(taskInfo,configType,function, deviceMap);
        
        taskInfo.setCustomViewConfig(profile.getCustomViewConfig());
        // configContentId ties the task back to this profile, and the profile update, delete and
        // paging operations find tasks through that link.
        taskInfo.setConfigContentId(profile.getProfileId());
        configTaskDBService.saveConfigTask(taskInfo);
        // Only one-off tasks marked for immediate execution are submitted now. Recurrent or
        // scheduled tasks are only saved here.
        if(!taskInfo.isRecurrent() && taskInfo.isImmediatelyExecute()) {
            List<ConfigurationTemplate> templates = profile.getConfigTemplates();
            // Port config items are removed and the templates enhanced on the loaded profile's
            // list just before submission. The profile itself is not saved again here.
            ConfigTemplateUtils.removePortConfigItem(templates);
            for(ConfigurationTemplate configTemplate : templates) {
                ConfigTemplateUtils.enhanceConfigTemplate(configTemplate);
            }
            List<String> probeIds = Lists.newArrayList();
            
            // Only the probe of the profile's own network is targeted. If it is absent or has no
            // id, probeIds stays empty when the batch is submitted.
            Probe probe = networkIdOfProbeMap.get(profile.getNetworkId());
            if(probe != null && !Utils.isEmpty(probe.getProbeId())) {
              probeIds.add(probe.getProbeId());
            }
            
            BatchConfig batchConfig = new BatchConfig();
            batchConfig.setTaskType("add-advanced-config");
            batchConfig.setConfigType("Advanced Config");
            batchConfig.setConfigTaskId(taskInfo.getConfigTaskId());
            batchConfig.setExecuteTime(taskInfo.getExecuteTime());
            batchConfig.setConfigTemplates(templates);
            batchConfig.setDevices(taskInfo.getDevices());
            
            webApiUtils.submitTask2CoreServerPro(batchConfig,null,"add-advanced-config",probeIds,null,null);
          
        }
        return rs;
    }
	
	/**
	 * Throws DATA_MISSING for a null profile or an empty device map. It throws INVALID_VALUE as
	 * soon as one device's template id differs from the profile's groupId, comparing with
	 * profile.getGroupId().equals(...).
	 */
	private void checkMatchProfile(Profile profile,Map<String, Device> deviceMap) {
	  Locale locale = LocaleContextHolder.getLocale();
	  if (profile == null){
        log.error("Input profile is not exist.--{}",Utils.getLineInfo());
        String message = messageSource.getMessage("common.data.not.exist", null, locale);
        throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
	  }
	
	  if (Utils.isEmpty(deviceMap)){
	        log.error("Input devices is not exist.--{}",Utils.getLineInfo());
	        String message = messageSource.getMessage("common.data.not.exist", null, locale);
	        throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
	  }
	  
	  for(Device device :deviceMap.values()) {
	    if (!profile.getGroupId().equals(device.getDeviceTemId())) {
	      log.error("The profile does not match the devices.--{}", Utils.getLineInfo());
	      String message = messageSource.getMessage("common.param.check.failed", null, locale);
	      throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
	    }
	  }
	}

	@Override
	public Result<Void>  copyProfile(ProfileDTO inDTO) throws Exception{
	  Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
	  
	  Locale locale = LocaleContextHolder.getLocale();
	  // A copy needs a source id and at least one target site hierarchy; each hierarchy yields one
	  // new profile.
	  if (Utils.isEmpty(inDTO.getProfileId())){
	      log.error("Profile id is null.");
          String message = messageSource.getMessage("common.id.empty", null, locale);
          throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
	  }
	  if (Utils.isEmpty(inDTO.getSiteHierarchys())){
	        log.error("Input siteHierarchys is null.--{}",Utils.getLineInfo());
	        String message = messageSource.getMessage("common.param.empty", null, locale);
	        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
	  }
	  
	  Profile profile = profileDBService.queryProfileById(inDTO.getProfileId());
      if (profile == null){
          log.error("Profile not exists in db.--{}",Utils.getLineInfo());
          String message = messageSource.getMessage("common.data.not.exist", null, locale);
          throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
      }
      
      // The user needs write authority on the source profile's network as well as on each target
      // network checked in the loop.
      Result<Void> rs = checkProfileWriteAuthority(profile.getNetworkId());
      if(!rs.isSuccess()) {
        return rs;
      }
	  
	  List<SiteHierarchy> siteHierarchys = inDTO.getSiteHierarchys();
	  Date date = new Date();
	  List<Profile> list = Lists.newArrayList();
	  for(SiteHierarchy siteHierarchy : siteHierarchys) {
		  Profile temp = new Profile();
		  // Spring's BeanUtils.copyProperties copies property references, so list-valued fields
		  // such as the templates are shared with the source object rather than duplicated.
		  BeanUtils.copyProperties(profile, temp);
		  temp.setProfileId(Utils.getUUID());
		  temp.setSite(siteHierarchy.getSite());
		  temp.setName(siteHierarchy.getProfileName());
          // Name clashes are checked against the database only. The first clash or denied network
          // throws, and since saving happens after the loop, nothing from this request is saved in
          // that case.
          List<Profile> sameNameProfiles=profileDBService.queryProfileBy(siteHierarchy.getSite(), siteHierarchy.getNetworkId(), siteHierarchy.getGroupId(), siteHierarchy.getProfileName());
	      if (!Utils.isEmpty(sameNameProfiles)){
              log.error("Profile name is exists in this site-network-group.--{}",Utils.getLineInfo());
              String message = messageSource.getMessage("common.name.repeat", null, locale);
              throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
	      }
		  rs = checkProfileWriteAuthority(siteHierarchy.getNetworkId());
		  if(!rs.isSuccess()) {
		    return rs;
		  }
		  temp.setNetworkId(siteHierarchy.getNetworkId());
		  temp.setNetworkName(siteHierarchy.getNetworkName());
		  temp.setGroupId(siteHierarchy.getGroupId());
		  temp.setGroupName(siteHierarchy.getGroupName());
		  temp.setCreateTime(date);
		  temp.setUpdateTime(date);
		  list.add(temp);
	  }
	  // All copies share one timestamp and are saved together in a single call.
	  profileDBService.saveProfiles(list);
	  return Utils.success(null);
	}
	
	@Override
    public PageOutDto<ProfileDTO> pageProfiles(PagesInDto<ProfileDTO> profilePage){
	  // Throws when the entity is null, or when any given site hierarchy has an empty networkId.
	  checkProfilePageDTO(profilePage);
	
      PageOutDto<ProfileDTO> pages = new PageOutDto<ProfileDTO>();
      List<SiteHierarchy> siteHierarchys = null;
      Profile query = null;
      Map<String, Object> inputMap = Maps.newHashMap();
      if (profilePage.getEntity()!=null){
          ProfileDtoAssembler assembler = AssemblerUtils.getProfileDtoAssembler();
          query = assembler.toModel(profilePage.getEntity());
    	  siteHierarchys = profilePage.getEntity().getSiteHierarchys();
    	  // A timestamp of 0 means no bound; only non-zero values become updateTimeFrom or
    	  // updateTimeTo filters.
    	  long updateTimeFromstamp = profilePage.getEntity().getUpdateTimeFromstamp();
    	  if(updateTimeFromstamp != 0) {
    		  inputMap.put("updateTimeFrom", new Date(updateTimeFromstamp));
    	  }
    	  long updateTimeTostamp = profilePage.getEntity().getUpdateTimeTostamp();
    	  if(updateTimeTostamp != 0) {
    		  inputMap.put("updateTimeTo", new Date(updateTimeTostamp));
    	  }	  
      }
      
      // With no site hierarchy the method returns an empty page with total 0 and never queries the
      // database.
      if(Utils.isEmpty(siteHierarchys)) {
        pages.setTotal(0L);
        pages.setList(new ArrayList<>());
        return pages;
      }
      
      Map<String, String> sorts = profilePage.getSorts();
      if(Utils.isEmpty(sorts)) {
    	  sorts = Maps.newHashMap();
      }
      // The caller's sort map is kept and, when it has no updateTime entry, is extended with
      // updateTime DESC. A non-empty map passed in is therefore changed in place.
      if(!sorts.containsKey("updateTime")) {
    	  sorts.put("updateTime", "DESC");
      }
      inputMap.put("sorts", sorts);
      // query is non-null here, because the entity was checked to be non-null before the page DTO
      // was built.
      query.setCustomViewConfig(profilePage.getEntity().getCustomViewConfig());
      
      PageUtils<Profile> result = profileDBService.pageProfile(query, siteHierarchys, profilePage.getPageNo(), profilePage.getPageSize(), inputMap);
      List<ProfileDTO> list = Lists.newArrayList();
      List<String> profileIds = Lists.newArrayList();
      List<String> networkIds = Lists.newArrayList();
      
      if(result.getTotal().intValue() != 0) {
          ProfileDtoAssembler assembler = AssemblerUtils.getProfileDtoAssembler();
          for (Profile profile : result.getContent()){
        	  profileIds.add(profile.getProfileId());
        	  networkIds.add(profile.getNetworkId());
              ProfileDTO profileDTO = assembler.toDto(profile);
              list.add(profileDTO);
          }
      }
      
      // Current tasks of all profiles on the page are fetched in one call and grouped by
      // configContentId, which holds the profile id.
      List<ConfigTask> currentTasks = configTaskDBService.queryProfileCurrentTasks(profileIds); 
      Map<String, List<ConfigTask>> relationTasksMap = Maps.newHashMap();
      if(!Utils.isEmpty(currentTasks)) {
    	  relationTasksMap = currentTasks.stream().collect(Collectors.groupingBy(ConfigTask::getConfigContentId));
      }
      // If no profile on the page has current tasks, relationalTaskIds is left as the assembler
      // produced it instead of being set to an empty set.
      if(! Utils.isEmpty(relationTasksMap)) {
    	  for (ProfileDTO profileDTO: list) {
        	  filterRelationTasks(profileDTO,relationTasksMap);
          }
      }
      
      pages.setList(list);
      pages.setTotal(result.getTotal().intValue());
      
      return pages;
    }
	
	  /**
	   * Only the networkId of each hierarchy is required here; an empty hierarchy list passes, and
	   * pageProfiles answers it with an empty page.
	   */
	  private void checkProfilePageDTO(PagesInDto<ProfileDTO> profilePage) {
	        Locale locale = LocaleContextHolder.getLocale();
	        if(profilePage.getEntity() == null) {
	          log.error("Entity of profilePge is empty.--{}",Utils.getLineInfo());
	          String message = messageSource.getMessage("common.param.check.failed", null, locale);
	          throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
	        }
	        
	        if(!Utils.isEmpty(profilePage.getEntity().getSiteHierarchys())){
	          for(SiteHierarchy siteHierarchy :profilePage.getEntity().getSiteHierarchys()) {
	            if(Utils.isEmpty(siteHierarchy.getNetworkId())) {
	              log.error("NetworkId is empty.--{}",Utils.getLineInfo());
	              String message = messageSource.getMessage("common.param.check.failed", null, locale);
	              throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
	            }
	          }
	        }
	  }
	
	/**
	 * Collects the ids of the profile's current tasks, then drops every task whose userRoleLevel
	 * is lower than the current user's role level. For example, with a user level of 3, a task at
	 * level 2 is removed and a task at level 3 or 4 stays. A profile without tasks gets an empty
	 * set.
	 */
	private void filterRelationTasks(ProfileDTO profileDTO, Map<String, List<ConfigTask>> relationTasksMap) {
	    List<ConfigTask> configTasks = relationTasksMap.get(profileDTO.getProfileId());
	    if(Utils.isEmpty(configTasks)) {
	        profileDTO.setRelationalTaskIds(Sets.newHashSet());
	    	return;
	    }else {
		    Set<String> relationalTaskIds = configTasks.stream().map(e->e.getConfigTaskId()).collect(Collectors.toSet());
		    for (ConfigTask configTask:configTasks) {
		    	if(getUser().getRoleLevel() > configTask.getUserRoleLevel()) {
		    		relationalTaskIds.remove(configTask.getConfigTaskId());
		    	}
		    }
		    profileDTO.setRelationalTaskIds(relationalTaskIds);
	    }
	}

	/**
	 * The flag is true as soon as any template JSON has customViewConfig equal to Boolean.TRUE. A
	 * missing key or false counts as false. The value is cast to Boolean, so a non-boolean value
	 * in that key throws ClassCastException.
	 */
	private void fillCustomViewConfig(ProfileDTO profileDTO) {
		if(Utils.isEmpty(profileDTO.getConfigTemplates())) {
			profileDTO.setCustomViewConfig(false);
			return;
		}
		
		for(JSONObject jsonObject : profileDTO.getConfigTemplates()) {
			Boolean flag = (Boolean) jsonObject.get("customViewConfig");
			if(Boolean.TRUE.equals(flag)) {
				profileDTO.setCustomViewConfig(true);
				return;
			}
		}
		profileDTO.setCustomViewConfig(false);
	}
	
	/**
	 * Checks in order: the DTO must be non-null, the task part must pass ConfigTaskUtils's check
	 * with the user's write authority, and the profile id must be non-empty. The second check
	 * returns its failed Result, while the other two throw.
	 */
	private Result<Void> checkAdvanceConfigDTO(AdvanceConfigInDTO inDTO) throws Exception{
        Locale locale = LocaleContextHolder.getLocale();
		if(inDTO == null) {
			log.error("Input taskInfoDTO is null.--{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		
		// Passing true together with the user's write authority is what lets this check cover
		// network permissions for the task's devices.
		Result<Void> rs = ConfigTaskUtils.checkConfigTaskInDto(inDTO.getTaskInfo(), true, getUserWriteAuthority());
		if(!rs.isSuccess()) {
			return rs;
		}
		
		if(Utils.isEmpty(inDTO.getProfileId())) {
			log.error("Input taskInfoDTO profileId is null.--{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		
		return Utils.success(null);
	}
	
	private Result<Void> checkProfileDTO(ProfileDTO profileDTO, boolean isAdd) throws Exception{
		Locale locale = LocaleContextHolder.getLocale();
        String message = null;
		if (profileDTO == null) {
		    log.error("Input profileDTO is null.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		// Name, site, network id and name, group id and name, and at least one template are all
		// required, checked in this order, and the first missing value throws.
		if(Utils.isEmpty(profileDTO.getName())) {
		    log.error("Profile name is null.");
            message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		if(Utils.isEmpty(profileDTO.getSite())){
	          log.error("Profile site is null.");
	          message = messageSource.getMessage("common.param.check.failed", null, locale);
	          throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		if(Utils.isEmpty(profileDTO.getNetworkId()) || Utils.isEmpty(profileDTO.getNetworkName())) {
		    log.error("Profile network is null.");
	          message = messageSource.getMessage("common.param.check.failed", null, locale);
	          throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		if(Utils.isEmpty(profileDTO.getGroupId())|| Utils.isEmpty(profileDTO.getGroupName())) {
		    log.error("Profile group is null.");
		    message = messageSource.getMessage("common.param.empty", null, locale);
		    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if(Utils.isEmpty(profileDTO.getConfigTemplates())) {
		    log.error("Profile configTemplates is null.");
	            message = messageSource.getMessage("common.param.empty", null, locale);
	            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		
		// The existence checks run only when an id is supplied. On add, an existing id is a
		// conflict; on update, a missing stored profile is rejected before its network authority
		// is read.
		if(!Utils.isEmpty(profileDTO.getProfileId())) {
			Profile profile = profileDBService.queryProfileById(profileDTO.getProfileId());
			if(isAdd && profile != null) {
                log.error("Profile is exists in db.");
                message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
			if(!isAdd && profile == null) {
                log.error("Profile not exists in db.");
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.not.exist", null);
			}
			if(!isAdd) {
				Result<Void> storedRs = checkProfileWriteAuthority(profile.getNetworkId());
				if(!storedRs.isSuccess()) {
					return storedRs;
				}
			}
		}
		
        // On add, any profile with the same name in the same site, network and group is a
        // conflict. On update, only the first match is compared with the profile's own id, so
        // renaming to the current name passes.
        List<Profile> sameNameProfiles=profileDBService.queryProfileBy(profileDTO.getSite(), profileDTO.getNetworkId(), profileDTO.getGroupId(), profileDTO.getName());
        if (!Utils.isEmpty(sameNameProfiles)){
        	String profileId = profileDTO.getProfileId();
        	if(isAdd || (!isAdd && !profileId.equals(sameNameProfiles.get(0).getProfileId()))) {
                log.error("Profile name is exists in this site-network-group.--{}",Utils.getLineInfo());
                message = messageSource.getMessage("common.name.repeat", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        	}
        }
        // Write authority on the incoming network is checked last, for both add and update.
        Result<Void> rs = checkProfileWriteAuthority(profileDTO.getNetworkId());
		return rs;
	}
	
	
	/**
	 * Splits the JSON templates into plain ones, which are deserialized directly and kept in input
	 * order, and custom-view ones, which are keyed by configId. Custom-view templates are then
	 * loaded from the database, ordered as in the input, overlaid with the submitted values and
	 * appended after the plain ones. For example, input [A(custom), B, C(custom)] gives [B, A, C].
	 */
	private List<ConfigurationTemplate> convertJson2Template(List<JSONObject> jsonObjects) {
		List<ConfigurationTemplate> templates = Lists.newArrayList();
		
		Map<String,JSONObject> customConfigMaps = Maps.newHashMap();
		List<String> configIds = Lists.newArrayList();
		for(JSONObject jsonObject : jsonObjects) {
			Boolean customViewConfig = (Boolean) jsonObject.get("customViewConfig");
			ConfigurationTemplate template = null;
			if(!Boolean.TRUE.equals(customViewConfig)) {
				template = JSON.parseObject(JSON.toJSONString(jsonObject), ConfigurationTemplate.class);
				templates.add(template);
			}else {
				String configId = (String) jsonObject.get("configId");
				// When two custom entries share a configId, the map keeps the later JSON, while
				// the id list keeps both positions.
				customConfigMaps.put(configId,jsonObject);
				configIds.add(configId);
			}
		}
		if(Utils.isEmpty(customConfigMaps)) {
			return templates;
		}else {
			
			List<ConfigurationTemplate> dbTemplates = configurationTemplateDBService.queryConfigurationTemplateIn(configIds);
			dbTemplates = reSortTemplates(dbTemplates,configIds);
			// This runs on the database copies before any submitted values are applied, so the
			// values below take precedence over whatever it sets.
			ConfigTaskUtils.initApProfilesCustomConfig(dbTemplates);
			
			for(ConfigurationTemplate template : dbTemplates) {
				// Profile links loaded with the stored template are cleared, so the profile keeps
				// its own copy of the template without them.
				template.setProfiles(Lists.newArrayList());
				
				JSONObject jsonObject = customConfigMaps.get(template.getConfigId());
				// Database templates whose configId has no submitted entry are skipped and left
				// out of the result.
				if(jsonObject == null) {
					continue;
				}
				
				 CustomTemplateDTO entity = JSON.parseObject(JSON.toJSONString(jsonObject), CustomTemplateDTO.class);
				 
				 // Submitted values and enum values are indexed by item name. A later item with
				 // the same name replaces an earlier one, and items without enum values are left
				 // out of the enum map.
				 Map<String,List<String>> valueMaps = Maps.newHashMap();
				 for(CustomItem customItem : entity.getConfigItems()) {
					 valueMaps.put(customItem.getName(), customItem.getValues());
				 }
				 Map<String,List<OIDEnumValue>> enumValuesMaps = Maps.newHashMap();
				 for(CustomItem customItem: entity.getConfigItems()) {
					 if(Utils.isEmpty(customItem.getEnumValues())) {
						 continue;
					 }
					 enumValuesMaps.put(customItem.getName(), customItem.getEnumValues());
				 }
				   
				 for(ConfigItem configItem : template.getConfigItems()) {
					 ItemRelationalOids relationalOids = configItem.getRelationalOids();
					 
					 if(relationalOids == null) {
						 List<String> values = valueMaps.get(configItem.getName());
						 if(!Utils.isEmpty(values)) {
							 // A plain item takes only the first submitted value, so ["5","6"]
							 // sets "5". An item with no submitted values keeps its stored value.
							 configItem.setValue(values.get(0));
						 }
						 List<OIDEnumValue> enumValues = enumValuesMaps.get(configItem.getName());
						 if(!Utils.isEmpty(enumValues)) {
							 configItem.setEnumValues(enumValues);
						 }
					 }else {
						// relational items are keyed as "<item name>.<relational item name>"
						for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
							String key = configItem.getName()+"."+relConfigItem.getName();
							// Unlike plain items, relational sub-items take the whole submitted
							// list, which may be null when no value is keyed under that name.
							relConfigItem.setValues(valueMaps.get(key));
							
							List<OIDEnumValue> enumValues = enumValuesMaps.get(key);
							if(!Utils.isEmpty(enumValues)) {
							   relConfigItem.setEnumValues(enumValues);
							}
						}
					 }
				 }
						
				 // A submitted totalPorts value is carried as an extra item, holding only its
				 // first value with an empty component type. It is added only when the template
				 // already has config items.
				 if(valueMaps.get("totalPorts")!=null && !Utils.isEmpty(template.getConfigItems())) {
					 ConfigItem configItem = new ConfigItem();
					 configItem.setName("totalPorts");
					 configItem.setValue(valueMaps.get("totalPorts").get(0));
					 configItem.setComponentType("");
					 template.getConfigItems().add(configItem);
				 }
				 templates.add(template);
			}
		}
		
		return templates;
	}

	// Orders the templates by the position of their configId in configIds
	private List<ConfigurationTemplate> reSortTemplates(List<ConfigurationTemplate> dbTemplates,
			List<String> configIds) {
		// A template's position is the first index of its configId in configIds. For example, ids
		// [c, a, b] put templates a, b, c in the order c, a, b. Templates that map to the same key
		// keep only the later one.
		TreeMap<Integer, ConfigurationTemplate> map = Maps.newTreeMap();
		for(ConfigurationTemplate template : dbTemplates) {
			map.put(configIds.indexOf(template.getConfigId()), template);
		}
		return new ArrayList<>(map.values());
	}

}
