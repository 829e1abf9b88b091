/*
 * Mutable holder for one measured parameter: its value, name, unit of measure, a numeric code and
 * a trial type code. setTrialTypeCode takes a byte and widens it with its sign, so a byte of -1 is
 * stored as -1, not 255.
 */
package com.zalsaren.smartonesdk;

public class Parameter
{
    public float getMeasuredValue(){return __MeasuredValue;}
    public void setMeasuredValue(float value){__MeasuredValue = value;}

    public String getParameterName(){return __ParameterName;}
    public void setParameterName(String name){__ParameterName = name;}
    private float __MeasuredValue;
    private String __ParameterName;
    
    public String getMeasureUnit(){return __MeasureUnit;}
    public void setMeasureUnit(String value){__MeasureUnit = value;}
    private String __MeasureUnit;
    
    public int getCODE()
    {return __CODE;}
    public void setCODE(int value)
    {__CODE = value;}
    private int __CODE ;
    
    public int getTrialTypeCode()
    {return __TrialTypeCode;}
    public void setTrialTypeCode(byte value)
    {__TrialTypeCode = value;}
    private int __TrialTypeCode;    

}
