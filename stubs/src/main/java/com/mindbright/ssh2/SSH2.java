/*
 * Stand-in (stubs module) for the outside SSH library's constants class, which no
 * registry serves: only the version text is needed.
 */
package com.mindbright.ssh2;

public class SSH2 {
    public static String getPackageVersion(String name, int major, int minor,
            String remark) {
        return name + " " + major + "." + minor + " " + remark;
    }
}
