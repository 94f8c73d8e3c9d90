package com.tencent.klevin;

/**
 * 开发者继承此类来限制 SDK 对设备数据的使用，通过 KlevinConfig 交给设备信息服务。
 */
public abstract class KlevinCustomController {
}
