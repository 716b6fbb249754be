/*
 * Manages MIB modules: it stores uploaded MIB files, compiles batches of them in a separate Java
 * process, and saves the resulting modules and nodes through the two persistence repositories.
 * compileMib adds the stored dependency files to the requested paths and hands the list to
 * compileMibByCmd. That method parses the JSON the child process prints and fills the two static
 * result maps. compileMib then turns those maps into saved records, but only for the paths the
 * caller asked for. uploadMib and compileMibByCmd share one lock object, and loadBaseMib seeds the
 * storage folder from bundled resources at startup and compiles any it has not stored yet. The
 * rest of the class holds query, paging, tree-search and delete helpers.
 */
package com.drarano.dview8.webapi.service.mib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.mib.MibInfo;
import com.drarano.dview8.common.model.mib.MibModule;
import com.drarano.dview8.common.model.mib.MibNode;
import com.drarano.dview8.common.model.mib.MibUploadInfo;
import com.drarano.dview8.common.utils.ScriptUtils;
import com.drarano.dview8.common.utils.ServerUtil;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.mibbrowser.MibModulePersistence;
import com.drarano.dview8.database.repository.mibbrowser.MibNodePersistence;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.LoadMIbIn;
import com.drarano.dview8.webapi.dto.output.maintenance.MibLoadOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.MibLoadOutDtos;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inherits getUserId from AbstractAuthorityService; every visitor-mode check below passes that id
 * together with the configured access mode.
 */
@Service
public class MibCompileService extends AbstractAuthorityService {

	private static final Logger log = LoggerFactory.getLogger(MibCompileService.class);
	/**
	 * Guards both the temp upload folder and the compile run, which extracts the jar and replaces
	 * the static result maps, so an upload and a compile never interleave.
	 */
	private final Object $lock = new Object[0];// 锁上当前对象,防止缓冲同时写入

	/**
	 * Failed file path mapped to the compiler's error text; compileMibByCmd replaces the whole map
	 * and compileMib reads it right after.
	 */
	private static Map<String, String> loadFaiedMessageDetails = new HashMap<>();
	/**
	 * Compiled file path mapped to the JSON objects the compiler produced for it, each holding a
	 * module and its node list.
	 */
	private static Map<String, List<JSONObject>> loadSuccessMibMap = new HashMap<>();

	@Autowired
	private MibNodePersistence mibNodePersistence;

	@Autowired
	private MibModulePersistence mibModulePersistence;

	@Autowired
	private SystemInfoConfig systemInfoConfig;

	@Autowired
	private MessageSource messageSource;

	/**
	 * Runs the external compiler command through ScriptUtils.callScript.
	 */
	@Resource(name = "report_latest_query")
	private ThreadPoolTaskExecutor scriptThPoolTaskExecutor;

	/**
	 * Passing isBaseMib true skips the visitor-mode check; loadBaseMib does this for the startup
	 * seed.
	 */
	public Result<MibLoadOutDtos> compileMib(List<String> paths, boolean isBaseMib){

		// 仅访问者模式禁止加载MIB
		if(!isBaseMib) {
			Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		}
		
		Locale locale = LocaleContextHolder.getLocale();//中英文
		
		// Accepts 1 to 200 paths; an empty or larger list is rejected with a localized message.
		if (Utils.isEmpty(paths) || paths.size() > 200) {
			log.error("compileMib param  error: -{}", paths);
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}

		MibLoadOutDtos outDtos = new MibLoadOutDtos();
		List<MibLoadOutDto> mibLoadOutDtoList = new ArrayList<>();

		// 清空之前的数据
		loadFaiedMessageDetails.clear();
		loadSuccessMibMap.clear();

		// 补充编译前需要编译的依赖MIB,便于查找依赖关系
		List<String> mibsDependencies = getMibsDependencies(paths);

		// Dependencies go first and each requested path appears once, at the end. Example: paths
		// [A,B] and dependencies [X,A] give [X] after removeAll, then [X,A,B].
		mibsDependencies.removeAll(paths);
		mibsDependencies.addAll(paths);

		// 调用cmd方式
		/** 编译失败的MIB */
		List<String> loadFailedList = compileMibByCmd(mibsDependencies);

		for (String failedPath : loadFailedList) {
			
			// Dependency files are compiled only so imports resolve; no records are written for
			// them.
			if (!paths.contains(failedPath)) {// 不属于本次上传mib，不做处理
				continue;
			}
			// An empty name means the file has no readable DEFINITIONS...BEGIN header, and such a
			// file gets no record and no output entry.
			String name = readMIbName(failedPath);
			if (name.isEmpty()) {
				continue;
			}

			MibLoadOutDto outDto = new MibLoadOutDto();

			MibModule mibModule = mibModulePersistence.findMibModule(name);

			if (mibModule == null) {// 不存在
				mibModule = new MibModule();
				mibModule.setModuleName(name);
				mibModule.setDependencies(mibsDependencies(failedPath));
				mibModule.setSrc(failedPath);
				mibModule.setFileName(getMibFileName(failedPath));
				mibModule.setParseSuccess(false);
			} else {// 存在
				mibModulePersistence.deleteMibModule(name);
				mibNodePersistence.removeMibNodesByModule(name);
			}

			mibModule.setParseSuccess(false);
			mibModule.setUploadTime(new Date().getTime());

			// When the compiler gave no detail, a generic message is stored; otherwise the file's
			// full path and any mibs folder prefix are removed from the text.
			if (Utils.isEmpty(loadFaiedMessageDetails.get(failedPath))) {
				mibModule.setErrDetail("Missing dependency MIB");
			} else {// 显示错误信息
				// 删除截取全路径 srcPath
				mibModule.setErrDetail(loadFaiedMessageDetails.get(failedPath).replace(failedPath, "")
						.replace("mibs\\", "").replace("mibs/", ""));
			}

			mibModulePersistence.insertMibModule(mibModule);

			outDto.setMibModule(mibModule);

			mibLoadOutDtoList.add(outDto);
		}

		// 成功的MIB
		for (Map.Entry<String, List<JSONObject>> entry : loadSuccessMibMap.entrySet()) {
			String path = entry.getKey();
			if (!paths.contains(path)) {// 不属于本次上传mib，不做处理
				continue;
			}

			// The file compiled but produced no objects, so it is stored as successful with a node
			// count of zero.
			if (entry.getValue().isEmpty()) {// 无新的节点

				// 不带数据节点即success的mib
				MibLoadOutDto outDto = new MibLoadOutDto();

				String nameString = readMIbName(path);
				if (nameString.isEmpty()) {
					continue;
				}
				MibModule mibModule = mibModulePersistence.findMibModule(nameString);

				if (mibModule == null) {// 不存在
					mibModule = new MibModule();
					mibModule.setModuleName(nameString);
					mibModule.setDependencies(mibsDependencies(path));
					mibModule.setSrc(path);
					mibModule.setFileName(getMibFileName(path));
				} else {
					mibModulePersistence.deleteMibModule(nameString);
					mibNodePersistence.removeMibNodesByModule(nameString);
				}

				mibModule.setNodeCount(0);// 清除之前的节点 table表
				mibModule.setUploadTime(new Date().getTime());
				mibModule.setParseSuccess(true);
				mibModule.setErrDetail("");

				mibModulePersistence.insertMibModule(mibModule);

				outDto.setMibModule(mibModule);

				mibLoadOutDtoList.add(outDto);
				continue;
			}

			// One file can yield several objects, and each one adds its own output entry.
			for (JSONObject object : entry.getValue()) {

				MibInfo mib = (MibInfo) JSONObject.toJavaObject(object, MibInfo.class);

				MibLoadOutDto outDto = new MibLoadOutDto();

				// When the module part is missing, the name comes from the file header so the
				// failure row below still has a module name.
				MibModule mibModule = mib == null ? null : mib.getMibModule();
				if (mibModule == null) {
					mibModule = new MibModule();
					mibModule.setModuleName(readMIbName(path));
				}
				mibModule.setDependencies(mibsDependencies(path));
				mibModule.setUploadTime(new Date().getTime());
				mibModule.setSrc(path);
				mibModule.setFileName(getMibFileName(path));

				// An object missing either its module or its node list is saved as a failed module
				// with no nodes.
				if (mib == null || mib.getMibModule() == null || mib.getMibNode() == null) {
					mibModule.setParseSuccess(false);
					mibModule.setErrDetail("MIB information error");
					mibModulePersistence.insertMibModule(mibModule);
				} else {
					mibModule.setParseSuccess(true);
					mibModule.setErrDetail("");

					List<MibNode> list = mib.getMibNode();

					String moduleName = mibModule.getModuleName();
					// An empty module name skips this object entirely: nothing is saved and no
					// output entry is added.
					if (moduleName.isEmpty()) {
						continue;
					}

					// 查找 模块名为moduleName 模块
					MibModule find = mibModulePersistence.findMibModule(moduleName);
					// 有同名模块
					if (find != null) {

						// This merges into the module already stored: removeAll drops stored nodes
						// equal to new ones under MibNode equality, then addAll appends the new
						// list. Example: 10 stored nodes and 4 new ones, 3 of them equal, give 7,
						// then 11, so newNodesCount is 1.
						List<MibNode> findNodes = mibNodePersistence.queryMibNodesByModuleName(find.getModuleName());// 查找关联的mib
						int oldCount = findNodes.size();

						findNodes.removeAll(list);// 移除新mib
						findNodes.addAll(list);// 添加新mib

						outDto.setNewNodesCount(findNodes.size() - oldCount);
						mibModule.setNodeCount(findNodes.size());

						// Dependencies, source and file name come from the stored row, not from
						// the path just compiled, so the record keeps pointing at the file it was
						// first stored with.
						mibModule.setDependencies(find.getDependencies());
						mibModule.setSrc(find.getSrc());
						mibModule.setFileName(getMibFileName(find.getSrc()));
						mibModule.setUploadTime(new Date().getTime());

						// The old row and its nodes are deleted before the merged set and the
						// module are inserted again.
						mibModulePersistence.deleteMibModule(moduleName);
						mibNodePersistence.removeMibNodesByModule(moduleName);

						mibNodePersistence.batchInsertMibNode(findNodes);

						mibModulePersistence.insertMibModule(mibModule);

					} else {// 本没有同名模块的节点 可以直接添加
						// With no stored module of that name, every node counts as new.
						outDto.setNewNodesCount(list.size());

						mibNodePersistence.batchInsertMibNode(list);

						mibModulePersistence.insertMibModule(mibModule);
					}
				}
				outDto.setMibModule(mibModule);

				mibLoadOutDtoList.add(outDto);

			}
		}

		outDtos.setMibLoadOutDtos(mibLoadOutDtoList);

		return Utils.success(outDtos);
	}

	public List<MibNode> queryMibNodes(MibNode inDto) {
		return mibNodePersistence.queryMibNodes(inDto);
	}

	/**
	 * The total comes from a separate count with the same entity filter, so it covers all pages,
	 * not only this one.
	 */
	public PageOutDto<MibModule> listModulesByPage(PagesInDto<MibModule> input) {
		PageOutDto<MibModule> page = new PageOutDto<>();
		List<MibModule> list = mibModulePersistence.queryMibModules(input.getPageNo(), input.getPageSize(),
				input.getSorts(), input.getEntity());
		page.setList(list);
		page.setTotal(mibModulePersistence.countMibModules(input.getEntity()));
		return page;
	}

	/**
	 * Each module's row, its nodes and its stored source file are deleted. The row is fetched
	 * first because its src path is needed after the delete; unknown names still issue the deletes
	 * and skip the file step.
	 */
	public void removeModule(List<String> moduleNames) {

		// 仅访问者模式禁止删除MIB
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		for (String moduleName : moduleNames) {
			MibModule mibModule = mibModulePersistence.findMibModule(moduleName);
			mibModulePersistence.deleteMibModule(moduleName);
			mibNodePersistence.removeMibNodesByModule(moduleName);

			if (mibModule != null && !Utils.isEmpty(mibModule.getSrc())) {
				File file = new File(mibModule.getSrc());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	public MibModule findMibModule(String moduleName) {
		return mibModulePersistence.findMibModule(moduleName);
	}

	/**
	 * Writes nodes only after the visitor-mode check.
	 */
	public void batchInsertMibNode(List<MibNode> list) {

		// 仅访问者模式禁止加载MIB
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		mibNodePersistence.batchInsertMibNode(list);
	}

	/**
	 * uploadMib also goes through this method, so uploads get this visitor-mode check as well.
	 */
	public void insertMibModule(MibModule mibModule) {

		// 仅访问者模式禁止加载MIB
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		mibModulePersistence.insertMibModule(mibModule);
	}

	public List<MibNode> searchMibTree(String searchValue) {
		List<MibNode> list = this.mibNodePersistence.queryMibNodes(searchValue);

		if (list != null && list.size() > 0) {
			List<String> oidList = new ArrayList<String>();
			List<String> queryOidList = new ArrayList<String>();
			List<String> queryChildOidList = new ArrayList<String>();

			List<MibNode> result = new ArrayList<MibNode>();
			Boolean success = false;

			for (int count = 0; count < list.size(); count++) {
				MibNode node = list.get(count);

				String tempOid = "";
				String[] arr = node.getOid().split("\\.");
				if (arr.length >= 2) {
					tempOid = arr[0] + "." + arr[1];

					// Each two-arc root is looked up once across all hits, and oidList keeps any
					// node from being added twice.
					if (queryOidList.indexOf(tempOid) == -1) {
						queryOidList.add(tempOid);

						List<MibNode> temp = this.mibNodePersistence.queryMibNodes(tempOid);

						if (temp != null && temp.size() > 0) {
							if (oidList.indexOf(temp.get(0).getOid()) == -1) {
								result.add(temp.get(0));
								oidList.add(temp.get(0).getOid());
							}
						} else {
							continue;
						}
					}

					for (int i = 2; i < arr.length; i++) {
						// A prefix whose children were already added is not queried again; it is
						// only extended by the next arc.
						if (queryChildOidList.indexOf(tempOid) == -1) {
							queryChildOidList.add(tempOid);

							MibNode queryNode = new MibNode();
							queryNode.setOid(tempOid);
							List<MibNode> children = this.mibNodePersistence.queryMibNodes(queryNode);

							if (children != null && children.size() > 0) {
								if (arr.length > i) {
									String primaryOid = tempOid + "." + arr[i];
									Boolean hasPrimary = false;

									for (MibNode childNode : children) {
										if (childNode.getOid().equalsIgnoreCase(primaryOid)) {
											hasPrimary = true;
											break;
										}
									}

									if (!hasPrimary) {
										// A hit whose next arc is missing among its prefix's
										// children makes the whole search return null.
										return null;
									}
								}

								for (MibNode childNode : children) {
									if (oidList.indexOf(childNode.getOid()) == -1) {
										result.add(childNode);
										oidList.add(childNode.getOid());
									}
								}
								tempOid = tempOid + "." + arr[i];
							} else {
								// A prefix with no children stops this hit's walk; its remaining
								// arcs are skipped.
								break;
							}
						} else {
							tempOid = tempOid + "." + arr[i];
						}
					}

					// One hit whose own OID reached the result is enough to return the result.
					if (oidList.indexOf(node.getOid()) != -1) {
						success = true;
					}
				}
			}

			if (!success) {
				return null;
			} else {
				return result;
			}

		} else {
			return null;
		}
	}

	/**
	 * 获取包含trap定义的MIB模块
	 */
	public List<MibModule> listMibModulesHasTrap() {
		// Collects each module name once, in order of first appearance, from nodes of type
		// NOTIFICATION-TYPE.
		List<String> moduleNames = new ArrayList<>();

		List<MibNode> list = mibNodePersistence.queryMibNodesByType("NOTIFICATION-TYPE");

		if (list != null) {
			for (MibNode mibNode : list) {
				if (moduleNames.indexOf(mibNode.getModuleName()) > -1) {
					continue;
				}
				moduleNames.add(mibNode.getModuleName());
			}
		}

		return mibModulePersistence.queryMibModules(moduleNames);
	}


	/**
	 * 读取mib中名字
	 */
	private String readMIbName(String path) {
		// Reads the file as GBK and returns the first word of the first line holding DEFINITIONS
		// with BEGIN after it. Returns "" when no such line exists or reading fails. Example:
		// "IF-MIB DEFINITIONS ::= BEGIN" gives "IF-MIB".
		File file = new File(path);

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
			String line = null;
			String upString = "";
			while ((line = br.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				if (line.indexOf("DEFINITIONS") >= 0 && line.indexOf("BEGIN") > 0) {
					// Handles a name written on the line before: the stripped header is empty, so
					// the previous non-blank line is prepended. "FOO-MIB" then "DEFINITIONS ::=
					// BEGIN" gives "FOO-MIB". On the first line upString is "", which indexOf
					// always finds, so nothing is prepended.
					if (line.indexOf(upString) < 0) {
						if (line.replace("DEFINITIONS", "").replace("BEGIN", "").replace("::", "").replace("=", "")
								.trim().isEmpty()) {
							line = upString + line;
						}
					}

					line = line.replace("DEFINITIONS", "").replace("BEGIN", "").replace("::", "").replace("=", "")
							.trim();
					if (line.indexOf(" ") > 0) {
						// Keeps text up to the first whitespace, dropping trailing content such as
						// comments.
						line = line.replaceFirst("\\s.*", "");
					}
					return line;
				}

				upString = line;
			}
			return "";
		} catch (Exception e) {
			log.error("readMIbName Exception --{}" + Utils.getErrorMsg(e));
			return "";
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				log.error("readMIbName Exception --{}" + Utils.getErrorMsg(e));
			}

		}
	}

	/**
	 * mib函数依赖
	 *
	 * @param path mib
	 */
	private List<String> mibsDependencies(String path) {
		// From the first line containing IMPORTS to the end of the file, each line with FROM adds
		// the first name after it. A name seen again is moved to the end. Example: "IfIndex FROM
		// IF-MIB" adds "IF-MIB". Returns null for a null path or any read error.
		if (path == null) {
			return null;
		}

		List<String> mibs = new ArrayList<>();
		RandomAccessFile raf = null;
		boolean isImports = false;

		Pattern pattern = null;
		Matcher matcher = null;

		try {
			File file = new File(path);
			raf = new RandomAccessFile(file, "r");
			long lastPoint = raf.getFilePointer();// 文件记录指针的当前位置
			String line;
			while ((line = raf.readLine()) != null) {
				// RandomAccessFile.readLine maps each byte to one char, so encoding as ISO-8859-1
				// restores the raw bytes, which are then decoded with the platform charset.
				line = new String(line.getBytes("ISO-8859-1"));

				if (line.contains("IMPORTS")) {
					isImports = true;
				}
				if (isImports) {// 在imports后的所有数据
					if (line.contains("FROM")) {
						String mibNamePattern = "FROM\\s+([a-zA-Z0-9\\-]+)";
						pattern = Pattern.compile(mibNamePattern, Pattern.MULTILINE);
						matcher = pattern.matcher(line);

						if (matcher.find() && matcher.group(1) != null) {
							mibs.remove(matcher.group(1).trim());// 为了符合依赖顺序 先删除再添加
							mibs.add(matcher.group(1).trim());
						}

					}
				}
				lastPoint = raf.getFilePointer();

			}
			raf.close();

			return mibs;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works one level deep, not transitively. For each requested path with a stored row, each
	 * dependency name is resolved to that module's stored src; names without a row or src are
	 * skipped. Remove-then-add leaves each src once, at its last position.
	 */
	private List<String> getMibsDependencies(List<String> paths) {
		List<String> dependenciesMibs = new ArrayList<>();

		for (String path : paths) {
			// 需要从数据库读取依赖的 mibs的path
			MibModule mibModule = mibModulePersistence.findMibModuleBySrc(path);

			if (mibModule != null) {// 读取到依赖的mib
				List<String> mibsDependencies = mibModule.getDependencies();

				if (!Utils.isEmpty(mibsDependencies)) {
					for (String dependencyName : mibsDependencies) {
						MibModule dependencyModule = mibModulePersistence.findMibModule(dependencyName);
						if (dependencyModule == null || Utils.isEmpty(dependencyModule.getSrc())) {
							continue;
						}

						// 为了符合依赖顺序 先删除再添加
						dependenciesMibs.remove(dependencyModule.getSrc());
						dependenciesMibs.add(dependencyModule.getSrc());
					}
				}
			}
		}
		return dependenciesMibs;
	}

	public PageOutDto<MibModule> listLoadMibs(PagesInDto<LoadMIbIn> inDto) {
		LoadMIbIn serachsString = inDto.getEntity();

		// Missing paging values default to page 1 with 10 rows; the entity must be present, since
		// its name and parse flag are read directly.
		Integer pageNo = 1;
		Integer pageSize = 10;
		if (inDto.getPageNo() != null) {
			pageNo = inDto.getPageNo();
		}
		if (inDto.getPageSize() != null) {
			pageSize = inDto.getPageSize();
		}

		List<MibModule> loadMibOuts = mibModulePersistence.findMibModuleBy(serachsString.getName(),
				serachsString.isParseSuccess(), pageNo, pageSize, inDto.getSorts());

		long count = mibModulePersistence.countMibModulesby(serachsString.getName(), serachsString.isParseSuccess());

		PageOutDto<MibModule> rs = new PageOutDto<>();
		rs.setList(loadMibOuts);
		rs.setTotal(count);

		return rs;

	}

	/**
	 * Runs under the shared lock. The upload is saved to the temp folder and its header name is
	 * read. An unreadable name or one already stored deletes the file and fails. Otherwise the
	 * file is copied to the storage folder and recorded as not yet parsed, with the dependencies
	 * read from its imports.
	 */
	public Result<MibUploadInfo> uploadMib(MultipartFile file) throws Exception {

		synchronized ($lock) {

			// 仅访问者模式禁止上传MIB
			Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
			
			File mibFile = new File(getMibTempPath());
			if (!mibFile.exists()) {
				mibFile.mkdirs();
			}

			MibUploadInfo mibUploadInfo = new MibUploadInfo();

			// FilenameUtils.getName keeps only the last path segment of the client-supplied name,
			// so the file lands directly in the temp folder.
			String path = getMibTempPath() + FilenameUtils.getName(file.getOriginalFilename());// 获取上传文件名

			File newFile = new File(path);

			if (!newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}

			try {
				file.transferTo(newFile);
			} catch (IOException e) {
				mibUploadInfo.setUpload(false);
				mibUploadInfo.setMessage("MIB Upload Failed");
				newFile.delete();
				log.error("uploadMib IOException,{}", Utils.getErrorMsg(e));
				return Utils.failed(mibUploadInfo);
			}
			String name = readMIbName(path);

			if (Utils.isEmpty(name)) {// mib分析失败
				mibUploadInfo.setUpload(false);
				mibUploadInfo.setMessage("MIB analysis Failed");
				newFile.delete();
				return Utils.failed(mibUploadInfo);
			}

			MibModule module = findMibModule(name);

			if (module != null) {
				// 名字已经存在 不处理
				mibUploadInfo.setUpload(false);
				mibUploadInfo.setMessage(name + " already exists");
				newFile.delete();
				return Utils.failed(mibUploadInfo);
			}

			// A "%" plus a UUID makes each stored copy unique; getMibFileName cuts at that "%" to
			// get back the uploaded name.
			File mibPath = new File(getMIBPath() + newFile.getName() + "%" + Utils.getUUID());

			FileUtils.copyFile(newFile, mibPath);
			// The whole temp folder is removed, and the next upload recreates it.
			FileUtils.deleteDirectory(mibFile);

			MibModule mibModule = new MibModule();
			mibModule.setSrc(mibPath.getAbsolutePath());
			mibModule.setFileName(newFile.getName());
			mibModule.setDependencies(mibsDependencies(mibPath.getAbsolutePath()));
			mibModule.setModuleName(name);
			mibModule.setUploadTime(new Date().getTime());
			mibModule.setParseSuccess(false);

			insertMibModule(mibModule);

			mibUploadInfo.setUpload(true);
			mibUploadInfo.setMessage("MIB Upload Success");

			return Utils.success(mibUploadInfo);
		}

	}

	/**
	 * 获取MIB临时文件路径
	 */
	private String getMibTempPath() {

		// An empty File resolves against the working directory, so the temp folder is "<working
		// dir>/Temp/".
		File baseDir = new File("");
		String filePath = null;
		filePath = baseDir.getAbsolutePath();

		String mibPath = filePath + "/Temp/";

		return mibPath;
	}

	/**
	 * 获取mib有义文件名字
	 */
	private String getMibFileName(String path) {
		// The name part is used only when the file exists; the text is then cut at a "%" found
		// after index 0. Example: ".../IF-MIB.mib%<uuid>" gives "IF-MIB.mib". Null or empty input
		// is returned unchanged.
		if (!Utils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				path = file.getName();
			}
			if (path.indexOf("%") > 0) {
				path = path.substring(0, path.indexOf("%"));
			}
		}

		return path;
	}

	/**
	 * Returns the failed paths from the compiler output. It returns an empty list, without
	 * touching the static maps, when the input is empty, java is missing, the output has no JSON,
	 * or any step throws.
	 */
	private List<String> compileMibByCmd(List<String> paths) {

		synchronized ($lock) {
			InputStream in = null;
			FileOutputStream out = null;
			List<String> loadFailedList = new ArrayList<>();

			if (Utils.isEmpty(paths)) {
				return loadFailedList;
			}

			try {
				File baseDir = new File("");
				String filePath = null;
				filePath = baseDir.getAbsolutePath() + File.separator + "mibCompile-0.0.1-SNAPSHOT.jar";

				// 不存在时从资源中释放编译jar
				File jarFile = new File(filePath);
				// The bundled jar is copied out of the classpath only when absent; loadBaseMib
				// deletes it at startup so each run re-extracts the packaged copy.
				if (!jarFile.exists()) {
					in = this.getClass().getClassLoader().getResourceAsStream("mibconfig/lib/mibCompile-0.0.1-SNAPSHOT.jar");
					out = new FileOutputStream(jarFile);
					byte[] buf = new byte[1024];
					int i;
					// 一次只读一个缓冲区1k的字节，减小了IO流的次数。从而提高了读取速度
					while ((i = in.read(buf)) != -1) {
						out.write(buf, 0, i);
						out.flush();
					}
				}

				// The child process uses the same Java installation that runs this service.
				String jrePath = System.getProperty("java.home");
				if (ServerUtil.isOSWin()) {
					jrePath = jrePath + "/bin/java.exe";
				} else {
					jrePath = jrePath + "/bin/java";
				}

				File file = new File(jrePath);
				if (!file.exists()) {
					log.error("compileMibByCmd jre path error --{}", jrePath);
					return loadFailedList;
				}

				String strs = "";

				for (String path : paths) {
					// Paths are joined with "#" and the trailing separator is dropped; [a,b]
					// becomes "a#b", passed as one argument.
					strs += (path.trim() + "#");
				}
				strs = strs.substring(0, strs.length() - 1);

				String cmd = quoteArg(jrePath) + " -jar " + quoteArg(jarFile.getAbsolutePath()) + " " + quoteArg(strs);

				Map<String, String> result = ScriptUtils.callScript(cmd, 30, scriptThPoolTaskExecutor, true);

				if (!Utils.isEmpty(result) && !Utils.isEmpty(result.get("message"))) {
					String mString = result.get("message");
					// Output with no "{" counts as failure; any text before the first "{" is
					// discarded before parsing.
					if (mString.indexOf("{") < 0) {
						log.error("compileMibByCmd error --{}" + mString);
						return loadFailedList;
					}

					mString = mString.substring(mString.indexOf("{"), mString.length()).trim();

					JSONObject res = JSON.parseObject(mString);

					// These three keys are read as they appear in the compiler's JSON, and each
					// assignment replaces the previous map or list.
					loadSuccessMibMap = (Map<String, List<JSONObject>>) res.get("successMibMap");
					loadFaiedMessageDetails = (Map<String, String>) res.get("faiedMessage");
					loadFailedList = (List<String>) res.get("filedmMibs");
				}
				return loadFailedList;
			} catch (Exception e) {
				log.error("compileMibByCmd Exception --{}" + Utils.getErrorMsg(e));
				return loadFailedList;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						log.error("compileMibByCmd Exception --{}" + Utils.getErrorMsg(e));
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						log.error("compileMibByCmd Exception --{}" + Utils.getErrorMsg(e));
					}
				}

			}
		}

	}

	/**
	 * Wraps a value in single quotes. Off Windows each embedded quote becomes the shell sequence
	 * '\'' so the value stays one argument; O'Neil becomes 'O'\''Neil'. On Windows no escaping is
	 * done.
	 */
	private static String quoteArg(String value) {
		if (ServerUtil.isOSWin()) {
			return "'" + value + "'";
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Errors are logged and never rethrown, so a bad seed does not stop the caller.
	 */
	public void loadBaseMib() {
		// 启动项目自动加入mibs资源目录下所有mib
		// 比较数据库的mib的文件基础名 来判断是否 添加 添加到列表一起编译
		try {

			File baseDir = new File("");
			String filePath = null;
			filePath = baseDir.getAbsolutePath() + File.separator + "mibCompile-0.0.1-SNAPSHOT.jar";

			// 删除老的
			File jarFile = new File(filePath);
			if (jarFile.exists()) {
				jarFile.delete();
			}

			String baseMibDirPath = getMIBPath();
			if (Utils.isEmpty(baseMibDirPath)) {
				return;
			}

			List<String> mibPathList = new ArrayList<>();

			ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

			try {
				org.springframework.core.io.Resource[] resources = resolver.getResources("/mibs/*");

				// 复制mib资源到MIB目录
				for (org.springframework.core.io.Resource resource : resources) {
					InputStream stream = resource.getInputStream();
					// Bundled files are copied only when missing, so a file already in the storage
					// folder is never overwritten.
					String targetFilePath = baseMibDirPath + resource.getFilename();
					File ttfFile = new File(targetFilePath);
					if (!ttfFile.exists()) {
						FileUtils.copyInputStreamToFile(stream, ttfFile);
					}

					String localBaseMibName = readMIbName(targetFilePath);

					// Only files whose header name has no stored module are queued for compiling.
					MibModule mibModule = mibModulePersistence.findMibModule(localBaseMibName);
					if (mibModule == null) {
						mibPathList.add(targetFilePath);
					}

				}
			} catch (IOException e) {
				log.error("copy base mib error []", Utils.getErrorMsg(e));
			}

			if (!mibPathList.isEmpty()) {
				// Passes isBaseMib true so the visitor-mode check is skipped for the seed compile.
				compileMib(mibPathList, true);
			}

		} catch (Exception e) {
			log.error("loadBaseMib error," + Utils.getErrorMsg(e));
		}
	}

	/**
	 * On Windows the working directory is cut to its drive (for example "D:\app" becomes "D:"), so
	 * the storage folder sits at the drive root; elsewhere it sits under the working directory. A
	 * newly created folder is hidden on Windows with attrib +H.
	 */
	private String getMIBPath() {
		String filePath = "";

		File baseDir = new File("");
		filePath = baseDir.getAbsolutePath();

		if (ServerUtil.isOSWin()) {
			filePath = filePath.substring(0, filePath.indexOf(":") + 1);
		}

		filePath = filePath + "/D-View8Mibs/";

		File mibDir = new File(filePath);
		if (mibDir.exists()) {
			return filePath;
		}

		mibDir.mkdirs();

		if (ServerUtil.isOSWin()) {
			String hideCommand = " attrib +H " + mibDir.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(hideCommand);
			} catch (IOException e) {
				log.error("Hide mib folder  error []", Utils.getErrorMsg(e));
			}
		}

		return filePath;
	}
	
	public List<MibModule> listModules(MibModule  mibModule){
		return mibModulePersistence.queryMibModules(mibModule);
	}
	

}
