/*
 * Describes a device by address, name, protocol and serial number, either given directly or
 * derived from a scanned advertised name. Equality and hashing use only the address. Two infos for
 * the same address therefore match in a list or set, whatever their other fields hold.
 */
package com.zalsaren.smartonesdk;

public class DeviceInfo {
    private String _address;
    private String _name;
    private String _protocol;
    private String _serialNumber;

    public DeviceInfo(String address, String name, String protocol, String serialNunber)
    {
        _address= address;
        _name=name;
        _protocol=protocol;
        _serialNumber= serialNunber;
    }

    /**
     * Fills the fields only when the advertised name begins with "SO-004"; otherwise every field
     * stays null. The serial number is the text from index 8 on, so a 12-character name gives its
     * last 4 characters.
     */
    protected DeviceInfo(String address, String advertisementData)
    {
        if(advertisementData.matches("SO-004.*"))
        {
            _address= address;
            _name="Smartone";
            _protocol="4";
            _serialNumber= advertisementData.substring(8);
        }

    }


    public String getAddress(){return _address;}
    public String getName(){return _name;}
    public String getProtocol(){return _protocol;}
    public String getSerialNumber(){return _serialNumber;}

    @Override
    public String toString() {
        return _name+" "+_serialNumber;
    }

    @Override
    public boolean equals(Object object)
    {
        // A null argument or one that is not a DeviceInfo gives false, and two null addresses
        // count as equal.
        boolean sameSame = false;
        if (object != null && object instanceof DeviceInfo)
            if(_address == null ? ((DeviceInfo) object)._address == null : _address.equals(((DeviceInfo) object)._address))
                sameSame = true;
            else
                sameSame = false;
        return sameSame;
    }
    /**
     * Hashes the address, which equals compares.
     */
    @Override
    public int hashCode() {
        return _address == null ? 0 : _address.hashCode();
    }
}
