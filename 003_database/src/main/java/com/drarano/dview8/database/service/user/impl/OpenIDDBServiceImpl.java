/*
 * Spring service over OpenIDPersistence for OpenID provider records. Create, remove and the list
 * and id lookups pass straight through. The modify method builds a partial update from four
 * fields, and queryByUrl rejects a blank URL before querying.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.OpenIDPersistence;
import com.drarano.dview8.database.service.user.OpenIDDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenIDDBServiceImpl implements OpenIDDBService {


    @Autowired
    private OpenIDPersistence openIDPersistence;

    @Override
    public void create(OpenID openid){
        this.openIDPersistence.insert(openid) ;
    }
    @Override
    public void modify(OpenID openID){
        // The update runs only for a non-null object with a non-blank id. Otherwise nothing
        // happens and nothing is reported.
        if(openID !=null && !Utils.isEmpty(openID.getId())){
            // Only url, abbreviation, provider and logo are written, so other fields on the passed
            // object stay as stored. A null getter result is still put into the map as a null
            // value.
            Map<String , Object> map = new HashMap<>();
            map.put("url" , openID.getUrl());
            map.put("abbreviation" , openID.getAbbreviation());
            map.put("provider" , openID.getProvider());
            map.put("logo" , openID.getLogo());
            this.openIDPersistence.updateById(openID.getId() , map) ;
        }
    }
    @Override
    public void removeById(String id){
        this.openIDPersistence.deleteById(id);
    }
    @Override
    public OpenID queryById(String id){
        return this.openIDPersistence.selectById(id) ;
    }
    @Override
    public List<OpenID> queryAll(){
        return this.openIDPersistence.selectAll() ;
    }
    @Override
    public List<OpenID> queryByUser() {
        // Takes no arguments; which records count as belonging to a user is decided by the
        // persistence query.
        return this.openIDPersistence.selectByUser();
    }
    @Override
    public OpenID queryByUrl(String url){
        // A blank URL gives null without a query.
        if(Utils.isEmpty(url)){
            return null ;
        }
        return this.openIDPersistence.selectByUrl(url) ;
    }

    @Override
    public Boolean removeMigrationData() {
        // Returns the Boolean from persistence unchanged.
        return this.openIDPersistence.removeMigrationData() ;
    }
}
