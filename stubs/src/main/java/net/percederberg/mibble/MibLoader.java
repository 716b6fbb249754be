/*
 * Stand-in for the MIB parser "mibble", which no package registry serves: only the members that
 * 006_mibCompile calls, with the parsing handed to jsmiparser (README.md, Stand-ins).
 */
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.util.location.Location;
import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.ProblemEventHandler;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

/**
 * Loads MIB files and the modules they import, found by module name in the loader's directories.
 * Each load parses, together, the new file, what it imports and every file loaded before.
 */
public class MibLoader {

    private static final Pattern MODULE_NAME = Pattern.compile("([A-Za-z][-\\w]*)\\s+DEFINITIONS\\s*(::=|IMPLICIT|EXPLICIT)");

    private static final Pattern IMPORTS = Pattern.compile("\\bIMPORTS\\b(.*?);", Pattern.DOTALL);

    private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][-\\w]*)");

    /** An ASN.1 universal tag restates the base type; jsmiparser's grammar takes no such tag. */
    private static final Pattern UNIVERSAL_TAG = Pattern.compile("\\[UNIVERSAL\\s+\\d+\\]\\s*IMPLICIT");

    private final List<File> dirs = new ArrayList<>();

    private final List<Mib> mibs = new ArrayList<>();

    public void addDir(File dir) {
        dirs.add(dir);
    }

    public void removeAllDirs() {
        dirs.clear();
    }

    public boolean hasDir(File dir) {
        return dirs.contains(dir);
    }

    public Mib getMib(String name) {
        for (Mib mib : mibs) {
            if (mib.getName().equals(name)) {
                return mib;
            }
        }
        return null;
    }

    public Mib getMib(File file) {
        for (Mib mib : mibs) {
            if (mib.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
                return mib;
            }
        }
        return null;
    }

    public Map<File, Mib> getMibs(File file) {
        Map<File, Mib> result = new LinkedHashMap<>();
        for (Mib mib : mibs) {
            if (mib.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
                result.put(mib.getFile(), mib);
            }
        }
        return result;
    }

    /**
     * Loads a module by name from the loader's directories.
     */
    public Mib load(String name) throws IOException, MibLoaderException {
        File file = findModule(name);
        if (file == null) {
            MibLoaderLog log = new MibLoaderLog();
            log.add("Error: couldn't find MIB module " + name);
            throw new MibLoaderException("couldn't find MIB module " + name, log);
        }
        return load(file);
    }

    public Mib load(File file) throws IOException, MibLoaderException {
        File source = file.getAbsoluteFile();
        Set<File> files = new LinkedHashSet<>();
        for (Mib mib : mibs) {
            files.add(mib.getFile().getAbsoluteFile());
        }
        addWithImports(source, files);

        Path work = Files.createTempDirectory("mibs");
        try {
            Map<String, File> copies = new LinkedHashMap<>();
            List<URL> urls = new ArrayList<>();
            int i = 0;
            for (File f : files) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
                Path copy = work.resolve((i++) + "-" + f.getName());
                Files.write(copy, UNIVERSAL_TAG.matcher(text).replaceAll("").getBytes(StandardCharsets.ISO_8859_1));
                URL url = copy.toUri().toURL();
                urls.add(url);
                // jsmiparser names the source by the URL's path, where '%' stands as "%25"
                copies.put(fileName(url.getPath()), f);
            }
            Problems problems = new Problems(copies);
            SmiDefaultParser parser = new SmiDefaultParser(problems);
            parser.getFileParserPhase().setInputUrls(urls);
            parser.setFailOnError(false);
            SmiMib smiMib = parser.parse();
            if (problems.log != null) {
                throw new MibLoaderException("couldn't load " + file, problems.log);
            }
            List<Mib> loaded = new ArrayList<>();
            for (SmiModule module : smiMib.getModules()) {
                File moduleFile = module.getIdToken() == null ? null
                        : copies.get(fileName(module.getIdToken().getLocation().getSource()));
                if (moduleFile != null) {
                    loaded.add(new Mib(module, moduleFile));
                }
            }
            // Every load rebuilds all Mib objects from the new parse, so getMib then returns new
            // objects rather than those an earlier load returned; mibble keeps the Mib objects it
            // has already loaded.
            mibs.clear();
            mibs.addAll(loaded);
            return getMib(source);
        } catch (org.jsmiparser.exception.SmiException e) {
            MibLoaderLog log = new MibLoaderLog();
            log.add("Error: " + e.getMessage());
            throw new MibLoaderException("couldn't load " + file, log);
        } finally {
            for (File f : work.toFile().listFiles()) {
                f.delete();
            }
            Files.delete(work);
        }
    }

    private void addWithImports(File file, Set<File> files) throws IOException {
        if (!files.add(file)) {
            return;
        }
        String text = withoutComments(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        Matcher imports = IMPORTS.matcher(text);
        if (!imports.find()) {
            return;
        }
        Matcher from = FROM.matcher(imports.group(1));
        while (from.find()) {
            Mib loaded = getMib(from.group(1));
            File imported = loaded != null ? loaded.getFile().getAbsoluteFile() : findModule(from.group(1));
            if (imported != null) {
                addWithImports(imported, files);
            }
        }
    }

    /**
     * The file in the loader's directories that defines the module, or null.
     */
    private File findModule(String name) throws IOException {
        for (File dir : dirs) {
            File[] candidates = dir.listFiles(File::isFile);
            if (candidates == null) {
                continue;
            }
            for (File candidate : candidates) {
                String text = withoutComments(new String(Files.readAllBytes(candidate.toPath()), StandardCharsets.ISO_8859_1));
                Matcher header = MODULE_NAME.matcher(text);
                if (header.find() && header.group(1).equals(name)) {
                    return candidate.getAbsoluteFile();
                }
            }
        }
        return null;
    }

    private static String fileName(String source) {
        return source == null ? null : source.substring(source.lastIndexOf('/') + 1);
    }

    private static String withoutComments(String text) {
        return text.replaceAll("--[^\\n]*", "");
    }

    /**
     * Collects the errors jsmiparser reports, one log line each.
     */
    private static class Problems implements ProblemEventHandler {

        private final Map<String, File> copies;

        private MibLoaderLog log;

        private final int[] counts = new int[ProblemSeverity.values().length];

        Problems(Map<String, File> copies) {
            this.copies = copies;
        }

        @Override
        public void handle(ProblemEvent event) {
            counts[event.getSeverity().ordinal()]++;
            if (event.getSeverity().compareTo(ProblemSeverity.ERROR) >= 0) {
                if (log == null) {
                    log = new MibLoaderLog();
                }
                Location location = event.getLocation();
                File file = location == null ? null : copies.get(fileName(location.getSource()));
                String where = file == null ? String.valueOf(location)
                        : file.getPath() + ":" + location.getLine() + ":" + location.getColumn();
                log.add(event.getSeverity() + ": " + where + ": " + event.getLocalizedMessage());
            }
        }

        @Override
        public boolean isOk() {
            return log == null;
        }

        @Override
        public boolean isNotOk() {
            return log != null;
        }

        @Override
        public int getSeverityCount(ProblemSeverity severity) {
            return counts[severity.ordinal()];
        }

        @Override
        public int getTotalCount() {
            return java.util.Arrays.stream(counts).sum();
        }
    }
}
