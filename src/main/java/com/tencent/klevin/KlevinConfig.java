/*
 * Builder collects the app ID, test-environment flag, debug flag, custom controller and
 * personalization flag, and build copies them into the fields. After build only the
 * personalization flag can change, through setPersonalizeEnabled. It is volatile so other threads
 * see the new value. getServerUrl supplies the base address that other modules append /config and
 * /report to.
 */
package com.tencent.klevin;

import android.content.Context;
import android.text.TextUtils;

/**
 * SDK 配置，由 Builder 构建后交给 KlevinCore.init。
 */
public class KlevinConfig {
    private static final String SERVER_URL = "https://sdk.klevin.example";
    private static final String TEST_SERVER_URL = "https://sdk-test.klevin.example";

    private final String appId;
    private final boolean testEnv;
    private final boolean debugMode;
    private final KlevinCustomController customController;
    private volatile boolean personalizeEnabled;

    private KlevinConfig(Builder builder) {
        appId = builder.appId;
        testEnv = builder.testEnv;
        debugMode = builder.debugMode;
        customController = builder.customController;
        personalizeEnabled = builder.personalizeEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public KlevinCustomController getCustomController() {
        return customController;
    }

    public boolean isPersonalizeEnabled() {
        return personalizeEnabled;
    }

    public void setPersonalizeEnabled(boolean enable) {
        personalizeEnabled = enable;
    }

    /** 广告服务器地址：系统属性 klevin.server 优先，否则按环境取正式或测试地址 */
    public String getServerUrl() {
        // Example: with no klevin.server property and testEnv true, the test address is returned.
        // Setting that property overrides both addresses.
        return System.getProperty("klevin.server", testEnv ? TEST_SERVER_URL : SERVER_URL);
    }

    /**
     * Only a non-empty app ID is required. The context is not consulted, and both null and an
     * empty string fail.
     */
    public boolean checkValidity(Context context) {
        return !TextUtils.isEmpty(appId);
    }

    public static class Builder {
        private String appId;
        private boolean testEnv;
        private boolean debugMode;
        private KlevinCustomController customController;
        /**
         * Personalization is on unless the builder turns it off. The other flags default to false
         * and the references to null.
         */
        private boolean personalizeEnabled = true;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder testEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder customController(KlevinCustomController customController) {
            this.customController = customController;
            return this;
        }

        public Builder personalizeEnabled(boolean enable) {
            this.personalizeEnabled = enable;
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
