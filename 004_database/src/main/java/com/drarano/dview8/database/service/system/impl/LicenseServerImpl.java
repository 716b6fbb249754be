/*
 * Keeps this server's license state and talks to two remote HTTPS hosts: one checks trials and one
 * activates licenses and returns their activation info. License data is held as encrypted JSON in
 * the licenses field of the single system-active-info row and cached in static fields. Most writes
 * follow the same path: build or change an ActivationData, then call
 * _monitorAndSaveActivationData. That step records local MACs, works out state, node count and
 * expiry in _licenseMonior, encrypts and stores the data, and reloads it. checkLicense runs the
 * periodic sync, upgradeLicenseData moves older activation files to the newer format, and
 * replaceRole switches user roles when the license type changes.
 */
package com.drarano.dview8.database.service.system.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.BaseData;
import com.drarano.dview8.common.model.system.AcData;
import com.drarano.dview8.common.model.system.ActivationData;
import com.drarano.dview8.common.model.system.CheckAcData;
import com.drarano.dview8.common.model.system.CheckLicenseData;
import com.drarano.dview8.common.model.system.CheckLicenseInfo;
import com.drarano.dview8.common.model.system.CheckLicenseResultData;
import com.drarano.dview8.common.model.system.CheckTrail;
import com.drarano.dview8.common.model.system.LicenseActiveData;
import com.drarano.dview8.common.model.system.LicenseActiveResultData;
import com.drarano.dview8.common.model.system.LicenseData;
import com.drarano.dview8.common.model.system.LicenseErrorInfo;
import com.drarano.dview8.common.model.system.LicenseTypeEnum;
import com.drarano.dview8.common.model.system.ReturnData;
import com.drarano.dview8.common.model.system.SystemActiveInfo;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.LicenseUtils;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.base.BaseDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * All cached license state and every URL and credential are static fields, so every instance of
 * this bean shares them. A null _systemActiveInfo is what makes the getters reload from the
 * database.
 */
@Service
public class LicenseServerImpl implements LicenseServerService {
	private static final Logger log = LoggerFactory.getLogger(LicenseServerImpl.class);
	@Autowired
	private UserInfoDBService userInfoService;
	@Autowired
	private RoleDBService roleDBService;
	@Autowired
	private SystemActiveInfoDBService systemActiveInfoDBService;
	@Autowired
	private BaseDBService BaseDBService;

	/**
	 * Default host for trial checks. setDlmsServerHost overwrites it from configuration once the
	 * bean is built.
	 */
	private static String _dlmsServerHost = "https://register.vendor.example";
	/**
	 * Built from the host when the class loads and rebuilt by the setter, so it always matches the
	 * last host set.
	 */
	private static String _checkTrailUrl = _dlmsServerHost + "/dview8/trialCheck";

	private static String _licenseServerHost = "https://license.vendor.example";
	private static String _licenseActivationUrl = _licenseServerHost + "/api/v1/licenses/dv8/activation";
	private static String _checkLicenseActivationInfoUrl = _licenseServerHost + "/api/v1/licenses/dv8/activation-info";

	/**
	 * Basic-auth credentials that _post attaches to every remote request. The setters below
	 * replace them from configuration.
	 */
	private static String _username = "<USERNAME>";
	private static String _password = "<PASSWORD>";

	/**
	 * Key under which this server's MACs are stored in ActivationData's macMaps. It falls back to
	 * the loopback address when not configured.
	 */
	@Value("${sysInfo.id:127.0.0.1}")
	private String serverId;
	/**
	 * Caches the MAC-style ID that getMac derives. An empty value means it has not been computed
	 * yet.
	 */
	private static String localMac = "";

	/**
	 * Setter injection writes to static fields. The trial-check URL has to be rebuilt here, or it
	 * would keep pointing at the default host.
	 */
	@Value("${licenseServer.dlmshost:https://register.vendor.example}")
	private void setDlmsServerHost(String host) {
		this._dlmsServerHost = host;
		this._checkTrailUrl = _dlmsServerHost + "/dview8/trialCheck";
	}

	/**
	 * Rebuilds both derived license URLs so they stay in step with the configured host.
	 */
	@Value("${licenseServer.host:https://license.vendor.example}")
	private void setNucliasLicenseServerHost(String host) {
		this._licenseServerHost = host;
		this._licenseActivationUrl = _licenseServerHost + "/api/v1/licenses/dv8/activation";
		this._checkLicenseActivationInfoUrl = _licenseServerHost + "/api/v1/licenses/dv8/activation-info";

	}

	@Value("${licenseServer.basicAuth.username:<USERNAME>}")
	private void setBasicAuthUserName(String username) {
		this._username = username;
	}

	@Value("${licenseServer.basicAuth.password:<PASSWORD>}")
	private void setBasicAuthPassword(String password) {
		this._password = password;
	}

	@Override
	public ReturnData checkTrial(CheckTrail checkTrail) throws RestClientException {
		// Response codes other than 2xx do not throw, because _post's error handler reports no
		// errors. The caller has to inspect the returned code.
		return _post(_checkTrailUrl, checkTrail, ReturnData.class);
	}

	@Override
	public LicenseActiveResultData activation(LicenseActiveData data) throws RestClientException {
		// Probes the host first so that an unreachable server gives a readable result instead of a
		// RestClientException. The fake result uses code "400", the same code checkLicense uses
		// for connection failures.
		if (!_checkHostConnection(_licenseServerHost)) {
			LicenseActiveResultData rs = new LicenseActiveResultData();
			rs.setSuccess(false);
			LicenseErrorInfo err = new LicenseErrorInfo();
			err.setCode("400");
			err.setMessage("The activation server is unavailable, please try again later or choose offline activation.");
			rs.setErrors(err);
			return rs;
		}
		return _post(_licenseActivationUrl, data, LicenseActiveResultData.class);
	}

	@Override
	public CheckLicenseResultData checkActivationInfo(CheckLicenseData data) throws RestClientException {
		// Returns whatever the server body maps to, even for error statuses. _syncActivationInfo
		// reads its success flag.
		return _post(_checkLicenseActivationInfoUrl, data, CheckLicenseResultData.class);
	}

	/**
	 * Builds a new RestTemplate with basic auth on every call, sends data as JSON and maps the
	 * body to clazz.
	 */
	private <T> T _post(String url, Object data, Class<T> clazz) throws RestClientException {
		RestTemplateBuilder builder = new RestTemplateBuilder();
		RestTemplate restTemplate = builder.basicAuthentication(_username, _password).build();
		// hasError always returns false, so 4xx and 5xx responses are not thrown. Their bodies are
		// deserialized like successes, and callers tell the outcome apart by the success or code
		// fields.
		restTemplate.setErrorHandler(new ResponseErrorHandler() {
			@Override
			public boolean hasError(ClientHttpResponse response) throws IOException {
				return false;
			}

			@Override
			public void handleError(ClientHttpResponse response) throws IOException {

			}
		});

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		HttpEntity<Object> entity = new HttpEntity<>(data, headers);
		// Returns null when the response has no body. Callers such as _syncActivationInfo treat
		// null as "nothing received".
		T result = restTemplate.postForObject(url, entity, clazz);
		if (LogPrintUtils.LogLicense) {
			log.info("[RequestLicense] POST Request:\nurl:{}\nrequest:{}\nresponse:{}\n", url, Utils.obj2JsonStr(data), Utils.obj2JsonStr(result));
		}
		return result;
	}

	/**
	 * Opens a plain GET to the host root with a three-second connect timeout. Only HTTP 200 counts
	 * as reachable.
	 */
	private boolean _checkHostConnection(String hostUrl) {
		// Starts at 404 so that any exception below, such as a bad URL or a timeout, leaves a
		// non-200 value and the method returns false.
		int status = 404;
		try {
			URL urlObj = new URL(hostUrl);
			HttpURLConnection oc = (HttpURLConnection) urlObj.openConnection();
			oc.setUseCaches(false);
			oc.setConnectTimeout(3000);
			status = oc.getResponseCode();
		} catch (Exception e) {
			log.info("[LicenseException] Check connection host({}) exception :{}", hostUrl, e.getMessage());
			log.info("[LicenseException] {}", Utils.getErrorMsg(e));
		}

		if (LogPrintUtils.LogLicense) {
			log.info("[License] Check connection host({}) status value: {}", hostUrl, status);
		}
		return status == 200;
	}

	/**
	 * Cached "1.0" or "2.0" from _getLicenseVer. loadLicenseData refreshes it every time it runs.
	 */
	private static String _licenseVersion = null;
	/**
	 * Length of the default trial, which _licenseMonior adds to the trial start time.
	 */
	private static final int _default_trial_days = 90;
	/**
	 * Node limit when there is no license, or when the license in use has expired.
	 */
	private static final int _default_node_count = 30;
	/**
	 * Node limit while a main, yearly or trial license, or the default trial, is still valid.
	 */
	private static final int _activation_node_count = 5000;
	/**
	 * Cached database row. Many getters use null here as the signal to reload.
	 */
	private static SystemActiveInfo _systemActiveInfo = null;
	/**
	 * Decrypted, in-memory license data that the getters read. It is replaced wholesale by
	 * loadLicenseData and systemTrial.
	 */
	private static ActivationData _activationData = null;

	/**
	 * Yearly models. These and the list below go into annualLicenses in both saveLicense and
	 * _setLicenseData.
	 */
	private static final List<String> _standard_license_models = Arrays.asList("DV-800MS-Y1-LIC", "DV-800MS-Y2-LIC", "DV-800MS-Y3-LIC", "DV-800MS-Y4-LIC", "DV-800MS-Y5-LIC");
	private static final List<String> _enterprise_license_models = Arrays.asList("DV-800ME-Y1-LIC", "DV-800ME-Y2-LIC", "DV-800ME-Y3-LIC", "DV-800ME-Y4-LIC", "DV-800ME-Y5-LIC");
	/**
	 * If any BaseData row exists under this key, the stored license data counts as version 2.0. If
	 * there is none, it counts as 1.0.
	 */
	private static final String LICENSE_KEY = "LicenseDataUpgrade";

	// V1 license======================================================================================

	@Override
	public String getAc() throws Exception {
		// Reads through _getActivationData, so it may trigger a database load. Returns null when
		// no main license is set.
		LicenseData main = _getActivationData().getMainLicense();
		if (main != null) {
			return main.getAc();
		}
		return null;
	}

	@Override
	public String getV1Ac() throws Exception {
		// Returns the raw activation file kept in the old format. _getSystemActiveInfo guarantees
		// a non-null row, so this is null only if that field is empty.
		String ac = _getSystemActiveInfo().getActivationFile();
		return ac;
	}
	// V2 license======================================================================================

	@Override
	public void saveLicense(List<LicenseData> list) throws Exception {
		// A null or empty list saves nothing. It does not even reload or run the monitor.
		if (Utils.isEmpty(list)) {
			return;
		}

		Date now = new Date();
		// Starts from the stored data, not the cached copy, so the new licenses are added to what
		// is actually persisted.
		ActivationData activationData = loadLicenseData();
		activationData.setUpdateTime(now);

		for (LicenseData license : list) {
			license.setCreateTime(now);
			license.setUpdateTime(now);
			// A main-license model removes every trial and the default trial, then becomes the
			// main license. Models that match no branch are ignored.
			if ("DV-800S-LIC".equals(license.getLicenseModel()) || "DV-800E-LIC".equals(license.getLicenseModel())) {
				activationData.clearTrials();
				activationData.clearTrialNoLicense();
				activationData.setMainLicense(license);
			} else if ("DV-800-SE-LIC".equals(license.getLicenseModel())) {
				activationData.setMainLicense(license);
			} else if ("DV-800ME-3M-LIC".equals(license.getLicenseModel())) {
				// Licenses are appended, not replaced. Duplicates by key are removed later when
				// _licenseMonior runs _listDistinctByLicenseKey.
				activationData.getTrialLicenses().add(license);
			} else if (_standard_license_models.contains(license.getLicenseModel()) || _enterprise_license_models.contains(license.getLicenseModel())) {
				activationData.getAnnualLicenses().add(license);
			}
		}

		// Writing the upgrade flag first makes _getLicenseVer return "2.0". Otherwise
		// _licenseMonior would force the state to need_upgrade and ignore the licenses just added.
		if ("1.0".equals(_licenseVersion)) {
			_writeLicenseUpgardeFlag();
		}
		_monitorAndSaveActivationData(activationData);
	}

	// monitor license data
	private void _monitorAndSaveActivationData(ActivationData activationData) throws Exception {
		// The order matters. MACs are merged first, then state is recomputed, then the result is
		// persisted, and finally the reload replaces the static cache with what was stored.
		_updateLocalMacs(activationData);
		// monitor license in activationData
		_licenseMonior(activationData);
		_updateActivationData(activationData);
		loadLicenseData();
	}

	// update local macs
	private void _updateLocalMacs(ActivationData activationData) {
		// Adds the current MAC to this server's list in macMaps. An existing list gets the MAC
		// appended if it is missing; otherwise the key maps to a one-element list.
		Map<String, List<String>> macMaps = activationData.getMacMaps();
		if (Utils.isEmpty(macMaps)) {
			macMaps = new HashMap<>();
		}

		String mac = "";
		try {
			// If no MAC can be derived, the map is left untouched and the save goes on without it.
			mac = getMac();
		} catch (Exception e) {
			log.error(Utils.getErrorMsg(e));
			return;
		}

		List<String> macs = Arrays.asList(mac);
		if (macMaps.containsKey(serverId)) {
			macs = macMaps.get(serverId);
			if (Utils.isEmpty(macs)) {
				macs = new ArrayList<>();
			}
			if (!macs.contains(mac)) {
				macs.add(mac);
			}
		}
		macMaps.put(serverId, macs);
		if (LogPrintUtils.LogLicense) {
			log.info("[License] Save macs.\nkey:{}\nlocalMac:{}\nmaps:{}", serverId, localMac, Utils.obj2JsonStr(macMaps));
		}
	}

	/**
	 * Encrypts the JSON of activationData and stores it in the licenses field of the single row. A
	 * null argument stores freshly initialized data instead. The update time is always refreshed.
	 */
	private void _updateActivationData(ActivationData activationData) throws Exception {
		String data = null;
		if (activationData == null) {
			activationData = new ActivationData();
			activationData.initData();
		}

		activationData.setUpdateTime(new Date());
		data = LicenseUtils.encrypt(Utils.obj2JsonStr(activationData));

		// update systemActiveInfo Licenses data
		if (_systemActiveInfo == null) {
			_systemActiveInfo = systemActiveInfoDBService.queryOne();
		}

		// When the table is empty, inserts a default row first and then re-queries it, so the
		// modify below always has a persisted row to update.
		if (_systemActiveInfo == null) {
			log.info("[UpdateLicense] System active info is NULL!!!");
			SystemActiveInfo sysActiveInfo = new SystemActiveInfo();
			sysActiveInfo.setSoftwareVersion("1.0.0.0");
			sysActiveInfo.setAutoUpgradeDV7Probe("autoUpgrade");
			sysActiveInfo.setCount(0);
			Date now = new Date();
			sysActiveInfo.setCreateTime(now);
			sysActiveInfo.setDv8SysUpdateTime(now);
			sysActiveInfo.setInstallEdition(0);
			systemActiveInfoDBService.add(sysActiveInfo);
			_systemActiveInfo = systemActiveInfoDBService.queryOne();
		}

		_systemActiveInfo.setLicenses(data);
		systemActiveInfoDBService.modify(_systemActiveInfo);
		if (LogPrintUtils.LogLicense) {
			log.info("[UpdateLicense] Update license data:\nActivationData:{}\nac:{}\n", Utils.obj2JsonStr(activationData), data);
		}
	}

	/**
	 * Always reads from the database and replaces both static caches. Callers use it as a forced
	 * refresh.
	 */
	@Override
	public ActivationData loadLicenseData() throws Exception {
		if (LogPrintUtils.LogLicense) {
			log.info("[LoadLicense] Start load license data.");
		}
		_licenseVersion = _getLicenseVer();

		// The freshly initialized object is what gets returned when the row or its licenses field
		// is missing. Those cases do not throw.
		_activationData = new ActivationData();
		_activationData.initData();

		_systemActiveInfo = systemActiveInfoDBService.queryOne();
		if (_systemActiveInfo == null) {
			log.info("[LoadLicense] System active info is NULL!!!");
			return _activationData;
		}

		String ac = _systemActiveInfo.getLicenses();
		if (Utils.isEmpty(ac)) {
			log.info("[LoadLicense] Activation license data is NULL!!!");
			return _activationData;
		}

		try {
			// The stored value is decrypted and then parsed as JSON. Failure in either step lands
			// in the catch below.
			_activationData = (ActivationData) Utils.jsonStr2Obj(LicenseUtils.decrypt(ac), ActivationData.class);
		} catch (Exception e) {
			log.error("[LoadLicense] !!!Activation license data parse error!!! - {}", ac);
			if (LogPrintUtils.LogLicense) {
				log.info("[LoadLicense] Activation license data parse error! ac:{}", ac);
			}

			// recover activationData
			_systemActiveInfo.setLicenses(LicenseUtils.encrypt(Utils.obj2JsonStr(_activationData)));
			systemActiveInfoDBService.modify(_systemActiveInfo);
			_systemActiveInfo = null;
			throw e;
		}

		// if not save maps, then save
		boolean flag = false;
		// getMac throws when no machine ID is available, and that exception leaves loadLicenseData
		// without registering anything.
		List<String> macs = Arrays.asList(getMac());
		Map<String, List<String>> macMaps = _activationData.getMacMaps();
		if (Utils.isEmpty(macMaps)) {
			flag = true;
			// An anonymous Hashtable subclass whose initializer block puts this server's entry, so
			// the map holds exactly one server's MACs.
			_activationData.setMacMaps(new Hashtable<String, List<String>>() {
				private static final long serialVersionUID = 1L;
				{
					put(serverId, macs);
				}
			});
		} else if (!macMaps.containsKey(serverId)) {
			flag = true;
			macMaps.put(serverId, macs);
		}

		if (flag) {
			_updateActivationData(_activationData);
			if (LogPrintUtils.LogLicense) {
				log.info("[LoadLicense] Save macs:{},activationData:{}", Utils.obj2JsonStr(macs), Utils.obj2JsonStr(_activationData));
			}
		}

		if (LogPrintUtils.LogLicense) {
			log.info("[LoadLicense] License data:\nac:{}\nActivationData:{}\nLicenseVersion:{}\n", ac, Utils.obj2JsonStr(_activationData), _licenseVersion);
		}
		return _activationData;
	}

	/**
	 * Removes entries that share a license key. The TreeSet keeps the first one met per key and
	 * orders the result by key; for keys [B, A, B] the result is [A, B], with the first B kept.
	 * Null or empty input is returned as given.
	 */
	private List<LicenseData> _listDistinctByLicenseKey(List<LicenseData> list) {
		if (!Utils.isEmpty(list)) {
			return list.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(LicenseData::getLicenseKey))), ArrayList::new));
		}
		return list;
	}

	/**
	 * Periodic sync. It loads the data, upgrades the old format if possible, and refreshes
	 * licenses from the remote hosts according to the current state. Then it saves the result with
	 * a status code and sync time.
	 */
	@Override
	public void checkLicense() {
		if (LogPrintUtils.LogLicense) {
			log.info("[LicenseServer] dlms:{},nuclias:{},u:{}", _dlmsServerHost, _licenseServerHost, _username);
			log.info("[CheckLicense] Start to check license data.");
		}

		Date now = new Date();
		// Codes set below are: "200" sync reached a server, "400" host unreachable or request
		// failed, "401" server rejected or reset the trial, "402" stored data unreadable, "404"
		// unexpected error, "405" still on the old format.
		String statusCode = DViewConstant.LicenseStatusCode.none;
		try {
			loadLicenseData();
		} catch (Exception e1) {
			// A later branch may overwrite "402", because every sync branch sets its own code.
			statusCode = "402";
		}

		if (LogPrintUtils.LogLicense) {
			log.info("[CheckLicense] Current license version:{}", _licenseVersion);
		}

		// Tries to migrate old data once. upgradeLicenseData refreshes _licenseVersion only
		// through the reload in _monitorAndSaveActivationData.
		if ("1.0".equals(_licenseVersion)) {
			if (LogPrintUtils.LogLicense) {
				log.info("[AutoUpgradeLicense] Auto upgrade license data...");
			}
			upgradeLicenseData();
			if (LogPrintUtils.LogLicense) {
				log.info("[AutoUpgradeLicense] Current license version:{}", _licenseVersion);
			}
		}

		// if still Identification of the license data for 1.0, initialize 2.0 data
		if ("1.0".equals(_licenseVersion)) {
			if (LogPrintUtils.LogLicense) {
				log.info("[CheckLicense] Initialize the activationData(2.0) data.");
			}
			// Still "1.0" means the migration did not write its flag. The data is reset and marked
			// need_upgrade, and _licenseMonior keeps it that way because the version is still 1.0,
			// so no remote sync runs.
			ActivationData activationData = _getActivationData();
			activationData.initData();
			activationData.setLicenseState("need_upgrade");
			activationData.setLicenseType("none");
			activationData.setStatusCode("405");
			activationData.setSyncTime(new Date().getTime());
			try {
				_monitorAndSaveActivationData(activationData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LogPrintUtils.LogLicense) {
				log.info("[CheckLicense] Stoped. Current license version:{}", _licenseVersion);
			}
			return;
		}

		// get activationData
		ActivationData activationData = _getActivationData();

		try {
			// if license state is not tried, start sync activation information(by mac)
			if ("not_tried".equals(activationData.getLicenseState())) {
				statusCode = "200";
				activationData.clearAnnuals();
				activationData.clearMainLicense();
				activationData.clearTrials();

				List<CheckAcData> checkAcDatas = new ArrayList<>();
				List<String> macs = getClusterMACs();
				for (String mac : macs) {
					CheckAcData checkData = new CheckAcData();
					checkData.setMac_address(LicenseUtils.encrypt(mac));
					checkAcDatas.add(checkData);
				}

				List<LicenseData> licenseDatas = null;
				try {
					// On failure licenseDatas stays null and _setLicenseData adds nothing. The
					// saved data then has no main, trial or yearly license.
					licenseDatas = _syncActivationInfo(checkAcDatas, macs);
				} catch (RestClientException e) {
					statusCode = "400";
				} catch (ServiceException e) {
					statusCode = "401";
				}

				// set license information
				_setLicenseData(activationData, licenseDatas, false);
			}
			// if license state is default trial, check the trial with the DLMS server
			else if ("def_trial".equals(activationData.getLicenseState()) || "def_trial_exp".equals(activationData.getLicenseState())) {

				if (!_checkHostConnection(_dlmsServerHost)) {
					log.info("[CheckLicense] Can not connect the DLMS license server.Stop synchronization license data.");
					statusCode = "400";
				} else {
					statusCode = "200";

					// only check current system trial
					LicenseData noLicenseTrial = activationData.getTrialNoLicense();
					CheckTrail checkTrail = new CheckTrail(LicenseUtils.encrypt(noLicenseTrial.getMac()));

					try {
						// if trial days > 90(remote returned) clear trial data
						ReturnData data = checkTrial(checkTrail);
						if (LogPrintUtils.LogLicense) {
							log.info("[CheckLicense] checkTrial:{}", Utils.obj2JsonStr(data));
						}
						if (data != null && data.getCode() != null) {
							// trial success
							if (data.getCode() == 200) {
								// The server's day count arrives encrypted and is decoded here
								// before it is compared.
								long restOfDays = LicenseUtils.decryptTrailDate(data.getRestOfDays());
								if (LogPrintUtils.LogLicense) {
									log.info("[CheckLicense] restOfDays:{}", restOfDays);
								}
								// More than 90 days resets the data to the untried state. The next
								// checkLicense will then look up licenses by MAC instead.
								if (restOfDays > 90) {
									activationData.setLicenseState("not_tried");
									activationData.setLicenseType("none");
									activationData.setTrialNoLicense(null);

									statusCode = "401";

									log.error("System Trial Success! ({}),But Check system trial information error, Reset system trial information", restOfDays);
								} else {
									// write current system trial start time and end time(millisecond)
									long startTime = now.getTime() - (restOfDays * 24 * 60 * 60 * 1000);
									noLicenseTrial.setTrialNoLicenseData(startTime);
								}
							} else {
								// system trial fail
								activationData.setTrialNoLicense(null);
								statusCode = "401";
							}
						} else {
							statusCode = "404";
						}
					} catch (Exception e) {
						log.info("[CheckLicense] Connect the DLMS server exceptions: {}", e.getMessage());
						statusCode = "400";
					}
				}
			}
			// synchronous activation information(by license key)
			else {
				// if can not connect the nuclias server, return and stop synchronous
				if (!_checkHostConnection(_licenseServerHost)) {
					log.info("[CheckLicense] Can not connect the nuclias license server.Stop synchronization license data.");
					statusCode = "400";
				} else {
					statusCode = "200";
					// With no stored licenses nothing is cleared or requested, yet the status
					// stays "200".
					List<LicenseData> licenses = getAllLicenseData();
					if (!Utils.isEmpty(licenses)) {
						activationData.clearAnnuals();
						activationData.clearMainLicense();
						activationData.clearTrials();

						List<CheckAcData> checkAcDatas = new ArrayList<>();
						for (LicenseData license : licenses) {
							CheckAcData checkData = new CheckAcData();
							checkData.setLicense_key(LicenseUtils.encrypt(license.getLicenseKey()));
							checkAcDatas.add(checkData);
						}

						List<String> macs = getClusterMACs();
						for (String mac : macs) {
							CheckAcData checkData = new CheckAcData();
							checkData.setMac_address(LicenseUtils.encrypt(mac));
							checkAcDatas.add(checkData);
						}

						List<LicenseData> licenseDatas = null;
						try {
							licenseDatas = _syncActivationInfo(checkAcDatas, macs);
						} catch (RestClientException e) {
							statusCode = "400";
						} catch (ServiceException e) {
							statusCode = "401";
						}

						// set license information
						_setLicenseData(activationData, licenseDatas, false);
					}
				}
			}
		} catch (Exception e) {
			statusCode = "404";
			log.error(Utils.getErrorMsg(e));
		}

		// Status and sync time are saved on every path that reaches here, success or not, so the
		// getters can report the last attempt.
		activationData.setStatusCode(statusCode);
		activationData.setSyncTime(now.getTime());
		try {
			_monitorAndSaveActivationData(activationData);
		} catch (Exception e) {
			log.info(Utils.getErrorMsg(e));
		}
		if (LogPrintUtils.LogLicense) {
			log.info("[CheckLicense] Complete. syncTime:{},statusCode:{}", new Date(activationData.getSyncTime()), statusCode);
		}
	}

	/**
	 * Sorts remote licenses by model. Main models overwrite the main license, so the last one in
	 * the list wins. When isReplace is true, trial and yearly entries replace the stored entry
	 * with the same key; otherwise they are appended. Null or empty input changes nothing.
	 */
	private void _setLicenseData(ActivationData activationData, List<LicenseData> licenseDatas, boolean isReplace) {
		if (activationData == null) {
			return;
		}
		if (licenseDatas == null || Utils.isEmpty(licenseDatas)) {
			return;
		}

		for (LicenseData license : licenseDatas) {
			if ("DV-800S-LIC".equals(license.getLicenseModel()) || "DV-800E-LIC".equals(license.getLicenseModel())) {
				activationData.setMainLicense(license);
			} else if ("DV-800-SE-LIC".equals(license.getLicenseModel())) {
				activationData.setMainLicense(license);
			} else if ("DV-800ME-3M-LIC".equals(license.getLicenseModel())) {
				if (isReplace)
					_licenseDataReplace(activationData.getTrialLicenses(), license);
				else
					activationData.getTrialLicenses().add(license);
			} else if (_standard_license_models.contains(license.getLicenseModel()) || _enterprise_license_models.contains(license.getLicenseModel())) {
				if (isReplace)
					_licenseDataReplace(activationData.getAnnualLicenses(), license);
				else
					activationData.getAnnualLicenses().add(license);
			}
		}
	}

	/**
	 * Removes the first entry whose key equals target's and appends target, so a replaced license
	 * moves to the end: [A, B, C] with a new B gives [A, C, B]. A target with no key is skipped.
	 */
	private void _licenseDataReplace(List<LicenseData> source, LicenseData target) {
		if (source == null) {
			log.info("[licenseDataReplace] LicenseData source is NULL!");
			return;
		}

		if (target == null || Utils.isEmpty(target.getLicenseKey())) {
			log.info("[licenseDataReplace] LicenseData target is NULL!");
			return;
		}

		if (!source.isEmpty()) {
			LicenseData findone = source.stream().filter(t -> t.getLicenseKey().equals(target.getLicenseKey())).findFirst().orElse(null);
			if (findone != null) {
				source.remove(findone);
			}
		}

		source.add(target);
	}

	/**
	 * synchronous activation infomation with cloud server
	 * 
	 * @param checkAcDatas: post request data
	 * @param macs: local cluster macs
	 * @throws Exception
	 */
	private List<LicenseData> _syncActivationInfo(List<CheckAcData> checkAcDatas, List<String> macs) throws Exception {
		List<LicenseData> results = new ArrayList<>();
		if (!Utils.isEmpty(checkAcDatas)) {
			CheckLicenseData checkLicenseData = new CheckLicenseData();
			checkLicenseData.setRequests(checkAcDatas);

			CheckLicenseResultData rs = checkActivationInfo(checkLicenseData);
			if (rs == null) {
			} else if (!rs.isSuccess()) {
				String message = rs.getErrors() != null ? rs.getErrors().getMessage() : "Oops! error.";
				String errCode = rs.getErrors() != null ? rs.getErrors().getCode() : "420-01";
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, errCode, null);
			} else {
				List<CheckLicenseInfo> list = rs.getActivation_infos();
				if (!Utils.isEmpty(list)) {
					Date now = new Date();
					for (CheckLicenseInfo info : list) {
						// Entries missing a required field are dropped one by one, while the rest
						// of the batch is still used.
						if (!checkCheckLicenseInfo(info)) {
							continue;
						}

						// When local MACs are given, licenses bound to any other MAC are dropped.
						// The server's mac_address is compared exactly as returned with the plain
						// local values.
						if (macs != null && !macs.isEmpty() && !macs.contains(info.getMac_address())) {
							if (LogPrintUtils.LogLicense) {
								log.info("[License] Discarding the license data binding the MAC:{},LocalMACs:{}", info.getMac_address(), Utils.obj2JsonStr(macs));
							}
							log.warn("[License] Discarding the license data binding the MAC:{},LocalMACs:{}", info.getMac_address(), Utils.obj2JsonStr(macs));
							continue;
						}

						LicenseData license = new LicenseData();
						license.setLicenseKey(info.getLicense_key());
						license.setLicenseModel(info.getLicense_model());
						license.setMac(info.getMac_address());
						// The activation code is computed locally from key, model and MAC, not
						// taken from the response.
						license.setAc(LicenseUtils.getEncryptAc(license.getLicenseKey(), license.getLicenseModel(), license.getMac()));
						// The server sends seconds and the code stores milliseconds; 1,000 s
						// becomes 1,000,000 ms. The 1000L keeps the product in long arithmetic.
						license.setStartTime(info.getStart_time_stamp() * 1000L);
						license.setEndTime(info.getEnd_timestamp() * 1000L);
						license.setOrderDate(info.getOrder_date());
						license.setSoldTo(info.getSold_to());
						license.setObu(info.getObu());
						license.setCustomerPoString(info.getCustomer_po());
						license.setUpdateTime(now);
						license.setCreateTime(now);
						results.add(license);
					}
				}
			}
		}

		return results;
	}

	/**
	 * Collects the name of every missing or non-positive field so that one log line lists them
	 * all. Returns false if any were found, or if info is null.
	 */
	private boolean checkCheckLicenseInfo(CheckLicenseInfo info) {
		boolean rs = true;
		List<String> list = new ArrayList<String>();
		if (info == null) {
			list.add("License");
			rs = false;
		} else {
			if (Utils.isEmpty(info.getLicense_key())) {
				list.add("license_key");
				rs = false;
			}

			if (Utils.isEmpty(info.getLicense_model())) {
				list.add("license_model");
				rs = false;
			}

			if (Utils.isEmpty(info.getMac_address())) {
				list.add("mac_address");
				rs = false;
			}

			if (info.getStart_time_stamp() <= 0) {
				list.add("start_time_stamp");
				rs = false;
			}

			if (info.getEnd_timestamp() <= 0) {
				list.add("end_timestamp");
				rs = false;
			}
		}

		if (!Utils.isEmpty(list)) {
			try {
				log.info("[License] <{}> is empty, discard the license data: {}", String.join(",", list), Utils.obj2JsonStr(info));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rs;
	}

	@Override
	public boolean isActivation() {
		if (_systemActiveInfo == null) {
			try {
				loadLicenseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (_systemActiveInfo != null && _activationData != null && !"not_tried".equals(getLicenseState()));
	}

	@Override
	public long getNodeCount() {
		// The node limit is the one _licenseMonior stored last, so it reflects state as of the
		// last save, not the current time.
		return _getActivationData().getNode();
	}

	@Override
	public long getActivationNodeCount() {
		return _activation_node_count;
	}

	@Override
	public long getOverdueTime() {
		return _getActivationData().getOverdue();
	}

	@Override
	public String getLicenseType() {
		return _getActivationData().getLicenseType();
	}

	@Override
	public String getVersionType() {
		return getLicenseType();
	}

	/** Monitor License */
	private void _licenseMonior(ActivationData activationData) {
		if (activationData == null) {
			return;
		}
		// Old-format data is always forced to need_upgrade. No license is evaluated until the
		// upgrade flag exists.
		if ("1.0".equals(_getLicenseVer())) {
			activationData.setLicenseState("need_upgrade");
			activationData.setLicenseType("none");
			return;
		}

		LicenseData trialNoLicense = activationData.getTrialNoLicense();
		List<LicenseData> trialLicense = _listDistinctByLicenseKey(activationData.getTrialLicenses());
		List<LicenseData> annualLicense = _listDistinctByLicenseKey(activationData.getAnnualLicenses());
		LicenseData mainLicense = activationData.getMainLicense();

		int nodeCount = _default_node_count;
		long overdue = 0;
		// initialization state is not tried
		String licenseState = "not_tried";
		String licenseType = "none";

		if (mainLicense != null) {
			// main license
			nodeCount = _activation_node_count;
			// Only one main model is reported as standard. Every other main model is reported as
			// enterprise.
			licenseType = "DV-800S-LIC".equals(mainLicense.getLicenseModel()) ? "standard" : "enterprise";
			licenseState = "main_lic";
			overdue = mainLicense.getEndTime();
			// Counts as expired from the end time itself onward, because the difference of zero
			// meets the >= 0 test.
			if ((new Date()).getTime() - overdue >= 0) {
				licenseState = "main_lic_exp";
				nodeCount = _default_node_count;
			}

			// annual license
			if (!Utils.isEmpty(annualLicense)) {
				nodeCount = _activation_node_count;
				licenseState = "anul_lic";
				for (LicenseData license : annualLicense) {
					overdue = overdue > license.getEndTime() ? overdue : license.getEndTime();
				}
				if ((new Date()).getTime() - overdue >= 0) {
					licenseState = "anul_lic_exp";
					nodeCount = _default_node_count;
				}
			}
		} else if (!Utils.isEmpty(trialLicense)) {
			// enterprise trial
			licenseType = "enterprise";
			for (LicenseData license : trialLicense) {
				if ("DV-800ME-3M-LIC".equals(license.getLicenseModel())) {
					licenseState = "trial_lic";
					nodeCount = _activation_node_count;
					if (license.getEndTime() > overdue) {
						overdue = license.getEndTime();
					}
				}
			}
			if ("trial_lic".equals(licenseState)) {
				if ((new Date()).getTime() - overdue >= 0) {
					licenseState = "trial_lic_exp";
					nodeCount = _default_node_count;
				}
			}
		} else if (trialNoLicense != null && trialNoLicense.isNoLicenseTrial() && Utils.isEmpty(trialNoLicense.getLicenseModel())) {
			// current system trial(enterprise)
			licenseType = "enterprise";
			licenseState = "def_trial";
			nodeCount = _activation_node_count;
			// The 24L forces long arithmetic. Ninety days is 7,776,000,000 ms, which is beyond the
			// int range.
			overdue = trialNoLicense.getStartTime() + (24L * 60 * 60 * 1000 * _default_trial_days);
			if ((new Date()).getTime() - overdue >= 0) {
				licenseState = "def_trial_exp";
				nodeCount = _default_node_count;
			}
		}

		activationData.setTrialLicenses(trialLicense);
		activationData.setAnnualLicenses(annualLicense);
		activationData.setLicenseState(licenseState);
		activationData.setNode(nodeCount);
		activationData.setOverdue(overdue);
		activationData.setLicenseType(licenseType);
		if (LogPrintUtils.LogLicense) {
			log.info("[MonitorLicense] Monitor license data:\nActivationData:{}\n", Utils.obj2JsonStr(activationData));
		}

		// With type "none" user roles are left as they are.
		if (!"none".equals(licenseType)) {
			replaceRole(licenseType, false);
		}
	}

	// switch every user's role to the role of the same level for the new license type
	public void replaceRole(String newVersionType, boolean isAdmin) {
		if (Utils.isEmpty(newVersionType)) {
			return;
		}

		Map<String, Role> roleMap = new HashMap<>();
		List<Role> roles = roleDBService.queryAll(null);
		List<Role> newRoles = new ArrayList<>();
		if (!Utils.isEmpty(roles)) {
			for (Role role : roles) {
				if (role == null) {
					continue;
				}
				roleMap.put(role.getId(), role);
				if (newVersionType.equals(role.getVersionType())) {
					newRoles.add(role);
				}
			}
		}

		// If the new version type has several roles at one level, the last one seen wins.
		Role oidRole = null;
		String replaceAdminId = null;
		String replaceOrgId = null;
		String replaceSiteId = null;
		String replaceNetworkId = null;
		if (!Utils.isEmpty(newRoles)) {
			for (Role role : newRoles) {
				if (role.getLevel() == DViewConstant.RoleLevel.SuperAdministrator) {
					replaceAdminId = role.getId();
				} else if (role.getLevel() == DViewConstant.RoleLevel.OrgAdministrator) {
					replaceOrgId = role.getId();
				} else if (role.getLevel() == DViewConstant.RoleLevel.SiteAdministrator) {
					replaceSiteId = role.getId();
				} else if (role.getLevel() == DViewConstant.RoleLevel.NetworkAdministrator) {
					replaceNetworkId = role.getId();
				}
			}
		}

		List<User> users = userInfoService.queryAll();
		if (Utils.isEmpty(users)) {
			return;
		}

		// The user named "admin" is used to detect whether the switch has already happened. The
		// versionType read from its last privilege only feeds the log line.
		User admin = users.stream().filter(t -> "admin".equals(t.getUserName())).findFirst().orElse(null);
		String versionType = "";
		if (admin != null) {
			for (DataAuthorityTree tree : admin.getPrivilege()) {
				if (tree != null) {
					// admin already uses the role of the new license type
					if (replaceAdminId.equals(tree.getRoleId())) {
						return;
					}
					versionType = roleMap.get(tree.getRoleId()).getVersionType();
				}
			}
		}
		log.info("[LicenseType] The licenseType from<{}> change to <{}>.Replace user role data.", versionType, newVersionType);

		for (User user : users) {
			if (user == null || Utils.isEmpty(user.getPrivilege())) {
				continue;
			}
			for (DataAuthorityTree tree : user.getPrivilege()) {
				if (tree == null) {
					continue;
				}
				// With isAdmin set, a privilege with no role id gets the new super-administrator
				// role.
				if (isAdmin && Utils.isEmpty(tree.getRoleId())) {
					tree.setRoleId(replaceAdminId);
					continue;
				}
				// Role ids that match no known role are skipped. Levels outside the four handled
				// below keep their current id.
				oidRole = roleMap.get(tree.getRoleId());
				if (oidRole == null) {
					continue;
				}
				if (oidRole.getLevel() == DViewConstant.RoleLevel.SuperAdministrator) {
					tree.setRoleId(replaceAdminId);
				} else if (oidRole.getLevel() == DViewConstant.RoleLevel.OrgAdministrator) {
					tree.setRoleId(replaceOrgId);
				} else if (oidRole.getLevel() == DViewConstant.RoleLevel.SiteAdministrator) {
					tree.setRoleId(replaceSiteId);
				} else if (oidRole.getLevel() == DViewConstant.RoleLevel.NetworkAdministrator) {
					tree.setRoleId(replaceNetworkId);
				}
			}
		}
		userInfoService.updateUserInfos(users);
	}

	@Override
	public String getLicenseState() {
		return this._getActivationData().getLicenseState();
	}

	@Override
	public long getSyncTime() {
		return _getActivationData().getSyncTime();
	}

	@Override
	public String getSyncStatusCode() {
		return _getActivationData().getStatusCode();
	}

	/**
	 * Loads lazily when the row cache is null. If the load throws, it returns whatever
	 * _activationData was left holding.
	 */
	private ActivationData _getActivationData() {
		if (_systemActiveInfo == null) {
			try {
				loadLicenseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _activationData;
	}

	@Override
	public List<LicenseData> getAllLicenseData() {
		ActivationData activationData = _getActivationData();
		List<LicenseData> list = new ArrayList<>();
		if (!Utils.isEmpty(activationData.getTrialLicenses())) {
			list.addAll(activationData.getTrialLicenses());
		}

		if (activationData.getMainLicense() != null) {
			list.add(activationData.getMainLicense());
		}

		if (!Utils.isEmpty(activationData.getAnnualLicenses())) {
			list.addAll(activationData.getAnnualLicenses());
		}
		return list;
	}

	@Override
	public List<String> getClusterMACs() {
		ActivationData activationData = _getActivationData();
		List<String> list = new ArrayList<>();
		Map<String, List<String>> macMaps = activationData.getMacMaps();
		if (!Utils.isEmpty(macMaps)) {
			list = macMaps.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
		}
		return list;
	}

	/**
	 * Never returns null. With no row in the database it caches a blank, unsaved SystemActiveInfo.
	 */
	private SystemActiveInfo _getSystemActiveInfo() {
		if (_systemActiveInfo == null) {
			_systemActiveInfo = systemActiveInfoDBService.queryOne();
		}
		if (_systemActiveInfo == null) {
			_systemActiveInfo = new SystemActiveInfo();
		}
		return _systemActiveInfo;
	}

	@Override
	public Date getDv8SysUpdateTime() {
		if (this._systemActiveInfo == null) {
			try {
				loadLicenseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this._systemActiveInfo.getDv8SysUpdateTime();
	}

	// license upgarde===============================================================================

	@Override
	public String getLicenseVersion() {
		// Computed only when the cache is null or empty, so it may be stale until the next
		// loadLicenseData.
		if (Utils.isEmpty(_licenseVersion)) {
			_licenseVersion = _getLicenseVer();
		}
		return _licenseVersion;
	}

	private String _getLicenseVer() {
		// Only checks whether the flag row exists, never its value.
		BaseData baseData = BaseDBService.query(LICENSE_KEY);
		return baseData == null ? "1.0" : "2.0";
	}

	@Override
	public int getLicenseVersionV1() {
		SystemActiveInfo systemActiveInfo = _getSystemActiveInfo();
		if (systemActiveInfo == null || Utils.isEmpty(systemActiveInfo.getActivationFile())) {
			return 0;
		}
		try {
			AcData acadata = LicenseUtils.getReturnData(systemActiveInfo.getActivationFile());
			String versionType = acadata.getVersionType();
			int installEdition = systemActiveInfo.getInstallEdition();
			// trial
			if (versionType.equalsIgnoreCase(LicenseTypeEnum.Trial.getValue()))
				return installEdition;
			else if (LicenseTypeEnum.Standard.getValue().equals(versionType))
				return 1;
			else if (LicenseTypeEnum.Enterprise.getValue().equals(versionType))
				return 2;
			else if (LicenseTypeEnum.ServiceProvider.getValue().equals(versionType))
				return 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void upgradeLicenseData() {
		BaseData data = BaseDBService.query(LICENSE_KEY);

		// if has been upgrade, return
		if (data != null) {
			return;
		}

		Date now = new Date();
		ActivationData activationData = new ActivationData();
		activationData.initData();
		activationData.setCreateTime(now);
		activationData.setUpdateTime(now);

		boolean upgrade = false;
		try {
			// get old active information(encrypted)
			SystemActiveInfo systemActiveInfo = systemActiveInfoDBService.queryOne();

			if (LogPrintUtils.LogLicense) {
				log.info("[UpgradeLicense] Start to upgrade the license data:{}", Utils.obj2JsonStr(systemActiveInfo));
			}
			// if is not activation, nothing to migrate
			if (systemActiveInfo == null) {
				upgrade = true;
			} else {
				AcData acData = LicenseUtils.getReturnData(systemActiveInfo.getActivationFile());
				if (LogPrintUtils.LogLicense) {
					log.info("[UpgradeLicense] ac:{}", Utils.obj2JsonStr(acData));
				}
				if (acData == null || Utils.isEmpty(acData.getVersionType())) {
					upgrade = true;
				} else {
					// if is trial
					if (acData.getVersionType().equalsIgnoreCase(LicenseTypeEnum.Trial.getValue()) || acData.getVersionType().equalsIgnoreCase(LicenseTypeEnum.ServiceProvider_Trial.getValue())
							|| acData.getVersionType().equalsIgnoreCase(LicenseTypeEnum.Enterprise_Trial_.getValue()) || acData.getVersionType().equalsIgnoreCase(LicenseTypeEnum.Standard_Trial.getValue())) {
						LicenseData licenseData = new LicenseData();
						licenseData.setMac(acData.getMac());
						licenseData.setTrialNoLicenseData(systemActiveInfo.getCreateTime().getTime());
						activationData.setTrialNoLicense(licenseData);
						upgrade = true;
					} else {
						// A non-trial license needs the license server. Throwing here lands in the
						// catch, which saves empty data without the flag, so the next checkLicense
						// tries again.
						if (!_checkHostConnection(_licenseServerHost)) {
							if (LogPrintUtils.LogLicense) {
								log.info("[UpgradeLicense] Can not connect the nuclias license server.");
							}
							throw new Exception("Can not connect the nuclias license server");
						}

						CheckAcData checkData = new CheckAcData();
						checkData.setLicense_key(LicenseUtils.encrypt(acData.getLk()));

						List<String> macs = Arrays.asList(getMac());
						// Looks up the old license key restricted to this machine's MAC, and uses
						// only the first valid result as the main license.
						List<LicenseData> rs = _syncActivationInfo(Arrays.asList(checkData), macs);
						if (!Utils.isEmpty(rs)) {
							LicenseData license = rs.get(0);
							activationData.setMainLicense(license);
							upgrade = true;
						} else {
							upgrade = false;
							log.info("[UpgradeLicense] Failed to get valid data from nuclias license server. lk:{}", acData.getLk());
						}
					}
				}
			}

			// The flag has to exist before the monitor runs. Otherwise _licenseMonior would still
			// see 1.0 and mark the data need_upgrade.
			if (upgrade) {
				_writeLicenseUpgardeFlag();
			}

			_monitorAndSaveActivationData(activationData);
			if (LogPrintUtils.LogLicense) {
				log.info("[UpgradeLicense] License upgrade {}", upgrade ? "SUCCESS." : "FAILED!!!");
			}
		} catch (Exception e) {
			log.info("[UpgradeLicense] License upgarde exception:{}", e.getMessage());
			try {
				_monitorAndSaveActivationData(activationData);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (LogPrintUtils.LogLicense) {
			log.info("[UpgradeLicense]  Completed.");
		}
	}

	/**
	 * Adds the flag row only if none exists, so calling it twice leaves a single row.
	 */
	private void _writeLicenseUpgardeFlag() {
		BaseData data = BaseDBService.query(LICENSE_KEY);
		if (data == null) {
			data = new BaseData();
			data.setId(UUID.randomUUID().toString());
			data.setKey(LICENSE_KEY);
			try {
				// If encryption fails the value stays unset, but the row is still added and still
				// marks the data as 2.0.
				data.setValue(LicenseUtils.encrypt(LICENSE_KEY + ":" + Utils.getCurrentTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			data.setParam(Utils.getCurrentTime());
			BaseDBService.add(data);
			if (LogPrintUtils.LogLicense) {
				log.info("[LicenseUpgradeTag] Store license 2.0 tag data.");
			}
		}
	}

	@Override
	public void systemTrial(long startTime, String mac) throws Exception {
		Date now = new Date();

		_activationData = new ActivationData();
		_activationData.initData();
		ActivationData activationData = _activationData;
		LicenseData licenseData = new LicenseData();
		licenseData.setTrialNoLicenseData(startTime);
		licenseData.setMac(mac);
		activationData.setTrialNoLicense(licenseData);
		activationData.setCreateTime(now);
		activationData.setUpdateTime(now);

		// reset _systemActiveInfo
		_systemActiveInfo = null;

		_monitorAndSaveActivationData(activationData);
	}

	@Override
	public void syncActivationLicensesByMac(String mac) {
		try {

			_syncActiveLicensesByMac(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// synchronous activation licenses by mac
	private void _syncActiveLicensesByMac(String mac) throws Exception {
		// if can not connect the nuclias server, return and stop
		if (!_checkHostConnection(_licenseServerHost)) {
			return;
		}
		if (LogPrintUtils.LogLicense) {
			log.info("[SyncLicenseByMac] Start to synchronous license by MAC:{}", mac);
		}
		CheckAcData checkAcData = new CheckAcData();
		checkAcData.setMac_address(LicenseUtils.encrypt(mac));

		List<LicenseData> licenseDatas = null;
		try {
			licenseDatas = _syncActivationInfo(Arrays.asList(checkAcData), Arrays.asList(mac));
		} catch (Exception e) {
			if (LogPrintUtils.LogLicense) {
				log.info("[SyncLicenseByMac] Synchronous license exception:{}", e.getMessage());
			}
			e.printStackTrace();
		}

		if (licenseDatas != null && !Utils.isEmpty(licenseDatas)) {
			ActivationData activationData = _getActivationData();
			// set license information
			_setLicenseData(activationData, licenseDatas, true);
			try {
				_monitorAndSaveActivationData(activationData);
			} catch (Exception e) {
				log.error(Utils.getErrorMsg(e));
			}
		}

		if (LogPrintUtils.LogLicense) {
			log.info("[SyncLicenseByMac] Synchronous completed.");
		}
	}

	@Override
	public void syncLocalMACs() {
		if (LogPrintUtils.LogLicense) {
			log.info("[SyncLocalMACs] Start to synchronous local MACs.");
		}
		try {
			loadLicenseData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivationData activationData = _getActivationData();
		_updateLocalMacs(activationData);
		try {
			_updateActivationData(activationData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getMac() throws Exception {
		if (Utils.isEmpty(localMac)) {
			String guid = getMachineGuid();
			if (Utils.isEmpty(guid)) {
				log.info("!!!MachineGuid value is NULL!!!");
				throw new IllegalArgumentException("MachineGuid value is NULL.");
			}
			if (LogPrintUtils.LogLicense) {
				log.info("MachineGuid : {}", guid);
			}
			guid = guid.replaceAll("-", "");
			// An ID shorter than 12 characters after removing dashes makes substring throw
			// StringIndexOutOfBoundsException.
			guid = guid.substring(guid.length() - 12).toUpperCase();
			localMac = convertToMacAddress(guid);
			if (Utils.isValidMAC(localMac)) {
				if (LogPrintUtils.LogLicense) {
					log.info("MachineGuid MAC : {}", localMac);
				}
			} else {
				log.info("!!!MachineGuid mac is invalid: {}", localMac);
				throw new IllegalArgumentException("MachineGuid mac is invalid.");
			}
		}
		return localMac;
	}

	// add "-" into mac address
	private String convertToMacAddress(String mac) {
		if (mac.length() != 12) {
			throw new IllegalArgumentException("MAC address must be 12 digits long.");
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(mac.substring(i * 2, i * 2 + 2));
			if (i < 5) {
				sb.append("-");
			}
		}

		return sb.toString();
	}

	/**
	 * Reads the machine ID from /etc/machine-id on Linux or from the MachineGuid registry value on
	 * Windows. On other systems it returns null, and getMac then throws.
	 */
	private String getMachineGuid() throws Exception {
		String guid = null;
		String osName = System.getProperty("os.name").toLowerCase();

		if (osName.contains("linux")) {
			guid = readLinux();
		}
		if (osName.contains("windows")) {
			// -2147483646 is HKEY_LOCAL_MACHINE
			guid = WinRegistry.readString(-2147483646, "SOFTWARE\\Microsoft\\Cryptography", "MachineGuid", 0);
		}
		return guid;
	}

	/**
	 * Joins every line of the machine-id file with no separator. It returns an empty string if the
	 * file cannot be read, which getMac rejects as an empty ID.
	 */
	private String readLinux() {
		String val = "";
		String filePath = "/etc/machine-id";

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath));) {
			String line;
			while ((line = reader.readLine()) != null) {
				val = val + line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return val;
	}

}
