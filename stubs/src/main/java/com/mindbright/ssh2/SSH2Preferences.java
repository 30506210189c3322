/*
 * Stand-in (stubs module) for the outside SSH library's connection preferences,
 * which no registry serves. The properties are kept; the transport (JSch) uses its
 * own settings.
 */
package com.mindbright.ssh2;

import java.util.Properties;

public class SSH2Preferences {
    private final Properties properties;

    public SSH2Preferences(Properties properties) {
        this.properties = properties;
    }
}
