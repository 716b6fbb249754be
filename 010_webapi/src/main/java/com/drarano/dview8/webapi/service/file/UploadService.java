package com.drarano.dview8.webapi.service.file;

import org.springframework.web.multipart.MultipartFile;

/**
 * Stores one uploaded file and reports every failure by throwing.
 */
public interface UploadService {
    /**
     *System upload file
     * @param file file api
     */
    void uploadFile(MultipartFile file);
}
