package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.webapi.dto.output.license.ActivationDataOutDto;
import com.drarano.dview8.webapi.dto.output.system.DV8SystemInfoOutDto;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Nearly every method takes the current HttpServletRequest. Online activation needs a key and a
 * MAC, and its network flag set to true selects network activation. Offline activation reads an
 * uploaded license file instead. Activation state is returned as a plain String and other results
 * as DTOs or Booleans, and most methods declare checked exceptions.
 */
public interface LicenseService {

    /**
    * 显示系统信息
    * @return  DV8SystemInfoOutDto
     */
    DV8SystemInfoOutDto querySystemAbout() throws Exception;

    /**
     * 得到设备ID等激活相关数据
     * @param request HttpServletRequest
     * @return ActivationDataOutDto
     */
    ActivationDataOutDto getSystemActivationData(HttpServletRequest request);


    /**
     * 用在线方式激活dview8系统
     * @param activationKey String 激活码
     * @param mac String
     * @param network boolean true 网络版激活
     * @param request HttpServletRequest
     * @return Boolean
     */
    Boolean licenseOnlineActivation(String activationKey, String mac, boolean network, HttpServletRequest request) throws Exception;

    /**
     * 用离线方式激活dview8系统
     * @param file MultipartFile license文件
     * @param request HttpServletRequest
     * @return Boolean
     */
    Boolean licenseOfflineActivation(MultipartFile file, HttpServletRequest request) throws Exception;

    /**
     * 试用dview8系统
     * @param request HttpServletRequest
     * @return Boolean
     */
    Boolean systemTrial(HttpServletRequest request) throws Exception;


    /**
     * 获取dview8系统的激活状态
     * @param request HttpServletRequest
     * @return String
     */
    String getSystemActivationState(HttpServletRequest request) throws Exception;


    /**
     * 刷新DV8系统激活数据
     * @param request HttpServletRequest
     * @return ActivationDataOutDto
     */
    ActivationDataOutDto refreshLicenseData(HttpServletRequest request) throws Exception;

    /**
     * 下载激活码
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    void downloadActivationCode(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 得到系统主机的MAC地址
     * @param request HttpServletRequest
     * @return String
     */
    String getMachineIdMac(HttpServletRequest request) throws Exception;

}
