/*
 * Exposes an HTTP POST endpoint that accepts one multipart part named "file", passes it to the
 * upload service and answers with an empty success result. Any exception thrown by the service
 * leaves the handler before a result is built.
 */
package com.drarano.dview8.webapi.controller.file;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.file.UploadService;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_Upload_File", description = "upload file")
public class UploadController {
    private static final Logger LOG = LoggerFactory.getLogger(UploadController.class);

    @Autowired
    private UploadService uploadService;

    @PostMapping("/upload")
    public Result<Void> singleFileUpload(@RequestParam("file") MultipartFile file) {
        LOG.info("upload file start-- {}", file.getOriginalFilename());
        uploadService.uploadFile(file);
        LOG.info("upload file end-- {}");
        // The payload is null because the result type is Result<Void>; reaching this line means
        // the service returned normally.
        return Utils.success(null);
    }

}
