/*
 * Stand-in for the mod loaders' remapping toolchain: copies the mod's two source parts into one
 * generated source folder, rewriting the numbered Fabric intermediary (class_N, method_N, field_N,
 * comp_N) and Forge SRG (m_N_, f_N_) tokens into the Mojang names of stubs/names.tsv. Files named
 * on the exclusion list are skipped. The sources themselves are never edited.
 *
 * Arguments: names.tsv, exclusion list, output folder, project root, then the source folders
 * relative to the root.
 */
package remap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class NameRewrite {
    private static final Pattern TOKEN = Pattern.compile(
            "\\b(net\\.minecraft\\.)?(class_\\d+)\\b|\\b((?:method|field|comp)_\\d+)\\b|\\b([mf]_\\d+_)(?![\\w$])");

    public static void main(String[] args) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols.length >= 2 && !line.startsWith("#")) names.put(cols[0], cols[1]);
        }
        Path root = Path.of(args[3]);
        Set<Path> excluded = new HashSet<>();
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            String path = line.strip().split("\\s+", 2)[0];
            if (!path.isEmpty() && !path.startsWith("#")) excluded.add(root.resolve(path).normalize());
        }
        Path out = Path.of(args[2]);
        if (Files.exists(out)) {
            try (Stream<Path> old = Files.walk(out)) {
                for (Path p : old.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
            }
        }
        Map<Path, Path> written = new HashMap<>();
        for (int i = 4; i < args.length; i++) {
            Path src = root.resolve(args[i]).normalize();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(src)) {
                files = walk.filter(p -> p.toString().endsWith(".java")).sorted().toList();
            }
            for (Path file : files) {
                if (excluded.contains(file.normalize())) continue;
                Path rel = src.relativize(file);
                Path twin = written.put(rel, file);
                if (twin != null) throw new IllegalStateException(file + " and " + twin + " are both in the build");
                Path target = out.resolve(rel);
                Files.createDirectories(target.getParent());
                Files.writeString(target, rewrite(Files.readString(file, StandardCharsets.UTF_8), names), StandardCharsets.UTF_8);
            }
        }
    }

    static String rewrite(String source, Map<String, String> names) {
        Matcher m = TOKEN.matcher(source);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String token = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            String name = names.get(token);
            if (name == null) {
                name = m.group();
            } else if (m.group(2) != null) {
                name = m.group(1) != null ? name.replace('$', '.') : name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(name));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
