/*
 * Declares two callbacks a host supplies for device-ID lookups: one receives error, debug and
 * print messages, the other reports brand and manufacturer.
 */
package com.belmeno.mgpa.deviceid;

/**
 * Tools the host app hands in for device-ID lookups: where logs go and where brand and
 * manufacturer come from.
 */
public interface IDeviceIDGetter {

    interface LogTool {
        void error(String msg);

        void debug(String msg);

        void print(String msg);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
