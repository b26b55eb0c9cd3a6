/*
 * Constants and mutable static flags shared across the app; the non-final fields stay false or 0
 * until some code assigns them.
 */
package com.gallanix.licai.constants;

/**
 * 全局配置与运行时开关
 */
public class AppConfig {
    public static final String SERVICE_PHONE = "400-000-0000";
    /**
     * 关闭手势时上传的空手势
     */
    public static final String DEFAULT_GESTURE = "";
    /**
     * 手势密码最多尝试次数
     */
    public static final int sRetryCount = 5;
    /**
     * HttpsClient 是否已加载客户端证书
     */
    public static boolean sIsEnabled;
    public static boolean sPendingRequest;
    public static int sTargetFragment;
    public static int sPageIndex;
    public static int sPageSize;
}
