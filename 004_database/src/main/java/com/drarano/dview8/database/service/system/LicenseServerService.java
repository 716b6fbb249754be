/*
 * Declares the license operations: trial checks, activation and its verification, loading, saving
 * and upgrading license records, and getters for node counts, overdue time, license and version
 * type, state and sync status. It also covers cluster MAC handling: a sync by one MAC, a listing
 * of cluster MACs and a sync of local MACs. checkTrial, activation, checkActivationInfo,
 * loadLicenseData, saveLicense, systemTrial, getAc, getV1Ac and getMac declare throws Exception.
 * Every other method declares no checked exception, so calls to them need no try block.
 */
package com.drarano.dview8.database.service.system;

import com.drarano.dview8.common.model.system.ActivationData;
import com.drarano.dview8.common.model.system.CheckLicenseData;
import com.drarano.dview8.common.model.system.CheckLicenseResultData;
import com.drarano.dview8.common.model.system.CheckTrail;
import com.drarano.dview8.common.model.system.LicenseActiveData;
import com.drarano.dview8.common.model.system.LicenseActiveResultData;
import com.drarano.dview8.common.model.system.LicenseData;
import com.drarano.dview8.common.model.system.ReturnData;

import java.util.Date;
import java.util.List;

public interface LicenseServerService {
  public ReturnData checkTrial (CheckTrail checkTrail) throws Exception;
  public LicenseActiveResultData activation(LicenseActiveData licenseActiveData) throws Exception;
  public CheckLicenseResultData checkActivationInfo (CheckLicenseData checkLicenseData) throws Exception;
  public ActivationData loadLicenseData() throws Exception;
  public String getAc() throws Exception;
  public String getV1Ac() throws Exception;
  public void saveLicense(List<LicenseData> licenseDataList) throws Exception;
  public void checkLicense();
  public boolean isActivation();
  public long getNodeCount();
  public long getActivationNodeCount();
  public long getOverdueTime();
  public String getLicenseType();
  public String getVersionType();
  public String getLicenseState();
  public long getSyncTime();
  String getSyncStatusCode();
  public List<LicenseData> getAllLicenseData();
  public Date getDv8SysUpdateTime();
  public void upgradeLicenseData();
  public String getLicenseVersion();
  public int getLicenseVersionV1();
  public void systemTrial(long activeTime, String licenseType) throws Exception;
  public void syncActivationLicensesByMac(String mac);
  public List<String> getClusterMACs();
  public void syncLocalMACs();
  public String getMac() throws Exception;
}
