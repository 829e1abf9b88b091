/*
 * Keeps registered BleDevice objects both in insertion order in m_list and keyed by MAC address in
 * m_map. add and remove update both together, so lookups by index and by address stay in step. add
 * ignores a device whose address is already registered.
 */
package com.meldetia;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class P_DeviceManager {

    private final HashMap<String, BleDevice> m_map = new HashMap<String, BleDevice>();
    private final ArrayList<BleDevice> m_list = new ArrayList<BleDevice>();
    private final BleDeviceManager m_mngr;

    private boolean m_updating = false;
	private String TAG = "BLE_P_DEVICE_MANAGER";

    P_DeviceManager(BleDeviceManager mngr) {
        m_mngr = mngr;
    }

    public ArrayList<BleDevice> getList() {
        // Returns the live list itself, so callers see and affect later changes.
        return m_list;
    }
    
    public boolean has(BleDevice device)
    {
    	for( int i = 0; i < m_list.size(); i++ )
    	{
    		BleDevice device_ith = m_list.get(i);

			// Compares by reference, so a different BleDevice object with the same MAC address is
			// not found here.
			if( device_ith == device )					return true;
    	}

    	return false;
    }
    
    public BleDevice get(int i)
    {
    	return m_list.get(i);
    }

    public ArrayList<BleDevice> getDevices()
    {
    	return m_list;
    }

	int getCount()
    {
        return m_list.size();
    }

    public BleDevice get(String uniqueId)
    {
        return m_map.get(uniqueId);
    }

    public void add(BleDevice device)
    {
		// 已经注册一个蓝牙设备
		if (m_map.containsKey(device.getMacAddress())) {
			Log.d(TAG, "Already registered device " + device.getMacAddress());
			return;
		}

        m_list.add(device);
        m_map.put(device.getMacAddress(), device);
    }

    public void remove(BleDevice device)
    {
        m_list.remove(device);
        m_map.remove(device.getMacAddress());
    }

	void disconnectAll()
	{
		// Walks from the end, so removing the current entry does not shift the entries still to be
		// visited.
		for( int i = m_list.size()-1; i >= 0; i-- )
		{
			BleDevice device = this.get(i);

			device.disconnect();
		}
	}


}
