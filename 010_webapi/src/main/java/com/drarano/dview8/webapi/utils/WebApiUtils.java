/*
 * Provides Spring-injected helpers for the web API: a static email-format check, submission of
 * tasks to core servers, core-server cache refresh requests, and reordering of site-keyed maps.
 * submitTask2CoreServerPro first requires at least one online core server, then stores one task
 * row per probe through TaskDBService. updateCSCache delegates to updateCSCaches, which wraps ids
 * in a CacheType and submits it through submitTask2CoreServerPro. The two sort methods query
 * SiteDBService and rebuild the map in the order the sites come back.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class WebApiUtils {

    private static final Logger log = LoggerFactory.getLogger(WebApiUtils.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private CoreServerDBService coreServerDBService;

    @Autowired
    private TaskDBService taskService;

    @Autowired
    private SiteDBService siteDBService;


    /**
     * email format check
     *
     * @param checkMailServer
     * @return
     */
    public static boolean checkMailServer(String checkMailServer) {

        Boolean flag = false;
        // The whole string must match: "a.b@c-d.com" passes, while "a@b" fails because the domain
        // needs at least one dot-separated part; a null argument makes matcher throw
        // NullPointerException.
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(checkMailServer);


        boolean checkMail = m.matches();
        if (checkMail) {
            log.debug("this is a valid address!");
            flag = true;
        } else {
            log.debug("this isn't a valid address!");
        }

        return flag;
    }

    /**
     * -- dview-core-task task add
     * (1)taskId,taskType,businessId through the parameter
     * (2)Json format
     */
    public <T> Task submitTask2CoreServerPro(T input, String taskId, String taskType, List<String> probeIds, String businessId, Date expireTime) {

        //First check CoreServer
        List<CoreServer> coreServerList = coreServerDBService.queryAllCoreServer();
        // A server with a null online flag counts as offline; one online server is enough to
        // proceed.
        boolean hasOnlineCS = false;
        for (CoreServer coreServer : coreServerList) {
            //If one of CoreServer is not offline, it can be considered that CoreServer is  normal
            if (coreServer.getIsOnline() != null && coreServer.getIsOnline()) {
                hasOnlineCS = true;
                break;
            }
        }

        // An empty server list also ends up here, so callers get a ServiceException rather than a
        // silently dropped task.
        if (!hasOnlineCS) {
            log.error("### all core server are offline. ###");
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.coreServer.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.CALL_CS_FAILED, message, "common.coreServer.failed", null);
        }

        //If the context is not a json, you need to determines what type it needs to convert to.
        Task task = TaskUtils.buildTask(taskType, null, businessId, expireTime, taskId);
        // For "immediately_device_monitor" the input must already be a String or the cast throws
        // ClassCastException; every other type is serialized to JSON.
        String strContext = "immediately_device_monitor".equals(taskType) ? (String) input:Utils.obj2JsonStr(input);

        task.setContext(strContext);

        // The same Task object is changed and re-inserted for each probe: the first insert keeps
        // the id from buildTask, then one UUID is generated and used for every later probe.
        String taskUuid = null;
        for (String probeId : probeIds) {
            if (!Utils.isEmpty(taskUuid)) {   //When probeIs has multiple values
                task.setTaskId(taskUuid);
            }
            task.setProbeId(probeId);
            taskService.addTask(task);
            if (Utils.isEmpty(taskUuid)) {
                taskUuid = UUID.randomUUID().toString();
            }
        }

        // The returned task carries the last probe's id values; with an empty probeIds nothing is
        // stored, but the built task is still returned.
        return task;
    }


    /**
     * update one CorServer enity cache
     *
     * @param id when device, site,iplan changes
     * @param type
     */
    public void updateCSCache(String id, CacheTypeEnum type) throws Exception {

        // A single empty id is a no-op, matching the empty-list check in updateCSCaches.
        if (Utils.isEmpty(id)) {
            log.debug("Empty id");
            return;
        }

        List<String> ids = new ArrayList<>();
        ids.add(id);
        updateCSCaches(ids, type);
    }

    /**
     * update multi CorServer enity cache
     *
     * @param ids
     * @param type
     */
    public void updateCSCaches(List<String> ids, CacheTypeEnum type) throws Exception {
        // Unlike task submission, missing input or no online core server returns quietly instead
        // of throwing.
        if (Utils.isEmpty(ids) || null == type) {
            log.debug("Empty ids or type");
            return;
        }

        //First check CoreServer
        List<CoreServer> coreServerList = coreServerDBService.queryAllCoreServer();
        boolean hasOnlineCS = false;
        for (CoreServer coreServer : coreServerList) {
            //If one of CoreServer is not offline, it can be considered that CoreServer is available
            if (coreServer.getIsOnline() != null && coreServer.getIsOnline()) {
                hasOnlineCS = true;
                break;
            }
        }

        if (!hasOnlineCS) {
            log.debug("There is not CoreServer online.");
            return;
        }

        List<String> probeIds = new ArrayList<>();
        // A single placeholder probe makes submitTask2CoreServerPro store exactly one cache-update
        // task.
        probeIds.add("N/A");

        CacheType cacheType = new CacheType();
        cacheType.setIds(ids);
        cacheType.setType(type);
        // The online check inside this call repeats the one above, so its exception is not reached
        // for an offline cluster here.
        submitTask2CoreServerPro(cacheType, null, "update-core-server-caches", probeIds, null, null);
    }


    /**
     * Reorders the map entries by site name, in the order the sites are returned from the database.
     */
    public <T> LinkedHashMap<String, List<T>> sortSiteMapByName(LinkedHashMap<String, List<T>> map)
    {
        // A null map throws NullPointerException here; an empty map is returned as is.
        if (!map.isEmpty())
        {
            List<String> names = new ArrayList<>(map.keySet());
            if (!Utils.isEmpty(names))
            {
                // Keys are matched against site names, so sites the database does not return are
                // dropped from the result.
                List<Site> sites = siteDBService.selectSiteNames(names);
                if (!Utils.isEmpty(sites))
                {
                    LinkedHashMap<String, List<T>> temp = Maps.newLinkedHashMap();
                    for (Site site : sites)
                    {
                        String name = site.getName();
                        if (map.get(name) != null)
                        {
                            temp.put(name, map.get(name));
                        }
                    }
                    // Only keys with a non-null list are kept; if the query returned no sites, the
                    // original map is returned unchanged.
                    map = temp;
                }
            }
        }
        return map;
    }


    /**
     * Reorders the map entries by site id, in the order the sites are returned from the database.
     */
    public <T> LinkedHashMap<String, List<T>> sortSiteMapById(LinkedHashMap<String, List<T>> map)
    {
        if (!map.isEmpty())
        {
            List<String> ids = new ArrayList<>(map.keySet());
            if (!Utils.isEmpty(ids))
            {
                // Same rebuilding as sortSiteMapByName, but keys are site ids looked up with
                // selectSiteByIds.
                List<Site> sites = siteDBService.selectSiteByIds(ids);
                if (!Utils.isEmpty(sites))
                {
                    LinkedHashMap<String, List<T>> temp = Maps.newLinkedHashMap();
                    for (Site site : sites)
                    {
                        String id = site.getId();
                        if (map.get(id) != null)
                        {
                            temp.put(id, map.get(id));
                        }
                    }
                    map = temp;
                }
            }
        }
        return map;
    }

}
