package com.drarano.dview8.webapi.service.user;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.webapi.dto.input.user.LoginInDto;
import com.drarano.dview8.webapi.dto.output.user.ForgetPasswordOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserLoginInfoOutDto;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 登录的接口类
 */
public interface LoginService {

    /**
     * 系统登录
     * 
     * @param loginDTO [登录数据传输对象]
     */
    Result<UserLoginInfoOutDto> login(HttpServletResponse response, LoginInDto loginDTO);

    /**
     * 用户登出
     */
    Result<Void> loginOut(HttpServletRequest request, HttpServletResponse response);

    /**
     * 激活用户
     * 
     * @param request  请求域
     * @param response 请响应对象
     * @return String 激活结果页面
     */
    String activateUser(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 发送重置密码邮件
     * 
     * @param email 邮箱
     * @return
     */
    Boolean forgetPassword(String email) throws Exception;

    /**
     * 验证码是否正确 如果正确将要重置密码的用户的信息放入到cookie，如果错误返回
     * 
     * @param key              验证的TOKEN 密钥
     * @param verificationCode 验证码
     * @param response         响应对象
     */
    ForgetPasswordOutDto verificationCode(String key, String verificationCode, HttpServletResponse response);

    /**
     * 密码重置
     * 
     * @param request[请求对象]
     * @param password[修改的密码]
     * @param isUpd[这次修改的是首次登录的密码还是修改的密码]
     * @return
     */
    Boolean modifyPassword(HttpServletRequest request, String password, Boolean isUpd);

    /**
     * 验证邮箱是否唯一，如果不唯一返回原因
     * 
     * @param request[请求对象]
     * @return String
     */
    String verificationEmail(HttpServletRequest request) throws Exception;

    /**
     * 返回用户可登录的第三方登录平台
     * 
     * @return [OpenIDDTO 集合]
     */
    List<OpenIDDTO> showAllOpenID();

    /**
     * 获取第三方登录的用户信息，并进行登录
     * 
     * @param openIdType[第三方的类型]
     * @param code[第三方登录成功后返回的Code]
     * @param request[请求对象]
     * @param response[响应对象]
     */
    String openIDLogin(Integer openIdType, String code, String state, HttpServletRequest request, HttpServletResponse response)
            throws Exception;

    /**
     * 第三方验证
     * 
     * @param request  请求对象
     * @param response 响应对象
     * @throws Exception
     */
    void verificationOpenID(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 从缓存得到用户的信息
     * 
     * @param request 请求对象
     * @return 返回用户的信息
     */
    UserLoginInfoOutDto getUserLoginInfo(HttpServletRequest request);

    /**
     * 检查自定义的URL地址是否可用
     * 
     * @param request
     * @return
     */
    String checkUrlAvailability(HttpServletRequest request) throws Exception;

    /**
     * 外部REST API 调用 进行用户登录
     * 
     * @param token[用户名密码已经过加密，通过token进行传输]
     * @param response[响应对象]
     * 
     * @return
     */
    String restApiLogin(String token, HttpServletResponse response);

    /**
     * ActiveDirectory/Radius 第三方登录
     * 
     * @param response
     * @param loginDTO
     * @param isLogin
     * @throws Exception
     */
    UserLoginInfoOutDto thirdPartyLogin(HttpServletResponse response, LoginInDto loginDTO, Boolean isLogin) throws Exception;

    /**
     * SN登录
     * 
     * @param token
     * @param response
     * @return
     */
    Result<UserLoginInfoOutDto> snLogin(String token, HttpServletResponse response);
}
