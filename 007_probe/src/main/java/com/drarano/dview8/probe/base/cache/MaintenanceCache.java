/*
 * Holds static, process-wide state for configuration backup, configuration restore and firmware
 * upgrade work on the probe. Each of the three operation caches maps a name to a fixed-size list
 * of string fields built by its add method, and callers later fetch or take the list back by the
 * same name. A separate index maps an MD5 checksum to the file names with that content. init fills
 * it from the TFTP directory, and updateMd5OfFileNames and removeMd5OfFileNamesByName move or drop
 * names in it. Most methods that change the maps are static synchronized and share the class lock;
 * clear and init are not.
 */
package com.drarano.dview8.probe.base.cache;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.model.protocol.TelnetCommandAndCon;
import com.drarano.dview8.probe.utils.ProbeConstant;
import com.drarano.dview8.probe.utils.TftpUtils;
import com.drarano.dview8.probe.utils.protocol.SshProvider;
import com.drarano.dview8.probe.utils.protocol.TelnetProvider;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceCache {
	
	private final static Logger log = LoggerFactory.getLogger(MaintenanceCache.class);
	
	public static final int BackupConfigCacheDataSize = 6;//备份配置缓存数据结构 fid,filename,filepath,tempfilePath,devicePort,deviceProtocol

	public static final int RestoreConfigCacheDataSize = 4;//恢复配置缓存数据结构 deviceProtocol,devicePort,filePath,fileName

	public static final int FirmwareCacheDataSize = 4;//固件升级缓存数据结构  deviceProtocol,devicePort,filePath,deviceId
	
	/*
     * 备份配置缓存
     * 备份配置文件名称-fileName=(fid,deviceProtocol,devicePort,filePath,fileName,tempFileName)
     */
	private static volatile Map<String, List<String>> backupConfigCacheMap = Maps.newConcurrentMap();
	/*
     * 恢复配置缓存:
     * 配置文件名称-fileName=(deviceProtocol,devicePort,filePath,fileName)
     */
	private static volatile Map<String, List<String>> restoreConfigCacheMap = Maps.newConcurrentMap();
    /*
     * 固件升级缓存:
     * 配置文件名称_升级设备ID-fileName_id=(deviceProtocol,devicePort,filePath,deviceId)
     */
	private static volatile Map<String, List<String>> firmwareUpgradeCacheMap = Maps.newConcurrentMap();
	
	/*
     * TFTP备份文件md5和文件名称列表key-value集合: md5=(filename...)
     */
	private static volatile Map<String, List<String>> md5OfFileNamesMap = Maps.newConcurrentMap();
	
	/*
     * 存储ControlNode对应的SshProvider的Map
     * Ssh的连接存储：sshHost@sshUserName
     */
	private static volatile Map<String, SshProvider> sshCache = Maps.newConcurrentMap();
	/*
     * 存储ControlNode对应的TelnetProvider的Map
     * Telnet的连接存储：TelnetHost@TelnetUserName
     */
	private static volatile Map<String, TelnetProvider> telnetCache = Maps.newConcurrentMap();
	
	/*
     * 存储ControlNode的TelnetConnectCache和TelnetCommandCache的Map
     * Telnet的连接存储：TelnetConnectHost@TelnetConnectUserName
     */
    private static volatile Map<String, TelnetCommandAndCon> telnetConnectCache = Maps.newConcurrentMap();
    
    
    /*
     * 存储ControlNode对应的Credit的Map
     * cc8.id存储
     */
    private static volatile Map<String, Credit> creditCache = Maps.newConcurrentMap();
    
    
    /*
     * 文件名称缓存
     * fileNameCache_uuid_realFileName
     */
    private static volatile Map<String, String> fileNameCache = Maps.newConcurrentMap();

    /**
     * Cache temporary files' real names which come from the tftp write client.
     * @param fileName fileName
     * @return  UUID
     */
    public synchronized static String cacheFileName(String fileName)
    {
        // A random UUID becomes the key, so two calls with the same real name get different keys
        // and both entries stay until removed.
        String uuid = UUID.randomUUID().toString();
        fileNameCache.put(uuid, fileName);
        return uuid;
    }

    /**
     * @param uuid key returned by cacheFileName
     * @return real file name
     */
    public synchronized static String getRealFileName(String uuid)
    {
        // Returns null for a key that was never cached or was already removed.
        return fileNameCache.get(uuid);
    }

    /**
     * @param uuid key returned by cacheFileName
     * @return removed real file name
     */
    public synchronized static String removeRealFileName(String uuid)
    {
        // Removes and returns the real name; a second call with the same key returns null.
        return fileNameCache.remove(uuid);
    }
	
    /*
     * 根据备份配置文件的名称从cache中获取备份配置的数据
     */
	public synchronized static List<String> getBackupCacheByFileName(String currentFileName){
		// Returns the stored list itself, so changes to it alter the cached entry.
		return backupConfigCacheMap.get(currentFileName);
	}
	
	/*
     * 根据备份配置文件的名称向cache中添加备份配置的数据
     */
	public synchronized static List<String> addBackupCacheByFileName(String currentFileName,String... values){
		// Fields are kept in argument order, up to BackupConfigCacheDataSize. For example, seven
		// values store the first six and log a warning for the seventh.
		List<String> params = new ArrayList<String>();
		for(String value:values){
		    if (BackupConfigCacheDataSize > params.size())
            {
                params.add(value);
            }
            else
            {
                log.warn("[BackupCacheData] List is full, discard the data:{}",value);
            }
		}
		
		// A short list, such as three values, is logged as an error but is still stored below.
		if (BackupConfigCacheDataSize != params.size())
		{
		    log.error("[BackupCacheData] The data is not valid: {}", Utils.obj2JsonStr(params));
		}
		
		// Replaces any list already under this name and returns the previous one, or null if the
		// name was new.
		return backupConfigCacheMap.put(currentFileName, params);
	}
	
    /*
     * 根据备份配置文件的名称从cache中去除备份配置的数据
     */
	public synchronized static List<String> removeBackupCacheByFileName(String currentFileName){
		return backupConfigCacheMap.remove(currentFileName);
	}
	
    /*
     * 根据备份配置文件的名称从cache中获取备份配置的数据,并清除掉
     */
	public synchronized static List<String> getAndRemoveBackupCacheByFileName(String currentFileName){
		// The single remove both returns the entry and drops it; later lookups by this name return
		// null.
		return backupConfigCacheMap.remove(currentFileName);
	}
	
	/*
     * 获取备份配置数据缓存的大小
     */
	public static int getBackupConfigCacheSize(){
		// Reads the entry count without taking the class lock.
		return backupConfigCacheMap.size();
	}
	
	/*
     * 根据恢复配置文件的名称向cache中添加恢复配置的数据
     */
	public synchronized static List<String> addRestoreConfigCacheByFileName(String currentFileName,String... values){
		List<String> params = new ArrayList<String>();
		for(String value:values){
		    // Same capping as the backup cache, using RestoreConfigCacheDataSize: a fifth value
		    // and any after it are dropped with a warning.
		    if (RestoreConfigCacheDataSize > params.size())
            {
                params.add(value);
            }
            else
            {
                log.warn("[RestoreCacheData] List is full, discard the data:{}",value);
            }
		}
		
		if (RestoreConfigCacheDataSize != params.size())
        {
            log.error("[RestoreCacheData] The data is not valid: {}", Utils.obj2JsonStr(params));
            
        }
		
		// Overwrites an earlier entry for the same file name and returns that earlier entry, or
		// null.
		return restoreConfigCacheMap.put(currentFileName, params);
	}
	
	/*
     * 根据恢复配置文件的名称从cache中获取恢复配置的数据
     */
	public synchronized static List<String> getRestoreConfigCacheByFileName(String currentFileName){
		return restoreConfigCacheMap.get(currentFileName);
	}
	
	
	/*
     *根据恢复配置文件的名称从cache中去除恢复配置的数据
     */
	public synchronized static List<String> removeRestoreConfigCacheByFileName(String currentFileName){
		return restoreConfigCacheMap.remove(currentFileName);
	}
	
	/*
     * 根据恢复配置文件的名称从cache中获取恢复配置的数据,并清除掉
     */
	public synchronized static List<String> getAndRemoveRestoreConfigCacheByFileName(String currentFileName){
		return restoreConfigCacheMap.remove(currentFileName);
	}
	
	
	/*
     *获取恢复配置数据缓存的大小
     */
	public static int getRestoreConfigCahceSzie(){
		return restoreConfigCacheMap.size();
	}
	
	
	
	/*
     * 添加备份文件名称到 Map#{md5OfFileNamesMap},即使对应的 md5已经存在
     */
	public synchronized static List<String> addMd5OfFileNames(String md5,String filename){
		// Builds on the existing list for this checksum. When that list is empty by Utils.isEmpty,
		// a new list is started instead.
		List<String> md5Files = md5OfFileNamesMap.get(md5);
		if (Utils.isEmpty(md5Files))
		{
		    md5Files = Lists.newArrayList();
		}
		
		// A name already listed under this checksum is not added twice; the current list comes
		// back unchanged.
		if (md5Files.contains(filename))
		{
		    return md5Files;
		}
		
		// An existing list is changed in place, so the put below returns that same list; for a
		// checksum not yet in the map, put returns null. Example: with {A:[f1]}, adding (A, f2)
		// gives {A:[f1,f2]} and returns that list.
		md5Files.add(filename);
		
		return md5OfFileNamesMap.put(md5, md5Files);
	}
	
	/*
     * 根据md5从Map#{md5OfFileNamesMap}得到文件名称列表
     */
	public synchronized static List<String> getMd5OfFileNames(String md5){
		// Returns the live list held in the map.
		return md5OfFileNamesMap.get(md5);
	}
	
	
	/*
     * 根据md5从Map#{md5OfFileNamesMap}中移除文件名称列表
     */
	public synchronized static List<String> removeMd5OfFileNames(String md5)
	{
		// Drops every name under this checksum at once.
		return md5OfFileNamesMap.remove(md5);
	}
	
	/*
     * 获取文件md5值缓存的大小
     */
	public static int getMD5OfFileNamesCacheSize(){
		return md5OfFileNamesMap.size();
	}
	
	
	
	
	/*
     * 根据固件升级文件的名称向cache中添加固件升级的数据
     */
	public synchronized static List<String> addFirmwareUpgardeCacheByFileName(String currentFileName,String... values){
		List<String> params = new ArrayList<String>();
		for(String value:values){
		    // Keeps at most FirmwareCacheDataSize values. More values are dropped with a warning;
		    // fewer are logged as an error below and still stored.
		    if (FirmwareCacheDataSize > params.size())
            {
                params.add(value);
            }
            else
            {
                log.warn("[FirmwareCacheData] List is full, discard the data:{}",value);
            }
		}
		
		if (FirmwareCacheDataSize != params.size())
        {
            log.error("[FirmwareCacheData] The data is not valid: {}", Utils.obj2JsonStr(params));
            
        }
		
		// The key is whatever name the caller passes; any entry already under it is replaced and
		// returned.
		return firmwareUpgradeCacheMap.put(currentFileName, params);
	}
	
	/*
     * 根据固件升级文件的名称从cache中获取固件升级的数据
     */
	public synchronized static List<String> getFirmwareUpgardeCacheByFileName(String currentFileName){
		return firmwareUpgradeCacheMap.get(currentFileName);
	}
	
	
	/*
     *根据固件升级文件的名称从cache中去除固件升级的数据
     */
	public synchronized static List<String> removeFirmwareUpgardeCacheByFileName(String currentFileName){
		return firmwareUpgradeCacheMap.remove(currentFileName);
	}
	
	/*
     * 根据固件升级文件的名称从cache中获取固件升级的数据,并清除掉
     */
	public synchronized static List<String> getAndRemoveFirmwareUpgardeCacheByFileName(String currentFileName){
		// Takes the entry out in one step, so a later get by this name returns null.
		return firmwareUpgradeCacheMap.remove(currentFileName);
	}
	
	
	/*
     *获取固件升级数据缓存的大小
     */
	public static int getFirmwareCacheDataSize(){
		// Returns the number of firmware entries, not the per-entry field count held in the
		// FirmwareCacheDataSize constant.
		return firmwareUpgradeCacheMap.size();
	}
	
	
	
	
	
	/**
	 * 初始化一次，填充MD5和文件名：从TFTP备份目录扫描获取文件
	 */
	public static void init(){
	    
	    // Scans the TFTP directory and indexes each entry by its MD5. Nothing happens when the
	    // path is missing or is not a directory.
	    File directoryFile = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY);
	    if(directoryFile.exists())
	    {
    	    //如果是文件夹路径
    	    if(directoryFile.isDirectory()){
    	        // Every entry from listFiles is hashed and added through the synchronized
    	        // addMd5OfFileNames, so init itself takes no lock.
    	        File[] files = directoryFile.listFiles();
    	        for(File file:files){
            	    
            	    String md5 = null;
                    try
                    {
                        md5 = TftpUtils.Md5Util.getFileMD5String(file);
                    }
                    catch (IOException e)
                    {
                        log.error("init tftp file md5 and fileName cache failed, errorMsg:",e);
                        // A hashing failure logs the error and ends the scan, so files after it
                        // are left out of the index.
                        break;
                    }
            	    
            	 // md5 和 文件关系键值对存入MD5OfFileNamesCache#md5OfFileNamesCacheMap中
                    addMd5OfFileNames(md5, file.getName());
            	    
            	}
    	    }
	    }
	    
	}
	
	/**
     * 当文件内容发生变化后，替换文件名 重新计算MD5并替换缓存
     * <p>
     * 
     * @param receiveMd5 根据新的文件内容重新计算出来的MD5
     * @param fileWriteName 新的md5对应的文件名
     */
	public synchronized static void updateMd5OfFileNames(String receiveMd5,String fileWriteName){
	    
	    // Moves a name to a new checksum, e.g. {A:[f1,f2]} with (B, f1) becomes {A:[f2], B:[f1]}.
	    // Synchronized, so the scan, removal and final add run under the class lock.
	    Set<String> keys = md5OfFileNamesMap.keySet();
       
        /*
         * fileName 不能对应多个MD5 
         */
        for(String md5ForModify:keys){
            // Looks for the checksum whose list currently holds this name.
            List<String> value = md5OfFileNamesMap.get(md5ForModify);
            if(value.contains(fileWriteName)){
                //fileName和md5文件的关系已经改变，删除旧数据
                value.remove(fileWriteName);
                // A checksum left with no names is dropped rather than kept with an empty list.
                if(Utils.isEmpty(value)){
                	md5OfFileNamesMap.remove(md5ForModify);
                }else{
                	// The list was already changed in place, so this put only rewrites the same
                	// entry.
                	md5OfFileNamesMap.put(md5ForModify, value);
                }
                // Stops at the first match, so only one old checksum is cleaned before the name is
                // added under the new one.
                break;
            }
        }
        
        // md5 和 文件关系键值对存入MD5OfFileNamesCache#md5OfFileNamesCacheMap中
        addMd5OfFileNames(receiveMd5, fileWriteName);
	}
	
	
	/*
     * 存储备份文件名称缓存 md5和文件对应时，故修改key是所有value中移除item
     */
	public synchronized static void removeMd5OfFileNamesByName(String fileName)
    {
	    // Runs the same scan as updateMd5OfFileNames, but does not add the name back under any
	    // checksum.
	    Set<String> keys = md5OfFileNamesMap.keySet();
        /*
         * fileName 删除对应多个MD5其中之一文件名称 
         */
        for(String fileNameMd5:keys){
            List<String> value = md5OfFileNamesMap.get(fileNameMd5);
            if(value.contains(fileName)){
                //fileName和md5文件的关系已经改变，删除旧数据
                value.remove(fileName);
                if(Utils.isEmpty(value)){
                	md5OfFileNamesMap.remove(fileNameMd5);
                }else{
                	md5OfFileNamesMap.put(fileNameMd5, value);
                }
                // Only the first checksum found listing the name is changed.
                break;
            }
        }
     
    }

    /**
     * 清空缓存
     */
    public static void clear() {
        // Empties all nine maps of the class, including the SSH, Telnet and credential caches. It
        // runs without the class lock, so a synchronized add running at the same time may land
        // either before or after the clear.
        backupConfigCacheMap.clear();
        restoreConfigCacheMap.clear();
        firmwareUpgradeCacheMap.clear();
        md5OfFileNamesMap.clear();
        sshCache.clear();
        telnetCache.clear();
        telnetConnectCache.clear();
        creditCache.clear();
        fileNameCache.clear();
    }
	
	
}
