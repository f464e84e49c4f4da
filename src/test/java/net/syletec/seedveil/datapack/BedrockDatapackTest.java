/*
 * Checks the generated bedrock data pack. It covers the random token inside the noise settings
 * files, the pack section built from a version document, the manifest, and how the pack follows
 * the randomize-deepslate and enabled options across restarts.
 */
package net.syletec.seedveil.datapack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

import net.syletec.seedveil.ServerTest;

import org.junit.jupiter.api.Test;

class BedrockDatapackTest extends ServerTest {

  private static String worldgen(String name) throws IOException {
    return Files.readString(data("datapack/seedveil-bedrock/data/minecraft/worldgen/noise_settings/" + name + ".json"));
  }

  /** The pack section without its description. */
  private static String withoutDescription(Object pack) {
    // Strips "description":"..." together with its trailing comma, e.g.
    // {"description":"x","pack_format":57} becomes {"pack_format":57}; this relies on the
    // description not being the last key.
    return pack.toString().replaceAll("\"description\":\"[^\"]*\",", "");
  }

  private static String pack(String version) throws IOException {
    return withoutDescription(BedrockDatapack.packSection(JsonParser.parseString(version)));
  }

  @Test
  void theBedrockPackIsWrittenAndOffered() throws Exception {
    // The token saved at startup must appear in the names written into both the overworld and
    // nether settings.
    final String token = Files.readString(data("bedrock-token.txt")).trim();
    assertTrue(worldgen("overworld").contains("\"seedveil:bedrock_floor_" + token + "\""));
    assertTrue(worldgen("overworld").contains("\"minecraft:deepslate\""));
    assertTrue(worldgen("nether").contains("\"seedveil:bedrock_roof_" + token + "\""));
    // The pack offered to the server declares format 88.0 as min_format [88,0] and max_format 88.
    assertEquals("{\"min_format\":[88,0],\"max_format\":88}", withoutDescription(server.datapacks.get("seedveil-bedrock")));
    assertEquals(2, BedrockDatapack.readManifest(data("")).getAsJsonArray("files").size());

    // After a restart the deepslate name carries the same token, so the token file survives
    // restarts.
    restart("bedrock-datapack:\n  randomize-deepslate: true\n");
    assertTrue(worldgen("overworld").contains("\"seedveil:deepslate_" + token + "\""));
    restart("bedrock-datapack:\n  enabled: false\n");
    // With the pack disabled, nothing is offered at all.
    assertTrue(server.datapacks.isEmpty());
  }

  @Test
  void packSectionReadsNewAndOldVersionStyles() throws IOException {
    // The newer style with data_major 88 and data_minor 1 becomes min_format [88,1] and max_format
    // 88.
    assertEquals("{\"min_format\":[88,1],\"max_format\":88}", pack("{\"pack_version\":{\"data_major\":88,\"data_minor\":1}}"));
    // A one-element data array is read as major 71 with minor 0.
    assertEquals("{\"min_format\":[71,0],\"max_format\":71}", pack("{\"pack_version\":{\"data\":[71]}}"));
    // A plain numeric data version gives only the older pack_format key, here 57.
    assertEquals("{\"pack_format\":57}", pack("{\"pack_version\":{\"resource\":46,\"data\":57}}"));
    // A version document without pack_version cannot yield a format and fails with IOException.
    assertThrows(IOException.class, () -> pack("{\"id\":\"1.21\"}"));
  }

  @Test
  void aTokenThatIsNotHexIsRegenerated() throws IOException {
    final String token = BedrockDatapack.loadOrCreateToken(data(""));
    // A second call reads back the stored token instead of drawing a new one.
    assertEquals(token, BedrockDatapack.loadOrCreateToken(data("")));
    // A token that is not 32 lowercase hex characters is replaced, and the file is rewritten
    // without the old text.
    Files.writeString(data(BedrockDatapack.TOKEN_FILE), "my-token\n");
    final String fresh = BedrockDatapack.loadOrCreateToken(data(""));
    assertTrue(fresh.matches("[a-f0-9]{32}"));
    assertNotEquals(token, fresh);
    assertFalse(Files.readString(data(BedrockDatapack.TOKEN_FILE)).contains("my-token"));
  }
}
