package net.syletec.seedveil.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Replaces the structure seeds of the server config files with new random values, so structure
 * positions can no longer be worked out from the world seed. Takes effect after a restart.
 */
public final class ConfigScrambler {

    /** Every structure seed key that Spigot reads under {@code world-settings.<world>}. */
    static final List<String> STRUCTURE_KEYS = List.of(
            "seed-village", "seed-desert", "seed-igloo", "seed-jungle", "seed-swamp", "seed-monument",
            "seed-shipwreck", "seed-ocean", "seed-outpost", "seed-endcity", "seed-slime", "seed-nether",
            "seed-mansion", "seed-fossil", "seed-portal", "seed-ancientcity", "seed-trailruins",
            "seed-trialchambers", "seed-buriedtreasure", "seed-mineshaft", "seed-stronghold");

    /**
     * structureKeysSet is worlds times the key count; for example 3 worlds × 21 keys = 63.
     */
    public record ScrambleResult(int structureKeysSet, boolean featureSeedsSet) {
    }

    private final Path serverDir;
    private final SecureRandom random = new SecureRandom();

    public ConfigScrambler(Path serverDir) {
        this.serverDir = serverDir;
    }

    /** Counts the {@code .mca} region files of the worlds, the nether's and the end's region folders included. */
    public int countRegionFiles(List<Path> worlds) throws IOException {
        int count = 0;
        for (Path world : worlds) {
            // DIM-1 holds the nether's regions and DIM1 the end's, inside the world folder.
            for (Path region : List.of(world.resolve("region"), world.resolve("DIM-1/region"), world.resolve("DIM1/region"))) {
                // A world that has not written a region folder yet has no files to count.
                if (!Files.isDirectory(region)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(region)) {
                    count += (int) files.filter(file -> file.getFileName().toString().endsWith(".mca")).count();
                }
            }
        }
        return count;
    }

    /**
     * Writes a new random value for every structure seed key of each world into {@code spigot.yml}
     * (created when missing) and turns on Paper's random feature seeds where
     * {@code config/paper-world-defaults.yml} exists. Other keys stay.
     */
    public ScrambleResult scramble(List<Path> worlds) throws IOException {
        final File spigot = serverDir.resolve("spigot.yml").toFile();
        final YamlConfiguration config = load(spigot);
        int set = 0;
        for (Path world : worlds) {
            for (String key : STRUCTURE_KEYS) {
                // The key uses only the folder name, so two worlds with the same name write the
                // same keys, yet both count in set. nextInt may be negative.
                config.set("world-settings." + world.getFileName() + "." + key, random.nextInt());
                set++;
            }
        }
        // spigot.yml is saved before Paper's file is touched, so a failure there leaves the new
        // structure seeds written.
        config.save(spigot);

        final File paper = serverDir.resolve("config").resolve("paper-world-defaults.yml").toFile();
        // Unlike spigot.yml, a missing Paper file is not created.
        if (!paper.exists()) {
            return new ScrambleResult(set, false);
        }
        final YamlConfiguration defaults = load(paper);
        defaults.set("feature-seeds.generate-random-seeds-for-all", true);
        defaults.save(paper);
        return new ScrambleResult(set, true);
    }

    /** The file's configuration, or an empty one when the file does not exist. */
    private static YamlConfiguration load(File file) throws IOException {
        final YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (InvalidConfigurationException e) {
                // Malformed YAML becomes an IOException, so callers handle a single failure type.
                throw new IOException(e.getMessage(), e);
            }
        }
        return config;
    }
}
