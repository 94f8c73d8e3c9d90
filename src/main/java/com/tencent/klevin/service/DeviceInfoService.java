/*
 * Device information service, set up with a context and a custom controller that can be replaced
 * later.
 */
package com.tencent.klevin.service;

import android.content.Context;

import com.tencent.klevin.KlevinCustomController;

public interface DeviceInfoService {

    void init(Context context, KlevinCustomController controller);

    void setCustomController(KlevinCustomController controller);
}
