/*
 * Decrypts, encrypts and reads license activation codes (ACs) with the AesDecode cipher, and
 * checks MAC addresses. Each decoding method decrypts the AC text, parses the JSON result through
 * Utils into license model objects, and returns null or 0 when the input is empty. getEncryptAc
 * builds the same JSON shape that getLicenseData reads and encrypts it. The private getVersionType
 * and getNodes lookups serve only the older list-based getReturnData path.
 */
package com.drarano.dview8.common.utils;

import aesDecode.AesDecode;

import com.drarano.dview8.common.model.system.AcData;
import com.drarano.dview8.common.model.system.LicenseAcData;
import com.drarano.dview8.common.model.system.LicenseData;
import com.drarano.dview8.common.model.system.LicenseTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class LicenseUtils {
	private static final Logger log = LoggerFactory.getLogger(LicenseUtils.class);

	/**
	 * 校验Mac地址
	 *
	 * @param mac
	 * @param macs
	 * @return
	 */
	public static String checkMac(String mac, List<String> macs) {
		if (Utils.isEmpty(macs)) {
			return null;
		}
		if (Utils.isEmpty(mac)) {
			return null;
		}
		for (String m : macs) {
			if (Utils.isEmpty(m)) {
				continue;
			}
			if (mac.equalsIgnoreCase(m)) {
				// mac in list
				return mac;
			}
		}
		return null;
	}

	/**
	 * 加密文本
	 *
	 * @param text
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String text) throws Exception {
		if (Utils.isEmpty(text)) {
			return null;
		}
		AesDecode aes = new AesDecode();
		return aes.encrypt(text);
	}

	/**
	 * 解密trailtime
	 *
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public static Long decryptTrailDate(String date) throws Exception {
		if (Utils.isEmpty(date)) {
			return 0l;
		}
		AesDecode aes = new AesDecode();
		String time = aes.decrypt(date);

		if (Utils.isEmpty(time) || !Utils.isNumeric(time)) {
			return 0l;
		} else {
			return Long.valueOf(time);
		}

	}

	@Deprecated
	public static AcData getReturnData(String ac) throws Exception {
		AcData data = new AcData();
		if (Utils.isEmpty(ac)) {
			return null;
		}
		AesDecode aes = new AesDecode();
		// The decrypted text must be a JSON array; only its first object is used and any further
		// entries are ignored.
		List<LinkedHashMap> dates = Utils.jsonStr2Obj(aes.decrypt(ac), List.class);
		if (Utils.isEmpty(dates)) {
			return null;
		}
		LinkedHashMap map = dates.get(0);
		data.setMac(map.get("mac") != null ? map.get("mac").toString() : null);
		data.setLk(map.get("lk") != null ? map.get("lk").toString() : null);
		// The single lkType value drives both fields, e.g. "4" gives 5000 nodes and the Enterprise
		// type.
		String serviceType = map.get("lkType") != null ? map.get("lkType").toString() : null;
		data.setNode(getNodes(serviceType));
		data.setVersionType(getVersionType(serviceType));
		return data;

	}

	/**
	 * 获取文件中的AC
	 *
	 * @param file
	 * @return
	 */
	public static String getACByFile(MultipartFile file) {
		try {
			BufferedReader bReader = new BufferedReader(new InputStreamReader(file.getInputStream()));
			String line = "";
			StringBuffer content = new StringBuffer();
			while ((line = bReader.readLine()) != null) {
				if (!Utils.isEmpty(line.trim())) {
					content.append(line.trim());
				}
			}
			return content.toString();
		} catch (IOException e) {
			log.error("**Read file(" + file.getName() + ") failed. e:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Unlike the other helpers there is no empty check here; the text goes straight to the cipher.
	 */
	public static String decrypt(String text) throws Exception {
		AesDecode aes = new AesDecode();
		return aes.decrypt(text);
	}

	@Deprecated
	private static String getVersionType(String serviceType) {
		String versionType = LicenseTypeEnum.Standard.getValue();
		if (serviceType == null) {
			versionType = LicenseTypeEnum.Standard.getValue();
		} else if (serviceType.equalsIgnoreCase("-3")) {
			versionType = LicenseTypeEnum.ServiceProvider_Trial.getValue();
		} else if (serviceType.equalsIgnoreCase("-2")) {
			versionType = LicenseTypeEnum.Enterprise_Trial_.getValue();
		} else if (serviceType.equalsIgnoreCase("-1")) {
			versionType = LicenseTypeEnum.Standard_Trial.getValue();
		} else if (serviceType.equalsIgnoreCase("0")) {
			versionType = LicenseTypeEnum.Trial.getValue();
		} else if (serviceType.equalsIgnoreCase("1")) {
			versionType = LicenseTypeEnum.Standard.getValue();
		} else if (serviceType.equalsIgnoreCase("2") || serviceType.equalsIgnoreCase("4")) {
			versionType = LicenseTypeEnum.Enterprise.getValue();
		} else if (serviceType.equalsIgnoreCase("3") || serviceType.equalsIgnoreCase("5") || serviceType.equalsIgnoreCase("6")) {
			versionType = LicenseTypeEnum.ServiceProvider.getValue();
		}
		return versionType;
	}

	@Deprecated
	private static Long getNodes(String serviceType) {
		Long node = 500l;
		if (serviceType == null) {
			node = 500l;
		} else if (serviceType.equalsIgnoreCase("0")) {
			node = 50000l;
		} else if (serviceType.equalsIgnoreCase("1")) {
			node = 500l;
		} else if (serviceType.equalsIgnoreCase("2") || serviceType.equalsIgnoreCase("4")) {
			node = 5000l;
		} else if (serviceType.equalsIgnoreCase("3") || serviceType.equalsIgnoreCase("5") || serviceType.equalsIgnoreCase("6")) {
			node = 50000l;
		}
		return node;
	}

	/**
	 * The original encrypted ac is stored on the record alongside the decrypted fields.
	 */
	public static LicenseData getLicenseData(String ac,long start,long end) throws Exception {
		if (Utils.isEmpty(ac)) {
			return null;
		}
		AesDecode aes = new AesDecode();
		LicenseAcData acData = Utils.jsonStr2Obj(aes.decrypt(ac), LicenseAcData.class);
		if(acData==null) {
			return null;
		}
		LicenseData license=new LicenseData();
		license.setAc(ac);
		license.setLicenseKey(acData.getLicense_key());
		license.setLicenseModel(acData.getLicense_model());
		license.setMac(acData.getMac_address());
		// Both bounds are scaled by 1000, e.g. 60 becomes 60000.
		license.setStartTime(start*1000l);
		license.setEndTime(end*1000l);
		return license;
	}
	
	public static List<LicenseData> parseOfflineAcData(String ac) throws Exception {
		if (Utils.isEmpty(ac)) {
			return null;
		}
		AesDecode aes = new AesDecode();
		// Expects the decrypted text to be a JSON array of LicenseData objects.
		List<LicenseData> list = Utils.jsonStr2List(aes.decrypt(ac), LicenseData.class);
		return list;
	}

	/**
	 * Serialises the key, model and MAC into the same LicenseAcData JSON shape that getLicenseData
	 * parses.
	 */
	public static String getEncryptAc(String licenseKey, String licenseModel, String mac) throws Exception {
		LicenseAcData acData = new LicenseAcData();
		acData.setLicense_key(licenseKey);
		acData.setLicense_model(licenseModel);
		acData.setMac_address(mac);
		return encrypt(Utils.obj2JsonStr(acData));
	}

}
