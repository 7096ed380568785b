/*
 * Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions, not served): the answer to a
 * permission request.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    /** The permission's name; for a combined answer, the names joined by ','. */
    public final String name;
    /** Whether it was granted; for a combined answer, whether all were. */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
