// Build step run by exec-maven-plugin (see pom.xml): the Android parts Maven lacks.
// 1. mirrors src/main/java (less the excluded files) into target/src, the compiled source root;
// 2. unpacks the AARs' classes into target/classes (test AARs into target/test-classes) and their
//    resources into target/aar, rewritten for Debian's aapt 1;
// 3. runs aapt: the resource table target/app.ap_, then R for the app and each library (final ids);
// 4. writes the test_config.properties Robolectric reads the resources through.
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP = "com.melmetia.appstore";
    static Path target;

    public static void main(String[] args) throws Exception {
        target = Path.of(args[0]).toAbsolutePath();
        mirror(Path.of("src/main/java"), target.resolve("src"), Arrays.asList(args[2].trim().split("\\s+")));
        // A non-short-circuit | is used so both unpack calls always run; with || the test AARs
        // would be skipped whenever the main AARs had changed.
        boolean changed = unpack("aars", "classes", true) | unpack("test-aars", "test-classes", false);
        Path apk = target.resolve("app.ap_");
        Path manifest = Path.of("src/main/AndroidManifest.xml");
        // time() of a missing file is 0, so a first run without app.ap_ always packages. For
        // example, a resource file stamped 1000 ms against an apk stamped 900 ms means aapt runs
        // again.
        if (changed || newest(Path.of("src/main/res")) > time(apk) || time(manifest) > time(apk)) {
            // supplement builds or reuses its apk first, because aapt takes it as a second -I
            // include next to the framework.
            aapt(apk, manifest, supplement(Path.of(args[1])));
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Written on every run, whether or not aapt ran; the apk path in it is absolute because
        // target was made absolute.
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_custom_package=" + APP + "\n");
    }

    /** Symbolic links to every source file but the excluded ones (paths or folders under src/main/java). */
    static void mirror(Path from, Path to, List<String> excluded) throws IOException {
        // The whole mirror is removed first, so links to files that were deleted or newly excluded
        // since the last run do not survive.
        delete(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString();
                // An exclusion matches the exact relative path or anything below it as a folder.
                // "a/b" excludes "a/b/C.java" but not "a/bc/D.java".
                if (excluded.stream().anyMatch(e -> rel.equals(e) || rel.startsWith(e + "/"))) continue;
                Files.createDirectories(to.resolve(rel).getParent());
                // Links point at absolute paths, so later edits in src/main/java show through
                // without another run.
                Files.createSymbolicLink(to.resolve(rel), f.toAbsolutePath());
            }
        }
    }

    /** Unpacks the AARs of target/DIR unless this list of them was unpacked by this program before. */
    static boolean unpack(String dir, String classes, boolean res) throws IOException {
        Path aars = target.resolve(dir), out = target.resolve(classes), stamp = out.resolve(".aars");
        if (!Files.isDirectory(aars)) return false;
        List<String> names;
        try (Stream<Path> s = Files.list(aars)) {
            // Each entry is "name size", sorted so listing order cannot affect the comparison.
            // Because the size is included, a replaced AAR with the same name counts as changed.
            names = s.map(p -> p.getFileName() + " " + p.toFile().length()).sorted().collect(Collectors.toList());
        }
        // The stamp must also be newer than this script, so editing the script forces a fresh
        // unpack even for an unchanged list. A missing stamp has time 0, so readAllLines is never
        // reached.
        if (time(stamp) > time(Path.of("build/Prepare.java")) && Files.readAllLines(stamp).equals(names)) return false;
        // Only the main AARs carry resources, so the test pass leaves target/aar alone; the
        // classes folder is not cleared here.
        if (res) delete(target.resolve("aar"));
        for (String name : names) {
            String aar = name.substring(0, name.indexOf(' '));
            // Each library gets its own folder, named after the AAR without .aar. aapt later adds
            // it as an -S folder and reads its R.txt and manifest.
            Path work = target.resolve("aar").resolve(aar.replaceAll("\\.aar$", ""));
            try (ZipFile zip = new ZipFile(aars.resolve(aar).toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
                        extractJar(zip.getInputStream(e), out);
                    } else if (res && (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                        copy(zip.getInputStream(e), work.resolve(n));
                    }
                }
            }
            // Rewriting waits until every entry is copied, since it reads all of this library's
            // values files at once.
            if (res && Files.isDirectory(work.resolve("res"))) rewrite(work.resolve("res"));
        }
        Files.createDirectories(out);
        Files.write(stamp, names);
        return true;
    }

    static void extractJar(InputStream in, Path out) throws IOException {
        // The nested jar is read straight from the AAR entry stream, without a temporary file.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // All jars share one output folder. Module descriptors, multi-release versioned
            // classes and signature files are therefore left out.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.matches("META-INF/[^/]+\\.(MF|SF|RSA|DSA)")) continue;
            // copy reads the ZipInputStream only up to the end of the current entry. A later jar
            // overwrites a class with the same path.
            copy(jar, out.resolve(n));
        }
    }

    /** What Debian's aapt 1 cannot read in newer library resources, rewritten in the unpacked copy. */
    static void rewrite(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            // Two passes over the same list: first values files are rewritten and their macros
            // collected, then every file gets its @macro uses replaced. A use can therefore sit in
            // a file read before the definition.
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        // Only single-line macro bodies without nested tags match. The leading whitespace is
        // consumed too, so a removed definition leaves no blank indent.
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path p : xmls) {
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            String s = Files.readString(p);
            Matcher m = macro.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            // Definitions are removed, id tags become id items, and format is dropped from
            // android: attribute redeclarations on either side of name. A percentage dimen becomes
            // an item, e.g. <dimen name="w">50%</dimen> turns into <item type="dimen"
            // name="w">50%</item>.
            s = m.replaceAll("")
                    .replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                    .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            Files.writeString(p, s);
        }
        Pattern use = Pattern.compile("@macro/([\\w.]+)");
        for (Path p : xmls) {
            String s = Files.readString(p), was = s;
            // The matcher is rebuilt after each substitution because the string changed; the loop
            // ends once no @macro reference remains.
            for (Matcher m; (m = use.matcher(s)).find(); ) s = s.substring(0, m.start()) + macros.get(m.group(1)) + s.substring(m.end());
            // In layouts a plain @id reference becomes @+id, so aapt declares the id even when no
            // values file does.
            if (p.getParent().getFileName().toString().startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
            // Unchanged files are not rewritten and keep their modification times.
            if (!s.equals(was)) Files.writeString(p, s);
        }
    }

    /** A fake "android" package holding the public resources of android-all that API 29's framework lacks. */
    static Path supplement(Path repo) throws Exception {
        Path apk = target.resolve("android-supplement.apk");
        // The apk is reused while it is newer than this script.
        if (time(apk) > time(Path.of("build/Prepare.java"))) return apk;
        Path dir = target.resolve("android-supplement"), values = dir.resolve("res/values");
        Files.createDirectories(values);
        Set<String> known = new HashSet<>();
        // Collects the type/name pairs the framework already has. A dump line containing
        // "android:attr/foo:" gives "attr/foo".
        Matcher m = Pattern.compile("android:\\^?([a-z]+)[\\w-]*(/[\\w.]+):").matcher(run("aapt", "dump", "resources", FRAMEWORK));
        while (m.find()) known.add(m.group(1) + m.group(2));
        Path jar = repo.resolve("org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar");
        StringBuilder decl = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // With a null parent, android.R is looked up in the jar and not on this program's
        // classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "bool", "color", "dimen", "drawable", "id", "integer", "string", "style")) {
                java.lang.reflect.Field[] fields = loader.loadClass("android.R$" + type).getFields();
                // For example, an id of 0x01010000 shifted right by 16 gives 0x0101; each field
                // whose shifted id differs from the first field's is skipped.
                int code = fields[0].getInt(null) >> 16; // staged ids (0x01b7....) are left out
                for (java.lang.reflect.Field f : fields) {
                    // Style fields use underscores where resource names have dots, so
                    // Theme_Material is matched as Theme.Material.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    // Names the framework already declares are skipped, so the two -I packages
                    // never declare the same resource.
                    if (f.getInt(null) >> 16 != code || known.contains(type + "/" + name)) continue;
                    // Each declaration gets a placeholder value of its type; only names and ids
                    // matter to the generated table.
                    decl.append(switch (type) {
                        case "attr" -> "<attr name=\"" + name + "\"/>";
                        case "style" -> "<style name=\"" + name + "\"/>";
                        case "bool" -> "<bool name=\"" + name + "\">false</bool>";
                        case "color", "drawable" -> "<" + type + " name=\"" + name + "\">#0000</" + type + ">";
                        case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
                        case "integer" -> "<integer name=\"" + name + "\">0</integer>";
                        case "string" -> "<string name=\"" + name + "\">-</string>";
                        default -> "<item type=\"id\" name=\"" + name + "\"/>";
                    }).append('\n');
                    // public.xml pins each resource to the id its android.R field holds, so both
                    // agree on the same number.
                    pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, f.getInt(null)));
                }
            }
        }
        Files.writeString(values.resolve("values.xml"), decl + "</resources>\n");
        Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
        // The package is named android, so the app's resources can refer to these names as
        // android: resources.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", apk.toString());
        return apk;
    }

    /** aapt over the app's resources and every library's; then R with the final ids: the app's whole table, each library's own names. */
    static void aapt(Path apk, Path manifest, Path supplement) throws Exception {
        Path gen = target.resolve("generated-sources/aapt"), symbols = target.resolve("aapt");
        // Both output folders are cleared, so R files of libraries that are gone do not remain.
        delete(gen);
        delete(symbols);
        Files.createDirectories(symbols);
        // R.txt comes only with an R.java (-J); R is then written from R.txt, without aapt's comments
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", FRAMEWORK, "-I", supplement.toString(), "-J", symbols.toString(), "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
        if (Files.isDirectory(Path.of("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        List<Path> libs;
        try (Stream<Path> s = Files.list(target.resolve("aar"))) {
            // Sorted, so the -S folders are passed in the same order on every run.
            libs = s.sorted().collect(Collectors.toList());
        }
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        run(cmd.toArray(new String[0]));

        Map<String, String> ids = new HashMap<>();
        Map<String, Map<String, Set<String>>> packages = new TreeMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // R.txt lines look like "int string app_name 0x7f0b0001". Splitting into at most four
            // parts keeps a value containing spaces, such as a styleable's array, in one piece.
            String[] p = line.split(" ", 4);
            ids.put(p[1] + " " + p[2], line);
            // The app's R gets every symbol. TreeMap and TreeSet keep classes and fields sorted,
            // so the output is stable.
            packages.computeIfAbsent(APP, k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeSet<>()).add(line);
        }
        for (Path lib : libs) {
            Path txt = lib.resolve("R.txt");
            if (!Files.exists(txt) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
            Matcher pm = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            // A library declaring the app's own package is skipped, since the app's R already
            // holds all ids.
            if (!pm.find() || pm.group(1).equals(APP)) continue;
            Map<String, Set<String>> types = packages.computeIfAbsent(pm.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(txt)) {
                String[] p = line.split(" ", 4);
                // Only the library's type and name are used. The line, value included, comes from
                // the app's table, so "int id foo 0x7f080012" takes the app's final id for "id
                // foo". Names missing there, and lines with fewer than four parts, are dropped.
                String fin = p.length == 4 ? ids.get(p[1] + " " + p[2]) : null;
                if (fin != null) types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(fin);
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> pkg : packages.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> type : pkg.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String line : type.getValue()) {
                    String[] p = line.split(" ", 4);
                    // Each field uses the R.txt value type (int, or int[] for styleables) and the
                    // final value unchanged.
                    java.append("    public static final ").append(p[0]).append(' ').append(p[2]).append(" = ")
                            .append(p[3]).append(";\n");
                }
                java.append("  }\n");
            }
            Path file = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }
    }

    static String run(String... cmd) throws Exception {
        // stderr is merged into stdout, so one read drains everything before waitFor and the
        // process cannot stall on an unread pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) { // aapt's errors, without its warnings about the two android packages
            // With (?m), ^ matches at each line start, so each warning line is removed together
            // with its newline.
            out = out.replaceAll("(?m)^.*(ResourceType W|Package not found for resource).*\n", "");
            throw new IllegalStateException(out + "failed: " + String.join(" ", cmd));
        }
        return out;
    }

    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            // The walk includes the folder itself; 0 when the folder is empty of entries or
            // missing.
            return s.mapToLong(Prepare::time).max().orElse(0);
        }
    }

    static long time(Path p) {
        // lastModified gives 0 for a missing file, so a missing output always counts as older in
        // the freshness checks.
        return p.toFile().lastModified();
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static void delete(Path dir) throws IOException {
        // NOFOLLOW_LINKS lets a dangling symbolic link count as existing. The walk does not follow
        // links, so the mirror's links are deleted, not their targets.
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their folders, which must be empty to be
            // deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
