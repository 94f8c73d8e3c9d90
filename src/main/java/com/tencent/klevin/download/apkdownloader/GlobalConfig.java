/*
 * Immutable download settings made through the nested Builder. Set either flag on the builder and
 * call build; the private constructor copies both values once, and a flag that was never set stays
 * false. Later changes to the builder do not affect a config that was already built.
 */
package com.tencent.klevin.download.apkdownloader;

public class GlobalConfig {
    private final boolean autoInstallEnabled;
    private final boolean notificationEnabled;

    private GlobalConfig(Builder builder) {
        autoInstallEnabled = builder.autoInstallEnabled;
        notificationEnabled = builder.notificationEnabled;
    }

    /** 下载完成后自动拉起安装 */
    public boolean isAutoInstallEnabled() {
        return autoInstallEnabled;
    }

    /** 下载完成后发通知 */
    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    /**
     * Each setter returns the same builder so calls can be chained. build can be called more than
     * once, and each call snapshots the flags as they are at that moment.
     */
    public static class Builder {
        private boolean autoInstallEnabled;
        private boolean notificationEnabled;

        public Builder setAutoInstallEnabled(boolean enabled) {
            autoInstallEnabled = enabled;
            return this;
        }

        public Builder setNotificationEnabled(boolean enabled) {
            notificationEnabled = enabled;
            return this;
        }

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }
    }
}
