/*
 * Serves the mail server settings endpoints under /dview8/api/basic, plus an endpoint that sends a
 * test mail. Each method is guarded by a Shiro permission: the queries need the Read permission
 * and everything that changes state or sends mail needs Write. The methods pass MailServer models
 * or ids straight to MailServerService and wrap the plain return value with Utils.success. In
 * contrast, the address controller passes the service's own Result through. The single-server,
 * list and delete endpoints are deprecated, while create, update, the id-less getMailServer and
 * the test endpoint are not.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.basic.MailServerDTO;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.MailServerInDto;
import com.drarano.dview8.webapi.service.system.MailServerService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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

/**
 * @Description: This controller mainly deals with mail server.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = {"System_Basic_MailServer"}, description = "Mail Server.")
public class MailServerController {

    // Shared by all endpoints, but written to only while LogPrint.urlRequest is true.
    private static final Logger log = LoggerFactory.getLogger(MailServerController.class);

    // Spring field injection; every endpoint delegates here, and exceptions from the service
    // propagate through the throws clause.
    @Autowired
    private MailServerService mailServerService;

    /**
     * @Description : This interface is used for creating a mail server.
     * @Input: MailServer
     * @Return: Result<MailServer>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsWrite")
    @PostMapping(path = "/basic/mail_server")
    @ApiOperation(value = "Create a mail server.")
    public Result<MailServer> createMailServer(
            @ApiParam(value = "Mail informations.") @RequestBody MailServer input) throws Exception {
        // The body is used directly as the model with no DTO conversion, and the server returned
        // by the service is what gets wrapped, not the input.
        MailServer rs = mailServerService.addMailServer(input);
        return Utils.success(rs);
    }

    /**
     * @Description : This interface is used for querying a mail server.
     * @Input: id
     * @Return: Result<MailServerDTO>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsRead")
    @GetMapping(path = "/basic/mail_server/{id}")
    @ApiOperation(value = "Query a mail server")
    @Deprecated
    public Result<MailServerDTO> showMailServer(@ApiParam(value = "Mail Id.") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server/{id} ,id={}", id);
        }
        // This lookup returns a MailServerDTO, while the list and the id-less query return
        // MailServer models, so the two response shapes differ.
        MailServerDTO rs = mailServerService.showMailServer(id);
        return Utils.success(rs);
    }

    /**
     * @Description : This interface is used for querying all mail servers.
     * @Input: null
     * @Return: Result<List<MailServer>>
     */
    @Deprecated
    @RequiresPermissions("System_BasicSettings_MailServerSettingsRead")
    @GetMapping(path = "/basic/mail_server")
    @ApiOperation(value = "Query all mail servers")
    public Result<List<MailServer>> listMailServers() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server ");
        }
        // Whatever the service returns, empty or not, is wrapped as success without any further
        // check.
        List<MailServer> rs = mailServerService.listMailServers();
        return Utils.success(rs);
    }
    /**
     * @Description 获取组织的邮箱
     * @return com.drarano.dview8.common.core.base.Result<com.drarano.dview8.common.model.basic.MailServer>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsRead")
    @GetMapping(path = "/basic/mailServer")
    @ApiOperation(value = "Query mail servers by org")
    public Result<MailServer> getMailServer() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server ");
        }
        // Takes no id or parameter, so the service alone decides which server is returned.
        MailServer rs = mailServerService.getMailServer();
        return Utils.success(rs);
    }

    /**
     * @Description : This interface is used for updating a mail server.
     * @Input: MailServer
     * @Return: Result<MailServer>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsWrite")
    @PutMapping(path = "/basic/mail_server")
    @ApiOperation(value = "Update mail server.")
    public Result<MailServer> updateMailServers(
            @ApiParam(value = "Mail informations.") @RequestBody MailServer input) throws Exception {
        // Logs the whole request body through its toString, once per call when the flag is on.
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server  ,param--{}", input);
        }

        // The service's returned server is the response value, so any fields the service fills in
        // are visible to the client.
        MailServer rs = mailServerService.updateMailServer(input);
        return Utils.success(rs);
    }

    /**
     * @Description : This interface is used for deleting a mail server.
     * @Input: id
     * @Return: Result<Void>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsWrite")
    @DeleteMapping("/basic/mail_server/{id}")
    @ApiOperation(value = "Delete mail server.")
    @Deprecated
    public Result<Void> removeMailServer(@ApiParam(value = "Mail informations.") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server/{id} !");
        }
        // A Void value can only be null, so the success response never carries a value; a failure
        // shows up only as an exception from the service.
        Void result = mailServerService.removeMailServer(id);
        return Utils.success(result);
    }

    /**
     * @Description : This interface is used for deleting mail servers in batches.
     * @Input: List
     * @Return: Result<Void>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsWrite")
    @DeleteMapping("/basic/mail_server")
    @ApiOperation(value = "Delete mail servers.")
    @Deprecated
    public Result<Void> removeMailServers(
            @ApiParam(value = "Mail informations.") @RequestBody List<String> mailServerIds) throws Exception {
        // The ids arrive as a JSON array body; for example ["a","b"] passes a list of two ids to
        // the service in one call.
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/mail_server !");
        }
        Void result = mailServerService.removeMailServers(mailServerIds);
        return Utils.success(result);
    }

    /**
     * @Description : This interface is used for testing the mail server.
     * @Input: MailServerInDto holding the address to send the test mail to
     * @Return: Result<Void>
     */
    @RequiresPermissions("System_BasicSettings_MailServerSettingsWrite")
    @PostMapping(path = "/basic/test_mail")
    @ApiOperation(value = "Test mail server")
    public Result<Void> testMailServer(@ApiParam(value = "Mail address.") @RequestBody MailServerInDto mailServerInDto)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/basic/test_mail ,param--{}", mailServerInDto);
        }
        // A null body becomes a null address passed to the service, which decides how to handle
        // it; the Void result is always null, as with deletion.
        Void rs = mailServerService.testMailServer(null != mailServerInDto ? mailServerInDto.getAddress() : null);
        return Utils.success(rs);
    }

}
