/*
 * Serves sFlow configuration profile data and applies quick configuration through four JSON-body
 * POST endpoints. Each endpoint checks its required keys and then delegates to SflowConfigService.
 * getProfileViews also falls back to device configuration templates: when the service holds no
 * stored view, it loads the device and picks the collected template keyed by that device's
 * sysObjectId. Missing data is reported as a success result with a null value, while absent or
 * empty required keys give an INVALID_VALUE failure.
 */
package com.drarano.dview8.webapi.controller.sflow;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.ConfigurationView;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.device.DeviceService;
import com.drarano.dview8.webapi.service.sflow.SflowConfigService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "View_BatchConfiguration", description = "Batch Configuration View.")
public class SflowConfigController
{
	private static final Logger log = LoggerFactory.getLogger(SflowConfigController.class);
	
    @Autowired
    private SflowConfigService sflowConfigService;
    
    @Autowired
    private DeviceService deviceService;
    
    @PostMapping(value = "/config/profileViews")
    public Result<JSONObject> getProfileViews(@RequestBody JSONObject inputs) throws Exception
    {
    	String moduleName = inputs.getString("moduleName"); 
    	String configCategory = inputs.getString("configCategory");
    	// deviceId is not checked, so it may reach queryBy and queryDeviceById as null or empty.
    	String deviceId = inputs.getString("deviceId");
    	
    	// A key that is missing and a key that is empty are both rejected, with an empty error
    	// message.
    	if(moduleName==null || moduleName.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	if(configCategory==null || configCategory.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	// Both the stored-view branch and the template branch fill this same response object.
    	JSONObject rs = new JSONObject();
    	ConfigurationView view = sflowConfigService.queryBy(moduleName, configCategory, deviceId);
    	if(view!=null)
    	{
    		// The stored-view branch has no category or trait to report, so it sends blank strings
    		// and a fixed version of 1, while the template branch sends the template's own values.
    		rs.put("profileViews", view.getProfileViews());
    		rs.put("categoryName", "");
    		rs.put("traitName", "");
    		rs.put("version", 1); // default set 1
    		
    		return Utils.success(rs); 
    	}
    	
    	// Fall back to the configuration templates of the device.
    	Result<Device> device = deviceService.queryDeviceById(deviceId);
    	// A failed lookup or an unknown device ends as a success with a null value, so the caller
    	// gets the same reply as when no profile exists.
    	if(!device.isSuccess() || device.getValue()==null)
    	{
    		return Utils.success(null);  
    	}
    	Device dev = device.getValue();
    	
    	// The template collector takes a list, so the single device is wrapped in one.
    	List<Device> devs = new ArrayList<Device>();
    	devs.add(dev);
    	// result stays null if collection throws, because the exception is only logged and the
    	// method falls through to the null success at the end.
    	Result<Map<String, ConfigurationTemplate>> result = null;
    	try
    	{
    		result = ConfigTaskUtils.collectConfigTemplate(devs, "38eb14d2-a571-480b-a0e0-48fafb155868");
    	}
    	catch(Exception e)
        {
        	log.error(Utils.getErrorMsg(e));
        }
    	
    	if(result!=null && result.isSuccess())
    	{
    		Map<String, ConfigurationTemplate> maps = result.getValue();
    		if(!Utils.isEmpty(maps))
    		{
    			// Templates are keyed by sysObjectId. A device with no matching entry, or whose
    			// template has an empty profileViews, falls through to the null success.
    			ConfigurationTemplate configTemplate = maps.get(dev.getSysObjectId());
    			if(configTemplate!=null && !configTemplate.getProfileViews().isEmpty())
    			{
    				rs.put("profileViews", configTemplate.getProfileViews());
    				rs.put("configCategory", configTemplate.getConfigCategory()); 
    				// set trait name
    				if(configTemplate.getTraitProfile()==null)
    				{
    					// A template without a trait profile is still returned, only without a
    					// traitName key.
    					log.error("[NULL] modelName:{},devId:{},configCategory:{},TraitProfile is null.", moduleName,deviceId,configCategory);
    				}
    				else
    				{
    					rs.put("traitName", configTemplate.getTraitProfile().getTraitName());
    				}
    				rs.put("version", configTemplate.getVersion());
	        		return Utils.success(rs); 
    			}
    		}
    	}
    	
    	return Utils.success(null);  
    }

    /**
     * Unlike getProfileViews, this endpoint takes no device, so it passes null as the device id
     * and has no template fallback.
     */
    @PostMapping(value = "/config/profileView")
    public Result<JSONObject> getProfileView(@RequestBody JSONObject inputs) throws Exception
    {
    	String moduleName = inputs.getString("moduleName"); 
    	String configCategory = inputs.getString("configCategory");
    	
    	if(moduleName==null || moduleName.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	if(configCategory==null || configCategory.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	ConfigurationView view = sflowConfigService.queryBy(moduleName, configCategory, null);
    	if(view!=null)
    	{
    		return Utils.success(view.getProfileView()); 
    	}
    	
    	return Utils.success(null);  
    }
    
    /**
     * Both deviceId and label are required, and the service result is returned as is, even when it
     * is null.
     */
    @PostMapping(value = "/config/profileInfo")
    public Result<JSONObject> getProfileInfo(@RequestBody JSONObject inputs) throws Exception
    {
    	String deviceId = inputs.getString("deviceId");
    	String label = inputs.getString("label");
    	
    	if(deviceId==null || deviceId.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	if(label==null || label.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}

    	JSONObject result = sflowConfigService.getProfileInfo(deviceId, label);
		return Utils.success(result);
    }
    
    /**
     * All three inputs are required. fastjson's getJSONObject returns null for an absent profile
     * key, which is caught by the check below.
     */
    @PostMapping(value = "/config/quickComplex")
    public Result<JSONObject> doQuickComplexConfig(@RequestBody JSONObject inputs) throws Exception
    {
    	String configCategory = inputs.getString("configCategory");
    	String deviceId = inputs.getString("deviceId");
    	JSONObject profile = inputs.getJSONObject("profile"); 
    	
    	if(configCategory==null || configCategory.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	if(deviceId==null || deviceId.isEmpty())
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");	
    	}
    	
    	if(profile==null)
    	{
    		return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "");
    	}
    	
    	final JSONObject rs = sflowConfigService.quickComplexConfig(deviceId, configCategory, profile); 
    	return Utils.success(rs);
    }
}
