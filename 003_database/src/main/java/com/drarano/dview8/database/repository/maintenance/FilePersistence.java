/*
 * Declares file storage operations: storing a stream with its extension for a user, finding stored
 * files by name or id, and deleting them one at a time or as a batch.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.FsFiles;

import java.io.InputStream;
import java.util.List;

public interface FilePersistence {
	public String insertFile(String userId, InputStream inputStream, String extension);

	public FsFiles queryFileByName(String fileName);

	public FsFiles queryFileById(String fileId);

	public void deleteFile(String fileId);

	public void deleteFiles(List<String> fileIds);

}
