/*
 * Identifies the phone vendor by matching lowercased manufacturer and brand strings against fixed
 * names, with some vendors falling back to whether a vendor-specific system property is non-empty.
 * Manufacturer and brand come from an injected OSTool when one is set, otherwise from Build, and
 * each is cached after its first read. Call setOsTool before the first vendor check, because later
 * calls do not change values already cached.
 */
package com.belmeno.mgpa.deviceid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import java.lang.reflect.Method;

public class RomUtils {

    /**
     * Read only while a cache field is still null, so setting it after the first vendor check has
     * no effect on that field.
     */
    private static IDeviceIDGetter.OSTool osTool;

    /**
     * Volatile so the double-checked locking below publishes the cached string to other threads
     * without every read taking the lock.
     */
    private static volatile String brand = null;
    private static volatile String manufacturer = null;

    private static String getBrand() {
        if (brand == null) {
            synchronized (RomUtils.class) {
                // Checked again under the lock so two threads racing past the first check fill the
                // cache only once; if the source returns null the field stays null and the next
                // call asks again.
                if (brand == null) {
                    brand = osTool != null ? osTool.getBrand() : Build.BRAND;
                }
            }
        }
        return brand;
    }

    public static String getSystemProperty(final String key, final String def) {
        String value = null;
        try {

            // This class is not public SDK API, so it is looked up by name; get is static, so the
            // class object passed to invoke as receiver is ignored.
            final Class systemProperties = Class.forName("android.os.SystemProperties");
            final Method getPropMethod = systemProperties.getMethod("get", String.class, String.class);
            value = (String) getPropMethod.invoke(systemProperties, key, def);
        } catch (final Exception e) {
            DeviceIdLog.debug("get system property invoke error: %s", key);
        }
        return value == null ? def : value;
    }

    public static void setOsTool(IDeviceIDGetter.OSTool tool) {
        osTool = tool;
    }


    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            // A missing package makes getPackageInfo throw, which lands in the catch and returns
            // false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            DeviceIdLog.debug("check app exsit exception! app: " + pkgName);
        }
        return false;
    }



    private static String getManufacturer() {
        if (manufacturer == null) {
            synchronized (RomUtils.class) {
                if (manufacturer == null) {
                    manufacturer = osTool != null ? osTool.getManufacturer() : Build.MANUFACTURER;
                }
            }
        }
        return manufacturer;
    }

    /**
     * Exact, case-insensitive match on manufacturer first, then brand, with no property fallback.
     */
    public static boolean isAsus() {
        if (getManufacturer().toLowerCase().equals("asus")) {
            return true;
        } else if (getBrand().toLowerCase().equals("asus")) {
            return true;
        }
        return false;
    }

    public static boolean isFreeme() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.freeme.label", ""));
    }

    public static boolean isHuawei() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("huawei")) {
            return true;
        } else if (manufacturer.equals("honor")) {
            return true;
        } else {
            String brand = getBrand().toLowerCase();
            if (brand.equals("huawei")) {
                return true;
            } else if (brand.equals("honor")) {
                return true;
            } else {
                // Reached only when neither field names the vendor, so manufacturer "unknown" with
                // ro.build.version.emui set still gives true.
                return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""));
            }
        }
    }

    /**
     * Matches lenovo or motorola on either field, plus zuk on brand only; with no property
     * fallback, anything else is false.
     */
    public static boolean isLenovo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("lenovo")) {
            return true;
        } else if (manufacturer.equals("motorola")) {
            return true;
        } else {
            String brand = getBrand().toLowerCase();
            if (brand.equals("lenovo") || brand.equals("zuk")) {
                return true;
            } else if (brand.equals("motorola")) {
                return true;
            }
        }
        return false;
    }


    public static boolean isMeizu() {
        if (getManufacturer().toLowerCase().equals("meizu")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("meizu")) {
            return true;
        }
        return false;
    }

    public static boolean isNubia() {
        if (getManufacturer().toLowerCase().equals("nubia")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("nubia")) {
            return true;
        }
        return false;
    }
    
    /**
     * Treats oppo, realme and oneplus as one group on either field before falling back to the
     * opporom property.
     */
    public static boolean isOppo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("oppo")) {
            return true;
        } else if (manufacturer.equals("realme")) {
            return true;
        } else if (manufacturer.equals("oneplus")) {
            return true;
        } else {
            String brand = getBrand().toLowerCase();
            if (brand.equals("oppo") || brand.equals("realme")) {
                return true;
            } else if (brand.equals("oneplus")) {
                return true;
            }else {
                return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom", ""));
            }
        }
    }

    public static boolean isSamsung() {
        if (getManufacturer().toLowerCase().equals("samsung")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isVivo() {
        if (getManufacturer().toLowerCase().equals("vivo")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("vivo")) {
            return true;
        }
        // Falls back to the vivo OS version property when neither field says vivo.
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", ""));
    }


    /**
     * For example manufacturer "Xiaomi" with brand "Redmi" matches on the first test; redmi alone
     * matches only through brand, and the miui property is the last resort.
     */
    public static boolean isXiaomi() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("xiaomi")) {
            return true;
        } else if (manufacturer.equals("blackshark")) {
            return true;
        } else {
            String brand = getBrand().toLowerCase();
            if (brand.equals("xiaomi") || brand.equals("redmi")) {
                return true;
            } else if (brand.equals("blackshark")) {
                return true;
            } else {
                return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
            }
        }
    }

    /**
     * Like isSamsung, isMeizu and isNubia, only exact field matches count.
     */
    public static boolean isZte() {
        if (getManufacturer().toLowerCase().equals("zte")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("zte")) {
            return true;
        }
        return false;
    }
}
