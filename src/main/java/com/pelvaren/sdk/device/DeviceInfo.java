/*
 * Builds a one-line device description from Build fields in the form
 * -c:manufacturer;-p:product;-m:model;-b:board;-id:ID, optionally followed by SDK lines;
 * AudioRouter lowercases it for its device checks.
 */
package com.pelvaren.sdk.device;

import android.os.Build;

import java.lang.reflect.Field;

public final class DeviceInfo
{
    public static StringBuilder buildDeviceInfo(final boolean includeSdk)
    {
        StringBuilder buf = new StringBuilder();
       
        buf.append("-c:");
        try
        {
            buf.append(readBuildField("MANUFACTURER"));
        }
        catch(Exception e) { }
        
        buf.append(";-p:");
        try
        {
            buf.append(Build.PRODUCT);
        }
        catch(Exception e) { }
                
        buf.append(";-m:");
        
        try
        {
            buf.append(Build.MODEL);
        }
        catch(Exception e) { }              
              
        buf.append(";-b:");
        
        try
        {
            buf.append(Build.BOARD);
        }
        catch(Exception e) { }              
      
        buf.append(";-id:");
        
        try
        {
            buf.append(Build.ID);
        }
        catch(Exception e) { }              
      
        if(includeSdk)
        {
            // Each extra entry starts on a new line: SDK level, release name, then a fixed -cSdk
            // value.
            buf.append("\n;-sdk:").append(Build.VERSION.SDK).append(";-sdkname:").append(Build.VERSION.RELEASE)
                .append("\n;-cSdk:1.0.5");
        }
               
        return buf;
    }
    
    /**
     * Reads a public static Build field by name through reflection; any failure returns null,
     * which the builder appends as "null".
     */
    private static String readBuildField(final String field)
    {
        String val = null;

        try
        {
            Class<?> c = Class.forName(Build.class.getName());
            Field f = c.getField(field);
            val = (String)f.get(c);
        }
        catch(Exception e) { }

        return val;
    }
}
