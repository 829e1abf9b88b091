/*
 * Represents one connected device. It holds the volume step and version values read during setup,
 * forwards parsed data to a DeviceCallback, and starts or stops a test through the DeviceManager
 * singleton. A battery reading is fetched on demand by running a short start/stop test. The
 * manager reads the battery level only after a stop command is followed by an incoming
 * notification, and it stores the value here through setBatteryLevel. setDeviceCallback must be
 * called before any data arrives, because each forwarding method dereferences the callback.
 */
package com.zalsaren.smartonesdk;

import android.content.Context;

public class Device {
    /**
     * True only while getBatteryLevel runs its probe. During that time testStopped skips the
     * callback, so the app does not see the probe's own stop.
     */
    private boolean checkBattery = false;
    private int _batteryLevel;
    private DeviceInfo _deviceInfo;
    private DeviceCallback _deviceCallback;
    private int _volumeStep;
    private String _softwareVersion;
    private String _bluetoothVersion;
    private boolean isFirstPackage;
    protected Device(DeviceInfo deviceInfo, int volumeStep, String softwareVersion, String bluetoothVersion)
    {
        _deviceInfo=deviceInfo;
        _volumeStep=volumeStep;
        _softwareVersion=softwareVersion;
        _bluetoothVersion=bluetoothVersion;
        isFirstPackage = true;
    }
    public DeviceInfo getDeviceInfo(){return _deviceInfo;}
    /**
     * A level of 0 counts as not yet read. In that case it pauses 150 ms, starts a test, pauses
     * 150 ms, stops it, then waits 500 ms for the battery read triggered by the stop. Each command
     * can also block for up to about 2.1 s in the manager's readiness poll. If no value arrived in
     * time, 0 is returned and the next call repeats the probe. Any nonzero value is cached and
     * returned without a new reading.
     */
    public int getBatteryLevel(Context context)
    {
        if(_batteryLevel==0)
        {
            checkBattery=true;
            synchronized (this) {
                try {
                    this.wait(150);
                } catch (Exception e) {
                }
            }
            startTest(context);

            synchronized (this) {
                try {
                    this.wait(150);
                } catch (Exception e) {
                }
            }
            stopTest(context);

            synchronized (this) {
                try {
                    this.wait(500);
                } catch (Exception e) {
                }
            }
            checkBattery=false;
        }
        return _batteryLevel;
    }
    protected void setBatteryLevel(int level){_batteryLevel = level;}

    public void setDeviceCallback(DeviceCallback deviceCallback){_deviceCallback=deviceCallback;}
    public int getVolumeStep(){return _volumeStep;}
    public String getSoftwareVersion(){return _softwareVersion;}
    public String getBluetoothVersion(){return _bluetoothVersion;}

    /**
     * Passes the current flag, then clears it, so only this sample carries true until
     * testRestarted or testStopped sets it again.
     */
    protected void flowUpdated(float flow) {
        _deviceCallback.flowUpdated(this,flow, _volumeStep, isFirstPackage);
        isFirstPackage=false;
    }
    protected void resultsUpdated(Results results)
    {
        _deviceCallback.resultsUpdated(results);
    }
    protected void testRestarted()
    {
        isFirstPackage=true;
        _deviceCallback.testRestarted(this);
    }
    /**
     * Resets the first-sample flag even during the battery probe, when the callback itself is
     * suppressed.
     */
    protected void testStopped()
    {
        isFirstPackage=true;
        if(checkBattery==false)
            _deviceCallback.testStopped(this);
    }


    public void startTest(Context context)
    {
        DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.cod_START_TEST);
    }
    public void stopTest(Context context)
    {
        DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.cod_STOP_TEST);
    }


}
