/*
 * Stores and reads WebApi records through the injected WebApiPersistence, adding a few rules on
 * the way. saveWebApi and updateWebApis first derive ipAlias from each record's ip. Paging and
 * list queries fill in defaults for a missing page number, page size or sort order. queryAllWebApi
 * marks each returned record online or offline by comparing its updateTime with a cutoff three
 * minutes before now.
 */
package com.drarano.dview8.database.service.webapi.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.webapi.WebApiPersistence;
import com.drarano.dview8.database.service.webapi.WebApiDBService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebApiDBServiceImpl implements WebApiDBService {

    @Autowired
    private WebApiPersistence persistence;

    @Override
    public WebApi queryWebApiById(String id) {
        WebApi api = persistence.queryWebApiById(id);
        convertAllServerBasicInfo(Lists.newArrayList());
        return api;
    }

    @Override
    public void saveWebApi(WebApi api) {
        // A null record is ignored silently; ipAlias is recomputed from ip so the stored alias
        // follows the ip being saved.
        if (null != api) {
            api.setIpAlias(IpUtils.formatIp2Ipv6NoColon(api.getIp()));
            persistence.saveWebApi(api);
        }
    }

    @Override
    public void updateWebApiUpdateTime(WebApi api) {
        // Unlike the two save paths, this does not recompute ipAlias.
        persistence.updateWebApiUpdateTime(api);
    }

    @Override
    public List<WebApi> queryAllWebApi() {
        List<WebApi> list = persistence.queryAllWebApi();
        convertAllServerBasicInfo(list);
        return list;
    }

    @Override
    public PageUtils<WebApi> pageWebApis(Integer pageNum, Integer pageSize, WebApi model, Map<String, String> sort) {
        // Null or non-positive values fall back to defaults: pageNum 0 with pageSize -5 becomes
        // page 1 of size 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        // A null or empty sort is replaced by a new map ordering by updateTime DESC, newest first;
        // a non-empty caller map is passed on as given.
        if (sort == null || sort.isEmpty()) {
            sort = new LinkedMap<>();
            sort.put("updateTime", "DESC");
        }
        return persistence.pageWebApis(pageNum, pageSize, model, sort);
    }

    @Override
    public void updateWebApis(List<WebApi> list) {
        if (Utils.isEmpty(list)) {
            return;
        }
        for (WebApi api : list) {
            // Null entries skip the alias step but stay in the list handed to persistence.
            if (null != api) {
                api.setIpAlias(IpUtils.formatIp2Ipv6NoColon(api.getIp()));
            }
        }
        persistence.updateWebApis(list);
    }


    /**
     * Changes each record in place. Every element and its updateTime must be non-null, or the loop
     * throws.
     */
    public void convertAllServerBasicInfo(List<WebApi> list) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -3);
        Date target = calendar.getTime();

        // 为Web API列表设置online/offline状态
        for (WebApi api : list) {
            // before is strict: with now at 10:05:00 the cutoff is 10:02:00, so an update at
            // 10:01:59 is offline and one at exactly 10:02:00 is online.
            if (api.getUpdateTime().before(target)) {
                api.setStatus("offline");
                api.setIsOnline(Boolean.FALSE);
            } else {
                api.setStatus("online");
                api.setIsOnline(Boolean.TRUE);
            }
        }
    }

    @Override
    public List<WebApi> queryWebApi(WebApi api, Map<String, String> sort) {

        if (sort == null || sort.isEmpty()) {
            sort = new LinkedMap<>();
            sort.put("updateTime", "DESC");
        }
        return persistence.queryWebApis(api, sort);
    }
}
