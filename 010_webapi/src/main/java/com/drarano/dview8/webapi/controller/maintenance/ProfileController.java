/*
 * Serves REST endpoints for configuration profiles: create, update, delete, show one, paged query,
 * create a profile task, and copy to another network or group. Mutating endpoints require the
 * AdvancedConfigurationWrite permission and query endpoints the AdvancedConfigurationRead
 * permission. Create and update run under one ReentrantLock held by the controller, so at most one
 * of them runs its service call at a time on this instance. The other endpoints call
 * ProfileService directly. Every handler returns the service's Result as is, except the paged
 * query, which wraps a bare page object itself.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.AdvanceConfigInDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.maintenance.ProfileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_Profile", description = "Profile Configuration.")
public class ProfileController {

    private static final Logger log = LoggerFactory.getLogger(ProfileController.class);
    @Autowired
    private ProfileService profileService;

    /**
     * A single lock per controller instance, shared by createProfile and updateProfile; Spring
     * controllers are singletons by default, so concurrent requests contend for it.
     */
    private Lock lock = new ReentrantLock();

    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationWrite")
    @PostMapping("/profile")
    @ApiOperation("Create profile.")
    public Result<Void> createProfile(@RequestBody ProfileDTO inDto) throws Exception {
        log.info("Create profile.");
        // First waits up to 3 seconds. If that times out, lockInterruptibly waits with no limit
        // until the lock frees or the thread is interrupted. On interrupt, InterruptedException
        // propagates and the service is never called.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lockInterruptibly();
        }
        Result<Void> rs;
        // The try starts only after the lock is held, so the finally block releases a lock this
        // thread actually owns.
        try {
            rs = profileService.createProfile(inDto);
        } finally {
            // A failing unlock is logged rather than thrown, so a result the service already
            // produced is still returned.
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        return rs;
    }

    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationWrite")
    @PutMapping("/profile")
    @ApiOperation("Update profile.")
    public Result<Void> updateProfile(@RequestBody ProfileDTO inDto) throws Exception {
        log.info("Update profile.");
        // Uses the same lock and acquisition steps as createProfile, so a create and an update
        // cannot run their service calls at the same moment.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lockInterruptibly();
        }
        Result<Void> rs;
        try {
            rs = profileService.updateProfile(inDto);
        } finally {
            try {
                lock.unlock();
            } catch (Exception e) {
                log.error("lock.unlock() failed. {}", e.getMessage());
            }
        }
        return rs;
    }

    /**
     * DELETE reads a JSON array of ids from the body and runs without taking the lock.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationWrite")
    @DeleteMapping("/profile")
    @ApiOperation("Delete profile.")
    public Result<Void> deleteProfiles(@ApiParam("Profile Ids.") @RequestBody List<String> ids) throws Exception {
        log.info("Delete profiles.");
        Result<Void> rs = profileService.deleteProfiles(ids);
        return rs;
    }

    /**
     * The single profile is selected by the id in the URL path.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationRead")
    @GetMapping("/profile/{id}")
    @ApiOperation("Query profile by profileId.")
    public Result<ProfileDTO> showProfile(@ApiParam("profileId .") @PathVariable("id") String id) throws Exception {
        log.info("Show profile by profileId.");
        Result<ProfileDTO> rs = profileService.showProfile(id);
        return rs;
    }

    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationRead")
    @PostMapping("/page/profiles")
    @ApiOperation("Query Page profile by site-network-group.")
    public Result<PageOutDto<ProfileDTO>> pageProfiles(@ApiParam("ProfileDTO Page param.") @RequestBody PagesInDto<ProfileDTO> profilePage) throws Exception {
        log.info("Query Page profile by site-network-group.");
        // The service returns a bare PageOutDto, so it is wrapped in a success Result here rather
        // than passed through.
        PageOutDto<ProfileDTO> rs = profileService.pageProfiles(profilePage);
        return Utils.success(rs);
    }

    /**
     * Builds a profile task from an AdvanceConfigInDTO rather than a ProfileDTO; it does not take
     * the lock.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationWrite")
    @PostMapping("/profile_task")
    @ApiOperation("Create Profile Task.")
    public Result<Void> createProfileTask(@ApiParam("Profile Task.") @RequestBody AdvanceConfigInDTO inDTO) throws Exception {
        log.info("Create Profile Task.");
        Result<Void> rs = profileService.createProfileTask(inDTO);
        return rs;
    }
    /**
     * Copy takes a ProfileDTO body and returns no payload.
     */
    @RequiresPermissions("Configuration_BatchConfiguration_AdvancedConfigurationWrite")
    @PostMapping("/copy/profile")
    @ApiOperation("Copy Profile to other network or group.")
    public Result<Void> copyProfile(@ApiParam("Profile Schedule Task.") @RequestBody ProfileDTO inDTO) throws  Exception{
        log.info("Copy Profile to other network or group");
        Result<Void> rs =  profileService.copyProfile(inDTO);
        return rs;
    }
}
