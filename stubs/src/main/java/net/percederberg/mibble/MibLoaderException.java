/*
 * Stand-in for the loader exception of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: it carries the log of the failed load.
 */
package net.percederberg.mibble;

import java.io.File;

public class MibLoaderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final MibLoaderLog log;

    MibLoaderException(File file, MibLoaderLog log) {
        super("errors while loading " + file.getName());
        this.log = log;
    }

    public MibLoaderLog getLog() {
        return log;
    }
}
