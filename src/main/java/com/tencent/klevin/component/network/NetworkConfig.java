/*
 * Pairs an optional network adapter with an optional logger. Builder assembles them and
 * NetworkManager.init reads them through package-private fields.
 */
package com.tencent.klevin.component.network;

import com.tencent.klevin.adapter.NetworkAdapter;

public class NetworkConfig {
    /**
     * Null means init keeps the adapter already in use.
     */
    final NetworkAdapter networkAdapter;
    /**
     * Null turns request logging off in NetworkManager.
     */
    final NetworkLogger logger;

    private NetworkConfig(Builder builder) {
        networkAdapter = builder.networkAdapter;
        logger = builder.logger;
    }

    public static class Builder {
        private NetworkAdapter networkAdapter;
        private NetworkLogger logger;

        public Builder setNetworkAdapter(NetworkAdapter adapter) {
            this.networkAdapter = adapter;
            return this;
        }

        public Builder setLogger(NetworkLogger logger) {
            this.logger = logger;
            return this;
        }

        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}
