/*
 * Immutable value for one saved account; AccountDatabase builds it from a row and also takes it in
 * saveAccount.
 */
package com.zalrinex.sdk.framework.db;

/**
 * 本地保存的登录账号
 */
public class AccountRecord {

    private final String userName;
    private final String account;
    private final String password;
    /**
     * Written only when the row is first inserted, and stored as 1 or 0.
     */
    private final boolean visitor;

    /**
     * @param userName 服务端用户名
     * @param account  登录账号（显示在输入框中）
     * @param password 密码，手机验证码登录的账号为空
     * @param visitor  是否游客账号
     */
    public AccountRecord(String userName, String account, String password, boolean visitor) {
        this.userName = userName;
        this.account = account;
        this.password = password;
        this.visitor = visitor;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVisitor() {
        return visitor;
    }
}
