/*
 * Process-wide registry mapping a service interface to one implementation. The holder class
 * creates it lazily.
 */
package com.tencent.klevin.base.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务接口 -> 服务实例。
 */
public class ServiceRouter {
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceRouter() { }

    public static ServiceRouter getInstance() {
        return InstanceHolder.instance;
    }

    public <T> void register(Class<T> serviceClass, T service) {
        // A second registration for the same interface replaces the first. A null service throws,
        // because ConcurrentHashMap rejects null values.
        services.put(serviceClass, service);
    }

    public <T> T getService(Class<T> serviceClass) {
        // Returns null when nothing is registered for the interface.
        return serviceClass.cast(services.get(serviceClass));
    }

    private static class InstanceHolder {
        private static final ServiceRouter instance = new ServiceRouter();
    }
}
