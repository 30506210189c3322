/*
 * Stand-in for the MIB loader of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls. The parsing is handed on to jsmiparser (org.jsmiparser):
 * a file is parsed together with the modules it imports, found in the added directories or
 * class-loader resource directories.
 */
package net.percederberg.mibble;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsmiparser.exception.SmiException;
import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiImports;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;

public class MibLoader {

    /** file name endings tried for an imported module, in order */
    private static final String[] SUFFIXES = { "", ".mib", ".my", ".txt" };

    private final List<File> dirs = new ArrayList<File>();

    private final List<String> resourceDirs = new ArrayList<String>();

    public MibLoader() {
    }

    public void addDir(File dir) {
        dirs.add(dir);
    }

    public void addResourceDir(String dir) {
        resourceDirs.add(dir);
    }

    /**
     * Parses a MIB file with every module it imports, directly or not.
     * @param file the MIB file
     * @return the first module the file defines
     * @throws IOException if the file cannot be read
     * @throws MibLoaderException if the parser reports errors
     */
    public Mib load(File file) throws IOException, MibLoaderException {
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        List<URL> urls = new ArrayList<URL>();
        urls.add(file.toURI().toURL());
        Set<String> known = new HashSet<String>();
        String id = null;
        MibLoaderLog log;
        SmiMib smiMib;
        int parsed;
        do {
            parsed = urls.size();
            log = new MibLoaderLog();
            smiMib = parse(urls, log);
            if (smiMib == null) {
                throw new MibLoaderException(file, log);
            }
            List<SmiModule> modules = new ArrayList<SmiModule>(smiMib.getModules());
            modules.remove(smiMib.getInternalModule());
            for (SmiModule module : modules) {
                if (id == null) {
                    id = module.getId();
                }
                known.add(module.getId());
            }
            for (SmiModule module : modules) {
                for (SmiImports imports : module.getImports()) {
                    String importId = imports.getModuleToken().getId();
                    if (known.add(importId)) {
                        URL url = find(importId);
                        if (url != null) {
                            urls.add(url);
                        }
                    }
                }
            }
        } while (urls.size() > parsed);

        if (id == null || log.getErrorCount() > 0) {
            throw new MibLoaderException(file, log);
        }
        return new Mib(smiMib.findModule(id));
    }

    private static SmiMib parse(List<URL> urls, MibLoaderLog log) {
        SmiDefaultParser parser = new SmiDefaultParser(log);
        parser.getFileParserPhase().setInputUrls(urls);
        try {
            return parser.parse();
        } catch (SmiException e) {
            log.add(e.toString());
            return null;
        }
    }

    /**
     * Looks for a module file in the directories, then among the class-loader resources.
     */
    private URL find(String moduleId) throws IOException {
        for (File dir : dirs) {
            for (String suffix : SUFFIXES) {
                File candidate = new File(dir, moduleId + suffix);
                if (candidate.isFile()) {
                    return candidate.toURI().toURL();
                }
            }
        }
        ClassLoader classLoader = MibLoader.class.getClassLoader();
        for (String dir : resourceDirs) {
            for (String suffix : SUFFIXES) {
                URL url = classLoader.getResource(dir + "/" + moduleId + suffix);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
