/*
 * Receives a device's parsed results, flow samples, and test restart and stop events.
 */
package com.zalsaren.smartonesdk;

public interface DeviceCallback {
    void resultsUpdated(Results results);
    void flowUpdated(Device device, float flow, int step, boolean setNewSession);
    void testRestarted(Device device);
    void testStopped(Device device);
}
