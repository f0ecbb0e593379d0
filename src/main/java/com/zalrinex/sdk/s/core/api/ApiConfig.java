package com.zalrinex.sdk.s.core.api;

/**
 * S服务端地址与初始化数据给出的页面地址。请求时读取，可在运行时改写。
 */
public class ApiConfig {

    /**
     * S服务端主机，初始化数据中的相对地址以它为基准
     */
    public static String HOST = "https://s.vendor.example/";

    /**
     * 接口地址
     */
    public static String BASE_URL = "https://s.vendor.example/api/";

    /**
     * 服务端未返回支付地址时使用的支付页面
     */
    public static String DEFAULT_PAY_URL = "https://s.vendor.example/web/pay";

    /**
     * 实名认证 / 监护人页面
     */
    public static String authUrl = "";

    /**
     * 普通退出弹窗的提示语，初始化数据未配置时为 null
     */
    public static String EXIT_CONFIG = null;
}
