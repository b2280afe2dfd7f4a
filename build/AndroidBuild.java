// The Android part of the Maven build (run by exec-maven-plugin in generate-sources, JDK only):
// unpacks the AARs' classes into target/classes and target/test-classes, rewrites their res so that
// Debian's aapt reads them, runs aapt on src/main/res with them into target/resources.ap_, writes each
// library's R from its own R.txt with the merged ids, and the config that Robolectric reads.
// Arguments: the project's folder, its target folder.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Framework resource package given to aapt with -I, so references to android: attributes,
     * styles and ids in the app and library res resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches an API-level qualifier that ends a folder name or is followed by another qualifier.
     * For example, "values-night-v31" gives 31, while "-v21x" does not match because the lookahead
     * needs an end or a dash.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=$|-)");

    public static void main(String[] args) throws Exception {
        // Both arguments are required. A missing one throws ArrayIndexOutOfBoundsException before
        // anything is deleted.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path resOut = target.resolve("aar-res"), gen = target.resolve("aapt-gen"), rOut = target.resolve("generated-sources/r");
        // The three output trees are cleared first, so res folders, generated sources or R files
        // from an earlier run never reach aapt's -S list or the compiler.
        deleteTree(resOut);
        deleteTree(gen);
        deleteTree(rOut);
        Files.createDirectories(gen);

        // A TreeMap keeps the R files in package order. Several AARs with the same package have
        // their R.txt texts concatenated by merge and are written as one R.
        Map<String, String> libraryR = new TreeMap<>(); // package -> R.txt of the AARs of that package
        List<Path> resDirs = new ArrayList<>();
        Set<String> layoutIds = new TreeSet<>();
        StringBuilder libraryActivities = new StringBuilder();
        // Main AARs go first. Test AARs only contribute classes (to test-classes) and, for
        // ui-test-manifest ones, activities. Res and R come from main AARs alone.
        for (String kind : new String[]{"main", "test"}) {
            Path classes = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            // list sorts the files, so the unpack order is fixed. A class file present in two AARs
            // ends up as the copy from the later one, because unjar replaces existing files.
            for (Path aar : list(target.resolve("aar/" + kind), ".aar")) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    String pkg = null;
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (name.equals("AndroidManifest.xml")) {
                            String manifest = read(zip.getInputStream(e));
                            // Only the first package attribute in the manifest counts. A manifest
                            // without one leaves pkg null, and that AAR then contributes no R.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                            if (m.find()) pkg = m.group(1);
                            // The match runs to the first closing tag, or stops at a self-closing
                            // tag. find() is evaluated before the filename test, so other AARs'
                            // activities are matched but never appended.
                            Matcher a = Pattern.compile("<activity[^>]*?(/>|>.*?</activity>)", Pattern.DOTALL).matcher(manifest);
                            while (a.find() && aar.getFileName().toString().startsWith("ui-test-manifest")) libraryActivities.append("        ").append(a.group()).append('\n');
                        }
                    }
                    ZipEntry rTxt = zip.getEntry("R.txt");
                    if (pkg != null && rTxt != null && kind.equals("main")) {
                        libraryR.merge(pkg, read(zip.getInputStream(rTxt)), String::concat);
                    }
                    // Test AARs stop here. Their res is never copied or passed to aapt.
                    if (!kind.equals("main")) continue;
                    Path dir = resOut.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
                    boolean any = false;
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (!name.startsWith("res/") || e.isDirectory()) continue;
                        // Folder is the path between "res/" and the file name. For example,
                        // "res/values-v31/values-v31.xml" gives "values-v31".
                        String folder = name.substring(4, name.lastIndexOf('/'));
                        Matcher v = VERSION_QUALIFIER.matcher(folder);
                        // Folders qualified for API 30 or above are skipped, so "values-v31" is
                        // dropped and "drawable-v21" is kept.
                        if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                        Path out = dir.resolve(name.substring(4));
                        Files.createDirectories(out.getParent());
                        if (name.endsWith(".xml")) {
                            String text = rewrite(read(zip.getInputStream(e)), folder);
                            // Every @+id in the rewritten XML is collected across all main AARs.
                            // The TreeSet deduplicates the names and sorts them for ids.xml.
                            Matcher ids = Pattern.compile("@\\+id/([A-Za-z0-9_]+)").matcher(text);
                            while (ids.find()) layoutIds.add(ids.group(1));
                            Files.writeString(out, text);
                        } else {
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, out);
                            }
                        }
                        any = true;
                    }
                    // Only AARs that produced at least one res file get an -S entry.
                    if (any) resDirs.add(dir);
                }
            }
        }
        // Macros are expanded only in the copied AAR res, after all of it is on disk, because a
        // macro defined in one AAR can be used in another.
        expandMacros(resDirs);
        Path idsDir = resOut.resolve("_ids/res");
        Files.createDirectories(idsDir.resolve("values"));
        Files.writeString(idsDir.resolve("values/ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + layoutIds.stream().map(id -> "    <item type=\"id\" name=\"" + id + "\"/>\n").collect(Collectors.joining())
                + "</resources>\n");
        // The generated ids folder is put ahead of every AAR folder in the -S list, after
        // src/main/res.
        resDirs.add(0, idsDir);

        // the app's manifest, with the libraries' activities (the test manifest's ComponentActivity)
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // The app manifest must contain "</application>". Otherwise end is -1 and substring(0, -1)
        // throws.
        int end = manifest.lastIndexOf("</application>");
        Path merged = target.resolve("AndroidManifest.xml");
        Files.writeString(merged, manifest.substring(0, end) + libraryActivities + "    " + manifest.substring(end));

        // -m creates package folders under -J. --output-text-symbols writes the merged R.txt into
        // gen, which is read back below to give each library its values.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", merged.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", gen.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // inheritIO sends aapt's output to the Maven log. A nonzero exit stops the build before
        // any R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // the assets go into the package here: aapt refuses the non-ASCII folder names that the code reads
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            // The .ap_ is opened as a zip file system and written back when closed. Each file
            // under src/main/assets goes under "assets/" with its relative path, replacing any
            // entry of the same name.
            try (FileSystem apk = FileSystems.newFileSystem(target.resolve("resources.ap_")); Stream<Path> files = Files.walk(assets)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path to = apk.getPath("assets", assets.relativize(f).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        // each library's R: the symbols of its own R.txt, with the values of the merged one
        Map<String, String> values = new HashMap<>();
        // Merged R.txt lines look like "int id title 0x7f0a0001", which is split into type,
        // resource type, name and value and keyed as "id title". Lines with fewer than four fields
        // are skipped.
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, String> lib : libraryR.entrySet()) {
            Map<String, Map<String, String>> types = new TreeMap<>();
            for (String line : lib.getValue().split("\n")) {
                String[] f = line.trim().split(" ", 4);
                if (f.length < 4) continue;
                String value = values.get(f[1] + " " + f[2]);
                // A symbol absent from the merged R gets "{ }" for int[], keeps its own value for
                // styleable ints (an index such as 3, not an id), and gets 0 otherwise.
                if (value == null) value = f[0].equals("int[]") ? "{ }" : f[1].equals("styleable") ? f[3] : "0";
                // Fields are grouped by resource type and sorted by name. A duplicate from
                // concatenated R.txt texts overwrites the earlier entry.
                types.computeIfAbsent(f[1], t -> new TreeMap<>()).put(f[2], f[0] + " " + value);
            }
            StringBuilder java = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> type : types.entrySet()) {
                java.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (Map.Entry<String, String> field : type.getValue().entrySet()) {
                    String[] tv = field.getValue().split(" ", 2);
                    // An int[] value such as "{ 0x7f04, 0x7f05 }" becomes "new int[]{ 0x7f04,
                    // 0x7f05 }". The fields are static but not final.
                    java.append("        public static ").append(tv[0]).append(' ').append(field.getKey()).append(" = ")
                            .append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
                }
                java.append("    }\n");
            }
            // The package gives the folder, so "a.b" becomes generated-sources/r/a/b/R.java.
            Path file = rOut.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }

        // Properties file that Robolectric reads from the test classpath. It points at the merged
        // manifest and the packaged resources and sets com.alsanex as the R package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.alsanex\n");
    }

    // what Debian's aapt can't read in the AARs' res
    static String rewrite(String xml, String folder) {
        // The replacements are applied in order. The first two turn both forms of <id name="x">
        // into an id item.
        xml = xml.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>");
        xml = xml.replaceAll("<id name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
        // The format attribute is removed from declarations of android: attrs, in either attribute
        // order.
        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=(\"android:[^\"]+\")", "<attr name=$1");
        xml = xml.replaceAll("<attr name=(\"android:[^\"]+\") format=\"[^\"]*\"", "<attr name=$1");
        // Percentage dimens such as "50%" are turned into typed items.
        xml = xml.replaceAll("<dimen name=(\"[^\"]+\")>([0-9.]+%)</dimen>", "<item name=$1 type=\"dimen\">$2</item>");
        // android:lStar is API 31: a local attr of the same field name in styleables, dropped elsewhere
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        // The item may have spaces before it on its line.
        xml = xml.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml;
    }

    // material's <macro>s: each @macro/x is replaced by its value, the macros dropped
    static void expandMacros(List<Path> dirs) throws IOException {
        Map<String, String> macros = new HashMap<>();
        // The leading \s* makes removing a macro also remove its indentation and line break. Only
        // macros whose value contains no tags match.
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files = new ArrayList<>();
        for (Path dir : dirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        for (Path f : files) {
            String text = Files.readString(f);
            // First pass: each definition is stored in one map shared by all files, and a later
            // definition of the same name overwrites an earlier one. Definitions are stripped from
            // the files.
            if (!text.contains("<macro")) continue;
            Matcher m = macro.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2));
            Files.writeString(f, m.replaceAll(""));
        }
        if (macros.isEmpty()) return;
        for (Path f : files) {
            String text = Files.readString(f);
            if (!text.contains("@macro/")) continue;
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(text);
            // Second pass: an unknown @macro/name is left as it is. quoteReplacement keeps a $ or
            // \ in a value literal.
            Files.writeString(f, m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group()))));
        }
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // Directories and META-INF entries are skipped, except .kotlin_module files and
            // META-INF/services, which are still unpacked.
            if (e.isDirectory() || (name.startsWith("META-INF/") && !name.endsWith(".kotlin_module")
                    && !name.startsWith("META-INF/services/"))) continue;
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            // Files.copy reads from the ZipInputStream only up to the end of the current entry, so
            // each entry goes to its own file.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing folder yields an empty list rather than an exception.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parent folder, so each folder is
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
