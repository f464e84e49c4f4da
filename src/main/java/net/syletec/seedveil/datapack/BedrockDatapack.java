/*
 * Writes a datapack that overrides vanilla worldgen JSON so the bedrock random_name keys, and
 * optionally deepslate, carry a per-server secret token. generate reads or creates the token,
 * builds the replacement map, deletes the previous pack, and loads each listed vanilla file from
 * the server classpath. It rewrites matching random_name values in place and writes only the files
 * that changed. It then writes pack.mcmeta from the jar's version.json and records a manifest in
 * the data directory, which readManifest reads back later.
 */
package net.syletec.seedveil.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Generates a noise-settings datapack with randomized bedrock blocks.
 *
 * <p>Generation copies the vanilla worldgen files out of the server jar (the data-pack version
 * is read from the jar too, so it is never hardcoded), substitutes {@code random_name} references to
 * the bedrock blocks, and wipes the previously generated pack before writing.</p>
 */
public final class BedrockDatapack {

    /**
     * PACK_ID also names the folder under datapack/ that generate deletes and rewrites on every
     * run.
     */
    public static final String PACK_ID = "seedveil-bedrock";
    public static final String NAMESPACE = "seedveil";
    /**
     * The token and manifest files live directly in the data directory, outside the pack folder.
     * Deleting the pack therefore never resets the token.
     */
    public static final String TOKEN_FILE = "bedrock-token.txt";
    public static final String MANIFEST_FILE = "manifest.json";

    /** Vanilla worldgen files scanned for bedrock {@code random_name} references. */
    static final List<String> WORLDGEN_FILES = List.of(
            "noise_settings/overworld",
            "noise_settings/large_biomes",
            "noise_settings/amplified",
            "noise_settings/caves",
            "noise_settings/floating_islands",
            "noise_settings/nether",
            "material_rule/bedrock_floor",
            "material_rule/bedrock_roof",
            "material_rule/overworld/underground"
    );

    /**
     * Classpath prefix inside the server jar. Each WORLDGEN_FILES entry gets ".json" appended
     * here, and the same relative path under data/minecraft/worldgen in the pack overrides that
     * vanilla file.
     */
    private static final String RESOURCE_DIR = "/data/minecraft/worldgen/";
    /**
     * Pretty printing keeps the written JSON readable. Disabling HTML escaping stops Gson from
     * writing characters such as '=' or '<' as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private BedrockDatapack() {
    }

    /**
     * deepslate chooses the three-entry replacement map over the two-entry one.
     */
    public record Options(boolean enabled, boolean deepslate) {
    }

    /**
     * files holds the WORLDGEN_FILES names that were actually written, in list order. packFormat
     * is either "major.minor" or a single integer string.
     */
    public record Result(Path root, List<String> files, String packFormat) {
    }

    /**
     * Reads the bedrock-datapack options straight from {@code config.yml}; defaults apply when the
     * file does not exist.
     */
    public static Options readOptions(Path dataDir) {
        Path config = dataDir.resolve("config.yml");
        // With no config file the defaults match the getBoolean defaults below, so a missing file
        // and missing keys behave the same.
        if (!Files.exists(config)) {
            return new Options(true, false);
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config.toFile());
        return new Options(
                yaml.getBoolean("bedrock-datapack.enabled", true),
                yaml.getBoolean("bedrock-datapack.randomize-deepslate", false)
        );
    }

    /**
     * Loads the pack token, creating it on first run. The token is embedded in every replacement
     * {@code random_name}, so randomness matters here — {@link SecureRandom}, 16 bytes hex.
     */
    public static String loadOrCreateToken(Path dataDir) throws IOException {
        Path file = dataDir.resolve(TOKEN_FILE);
        if (Files.exists(file)) {
            String existing = Files.readString(file, StandardCharsets.UTF_8).trim();
            // A stored token is reused only if, after trimming, it is 16 to 64 lowercase hex
            // characters. An empty, uppercase or damaged value falls through and is replaced by a
            // new token, which changes every replacement name.
            if (existing.matches("[a-f0-9]{16,64}")) {
                return existing;
            }
        }
        // 16 bytes format to 32 hex characters, inside the accepted range, so the next run reuses
        // the token.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        // The data directory may not exist yet on first run.
        Files.createDirectories(dataDir);
        Files.writeString(file, token + System.lineSeparator(), StandardCharsets.UTF_8);
        return token;
    }

    /**
     * Maps the vanilla bedrock {@code random_name} values to token-suffixed ones; deepslate is only
     * included when requested.
     */
    static Map<String, String> replacements(String token, boolean deepslate) {
        // Example: with token "ab12", "minecraft:bedrock_floor" maps to
        // "seedveil:bedrock_floor_ab12".
        String floor = "seedveil:bedrock_floor_" + token;
        String roof = "seedveil:bedrock_roof_" + token;
        return deepslate
                ? Map.of(
                        "minecraft:bedrock_floor", floor,
                        "minecraft:bedrock_roof", roof,
                        "minecraft:deepslate", "seedveil:deepslate_" + token)
                : Map.of("minecraft:bedrock_floor", floor, "minecraft:bedrock_roof", roof);
    }

    public static Result generate(Path dataDir, Options options) throws IOException {
        String token = loadOrCreateToken(dataDir);
        Map<String, String> replacements = replacements(token, options.deepslate());

        Path root = dataDir.resolve("datapack").resolve(PACK_ID);
        // Removing the old pack first keeps a file from an earlier run from lingering after it
        // stops matching, for example once deepslate is turned off.
        deleteRecursively(root);
        Path worldgenDir = root.resolve("data").resolve("minecraft").resolve("worldgen");

        List<String> written = new ArrayList<>();
        for (String name : WORLDGEN_FILES) {
            JsonElement json = readVanilla(RESOURCE_DIR + name + ".json");
            if (json == null) {
                // Absent in this version: skipped, never fatal.
                continue;
            }
            // A file with no matching random_name is not written, so the pack only overrides files
            // it actually changes.
            if (replaceRandomNames(json, replacements) == 0) {
                continue;
            }
            Path target = worldgenDir.resolve(name + ".json");
            Files.createDirectories(target.getParent());
            // replaceRandomNames mutated json in place, so serializing it writes the replaced
            // names.
            Files.writeString(target, GSON.toJson(json), StandardCharsets.UTF_8);
            written.add(name);
        }

        // If this throws, the old pack is already deleted and nothing new was written, so no pack
        // remains.
        if (written.isEmpty()) {
            throw new IOException(
                    "No noise_settings/material_rule file with a bedrock rule was found in the server jar.");
        }

        // This runs after the worldgen files are written. If version.json cannot be read, those
        // files stay without a pack.mcmeta and the manifest is not updated.
        String packFormat = writePackMeta(root);

        JsonObject manifest = new JsonObject();
        manifest.addProperty("packFormat", packFormat);
        manifest.addProperty("deepslate", options.deepslate());
        JsonArray files = new JsonArray();
        written.forEach(files::add);
        manifest.add("files", files);
        Files.writeString(dataDir.resolve(MANIFEST_FILE), GSON.toJson(manifest), StandardCharsets.UTF_8);

        // List.copyOf hands the caller an unmodifiable list.
        return new Result(root, List.copyOf(written), packFormat);
    }

    /**
     * The manifest of the currently generated pack, or {@code null} when nothing has been generated
     * or it cannot be read.
     */
    public static JsonObject readManifest(Path dataDir) {
        Path file = dataDir.resolve(MANIFEST_FILE);
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws IllegalStateException, a RuntimeException, when the file is
            // not an object. The catch turns that into null as well.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static JsonElement readVanilla(String resource) throws IOException {
        // The leading "/" makes the name absolute on the classpath of MinecraftServer's class
        // loader. A resource that is not there gives a null stream and a null result.
        try (InputStream in = MinecraftServer.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        }
    }

    /**
     * Replaces string {@code "random_name"} values that have an entry in {@code replacements}, in
     * place; a value that is not a string is left untouched.
     *
     * @return how many values were replaced
     */
    static int replaceRandomNames(JsonElement element, Map<String, String> replacements) {
        // Walks objects and arrays recursively, and primitives add 0. A string random_name that is
        // not in the map is left unchanged. A random_name holding an object or array is searched
        // like any other value. Example: {"a":[{"random_name":"minecraft:bedrock_roof"}]} returns
        // 1.
        int count = 0;
        if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                JsonElement value = entry.getValue();
                if ("random_name".equals(entry.getKey()) && value.isJsonPrimitive()
                        && value.getAsJsonPrimitive().isString()) {
                    String replacement = replacements.get(value.getAsString());
                    if (replacement != null) {
                        obj.add(entry.getKey(), new JsonPrimitive(replacement));
                        count++;
                    }
                } else {
                    count += replaceRandomNames(value, replacements);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                count += replaceRandomNames(child, replacements);
            }
        }
        return count;
    }

    // ---- pack.mcmeta ----

    private static String writePackMeta(Path root) throws IOException {
        // A null from readVanilla reaches packSection, which throws because no version can be
        // found.
        JsonObject pack = packSection(readVanilla("/version.json"));
        JsonObject meta = new JsonObject();
        meta.add("pack", pack);
        Files.writeString(root.resolve("pack.mcmeta"), GSON.toJson(meta), StandardCharsets.UTF_8);
        // Example: min_format [5, 2] gives "5.2", and pack_format 7 gives "7".
        return pack.has("min_format")
                ? pack.getAsJsonArray("min_format").get(0).getAsInt()
                        + "." + pack.getAsJsonArray("min_format").get(1).getAsInt()
                : String.valueOf(pack.get("pack_format").getAsInt());
    }

    /**
     * Builds the {@code pack.mcmeta} "pack" object from the server's {@code version.json}.
     * A major/minor data version becomes {@code min_format}/{@code max_format}; a single integer
     * becomes {@code pack_format}.
     */
    static JsonObject packSection(JsonElement version) throws IOException {
        // -1 marks "no version found" until a branch below sets major.
        int major = -1;
        int minor = -1;
        boolean newStyle = false;
        if (version != null && version.isJsonObject() && version.getAsJsonObject().has("pack_version")) {
            JsonObject pv = version.getAsJsonObject().getAsJsonObject("pack_version");
            if (pv.has("data_major")) {
                major = pv.get("data_major").getAsInt();
                // A missing data_minor counts as 0.
                minor = pv.has("data_minor") ? pv.get("data_minor").getAsInt() : 0;
                newStyle = true;
            } else if (pv.has("data")) {
                JsonElement data = pv.get("data");
                // An array data [a, b] gives major a and minor b, with minor 0 when there is only
                // one element. A non-array value is read as one integer and produces the older
                // pack_format layout.
                if (data.isJsonArray() && !data.getAsJsonArray().isEmpty()) {
                    major = data.getAsJsonArray().get(0).getAsInt();
                    minor = data.getAsJsonArray().size() > 1 ? data.getAsJsonArray().get(1).getAsInt() : 0;
                    newStyle = true;
                } else {
                    major = data.getAsInt();
                }
            }
        }
        // Negative numbers read from the file also fail here.
        if (major < 0) {
            throw new IOException("Could not read the data pack version from version.json.");
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("description", "SeedVeil - bedrock pattern protection");
        if (newStyle) {
            JsonArray min = new JsonArray();
            min.add(major);
            min.add(minor);
            pack.add("min_format", min);
            // max_format takes only the major number. Example: data_major 5 with data_minor 2
            // gives min_format [5, 2] and max_format 5.
            pack.addProperty("max_format", major);
        } else {
            pack.addProperty("pack_format", major);
        }
        return pack;
    }

    private static void deleteRecursively(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (var walk = Files.walk(root)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted. try-with-resources closes the walk stream.
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }
}
