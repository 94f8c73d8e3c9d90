/*
 * A module that is loaded by class name and whose onStart registers its services with the router.
 */
package com.tencent.klevin.base.router;

/**
 * 按类名加载的模块，onStart 时把自己的服务注册到 ServiceRouter。
 */
public interface IModuleLike {

    void onStart();
}
