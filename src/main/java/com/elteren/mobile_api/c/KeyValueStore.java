/*
 * Declares a string-keyed store of string, int and boolean values that can nest named sections;
 * get, getBoolean and getSection may throw StoreException.
 */
package com.elteren.mobile_api.c;

public interface KeyValueStore {
    public String get(String key) throws StoreException;
    
    public int getInt(String key);

    public boolean getBoolean(String key) throws StoreException;
    
    public void put(String key, String value);

    public void putInt(String key, int value);

    public boolean contains(String key);

    public String getName();
    
    public String toString();

    public KeyValueStore getSection(String name) throws StoreException;

    public void putSection(String name, KeyValueStore map);

}
