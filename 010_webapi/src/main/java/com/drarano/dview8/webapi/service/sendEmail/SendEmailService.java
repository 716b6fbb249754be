package com.drarano.dview8.webapi.service.sendEmail;

/**
 * Sends account emails (reset link, verification codes, activation links) after storing the
 * matching code or token. A null isEmailActivate counts as not activated, which blocks only the
 * Reset type.
 */
public interface SendEmailService {

    /**
     * 第一版本的发送邮件的方法,作为备份使用.
     * 发送邮件
     * token还是存放于数据库中,不使用缓存
     *
     * @param orgId 	机构Id
     * @param userId 用户id
     * @param email 用户邮箱
     * @param type DViewConstant.EmailType: Reset 重置密码URL; Forget 忘记密码验证码; EditEmail 编辑邮箱验证码; ActivateUser 激活用户URL; ActivateOpenID 激活openID URL
     * @param isEmailActivate 邮箱是否激活 true: 激活 false:没激活 null:视为没激活
     * @return 返回成功或者失败
     */
    @Deprecated
    public Boolean sendHtmlEmail(String orgId, String userId,String email, Integer type, Boolean isEmailActivate);

    /**
     * 发送邮件
     * token还是存放于数据库中,不使用缓存
     *
     * @param orgId 	机构Id
     * @param userId 用户id
     * @param email 用户邮箱
     * @param type DViewConstant.EmailType: Reset 重置密码URL; Forget 忘记密码验证码; EditEmail 编辑邮箱验证码; ActivateUser 激活用户URL; ActivateOpenID 激活openID URL
     * @param isEmailActivate 邮箱是否激活 true: 激活 false:没激活 null:视为没激活
     * @return 返回成功或者失败
     */
    public Boolean sendHtmlEmailV2(String orgId, String userId,String email, Integer type, Boolean isEmailActivate);

}
