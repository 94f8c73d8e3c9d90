/*
 * onStart registers this module as DeviceInfoService. After that it keeps the application context
 * and the current KlevinCustomController, which a later init or setCustomController replaces.
 */
package com.tencent.klevin.deviceinfo;

import android.content.Context;

import com.tencent.klevin.KlevinCustomController;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.service.DeviceInfoService;

/**
 * 设备信息模块：保存 context 与开发者的 KlevinCustomController，重复初始化时换用新的 controller。
 */
public class DeviceInfoLike implements IModuleLike, DeviceInfoService {
    private volatile Context context;
    /**
     * Volatile so that a controller replaced on one thread is seen by the others.
     */
    private volatile KlevinCustomController customController;

    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(DeviceInfoService.class, this);
    }

    @Override
    public void init(Context context, KlevinCustomController controller) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not retained.
        this.context = context.getApplicationContext();
        this.customController = controller;
    }

    @Override
    public void setCustomController(KlevinCustomController controller) {
        this.customController = controller;
    }
}
