/*
 * Fixed set of device kinds. Each kind carries a label that toString returns and equalsName
 * compares exactly, with case counted.
 */
package com.ralleria.facegate.database.model;

public enum DeviceType {
    FR_SERVER("FR Server"),
    VD8700("VD 8700"),
    UNKNOWN("Unknown device");

    private final String name;

    private DeviceType(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        return name.equals(otherName);
    }

    public String toString() {
        return name;
    }
}
