/*
 * Holds three mutable strings (name, value and address) with plain getters and setters and no
 * validation; each field stays null until its setter is called.
 */
package com.dalleria.crypto;

public final class PartyRecord {

    private String name;
    private String value;
    private String address;

    public void setValue(String mValue)
    {
        value = mValue;
    }

    public String getName()
    {
        return name;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String mAddr)
    {
        address = mAddr;
    }

    public void setName(String mName)
    {
        name = mName;
    }

    public String getValue()
    {
        return value;
    }
}
