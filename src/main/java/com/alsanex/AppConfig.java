/*
 * Holds process-wide static switches for developer and pro mode and derives access and pitch
 * settings from them. Full access is granted for either switch, or else for a VIP user.
 */
package com.alsanex;

/**
 * 应用配置管理
 */
public class AppConfig {

    // 开发者模式开关
    private static boolean devMode = false;
    
    // Pro 版本开关
    private static boolean proMode = false;
    
    public static void setDevMode(boolean enabled) {
        devMode = enabled;
    }
    
    public static boolean isDevMode() {
        return devMode;
    }
    
    public static void setProMode(boolean enabled) {
        proMode = enabled;
    }
    
    public static boolean isProMode() {
        return proMode;
    }
    
    /**
     * 是否完全开放（开发者模式或Pro版或已登录VIP用户）
     */
    public static boolean isFullAccess() {
        if (devMode || proMode) return true;
        // Any exception raised while looking up the user or VIP status falls through to false.
        try {
            if (UserManager.getInstance(null) != null) {
                MainApplication app = MainApplication.getInstance();
                if (app != null) {
                    return UserManager.getInstance(app).isVip();
                }
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * 音高识别误差阈值
     * Pro版: 0.15（精确）
     * 其他: 0.3（宽松）
     */
    public static double getPitchThreshold() {
        return proMode ? 0.15 : 0.3;
    }
    
    /**
     * 总分加分
     */
    public static float getScoreBonus() {
        // Both the bonus and the minimum score are fixed at zero, whatever the mode.
        return 0.0f;
    }
    
    /**
     * 最低分数门槛
     */
    public static float getMinScore() {
        return 0.0f;
    }
}
