/*
 * Handles a single upload: the caller's access is checked, an empty part is rejected with a
 * localized message, and the content is written to a file named after the last component of the
 * client-supplied name. I/O failures during the write are turned into a service exception with its
 * own localized message.
 */
package com.drarano.dview8.webapi.service.file.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.file.UploadService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UploadServiceImpl extends AbstractAuthorityService implements UploadService {
    private static final Logger LOG = LoggerFactory.getLogger(UploadServiceImpl.class);

    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private MessageSource messageSource;

    @Override
    public void uploadFile(MultipartFile file) {
        // Runs before the file is examined, so the access rule applies even to empty uploads.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Read once so both error paths localize with the current request's locale.
        Locale locale = LocaleContextHolder.getLocale();
        if (file.isEmpty()) {
            LOG.error("please select a file inclto upload--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("file.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.empty", null);
        }
        LOG.debug("upload file start-- {}", file.getOriginalFilename());
        // keep only the last name component so the client cannot pick the target directory
        File dest = new File(new File(file.getOriginalFilename()).getName());
        try {
            file.transferTo(dest);
        } catch (IOException e) {
            e.printStackTrace();
            LOG.error("exception--{}", e.getMessage());
            String message = messageSource.getMessage("file.parse.error", null, locale);
            // The IOException is not attached to this exception; only its message is logged above.
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message);
        }
        LOG.debug("upload file end-- {}");
    }
}
