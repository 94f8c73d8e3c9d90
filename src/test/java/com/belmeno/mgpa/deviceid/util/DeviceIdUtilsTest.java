/*
 * Robolectric tests of DeviceIdLog and RomUtils. Log calls go to an installed log tool with a
 * DeviceID: prefix, or to the Android log under the DeviceID tag when no tool is set. Vendor
 * checks read the brand from an installed OS tool, and app presence is checked against the package
 * manager.
 */
package com.belmeno.mgpa.deviceid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {

    @Test
    public void logsGoToTheToolWithPrefixElseToAndroidLog() {
        final List<String> got = new ArrayList<>();
        // The tool records each call with its level name, so one joined list shows both the
        // routing and the text.
        DeviceIdLog.setLogTool(new IDeviceIDGetter.LogTool() {
            @Override public void error(String msg) { got.add("error " + msg); }
            @Override public void debug(String msg) { got.add("debug " + msg); }
            @Override public void print(String msg) { got.add("print " + msg); }
        });
        DeviceIdLog.error("e1");
        RuntimeException boom = new RuntimeException("boom");
        DeviceIdLog.errorWithStack("e2", boom);
        DeviceIdLog.debug("d %d", 3);
        DeviceIdLog.info("i");
        // error and errorWithStack both go to the tool's error, with the stack after a newline;
        // debug applies its format arguments, and info maps to print.
        assertEquals("[error DeviceID: e1, error DeviceID: e2\n" + Log.getStackTraceString(boom)
                        + ", debug DeviceID: d 3, print DeviceID: i]",
                got.toString());

        // With the tool cleared, output goes to android.util.Log, which ShadowLog records. The
        // message there is exactly e3, without the prefix.
        DeviceIdLog.setLogTool(null);
        DeviceIdLog.errorWithStack("e3", new RuntimeException("boom"));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("DeviceID").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("e3", item.msg);
    }

    @Test
    public void vendorsComeFromTheOsToolWithTheirAliases() {
        // The brand is an alias of one vendor and the manufacturer matches none, so only that
        // vendor's check passes, which shows the alias is matched from the brand.
        RomUtils.setOsTool(new IDeviceIDGetter.OSTool() {
            @Override public String getBrand() { return "Redmi"; }
            @Override public String getManufacturer() { return "SomeMaker"; }
        });
        assertTrue(RomUtils.isXiaomi());
        assertFalse(RomUtils.isHuawei());
        assertFalse(RomUtils.isSamsung());
        assertFalse(RomUtils.isLenovo());
    }

    @Test
    public void appInstalledOnlyForAKnownPackage() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own package counts as installed under Robolectric; a made-up package does not.
        assertTrue(RomUtils.isAppInstalled(context, context.getPackageName()));
        assertFalse(RomUtils.isAppInstalled(context, "com.example.not.installed"));
    }
}
