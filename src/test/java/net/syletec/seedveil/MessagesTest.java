/*
 * Checks the language of replies. The console follows default-language, and each player follows
 * the locale they joined with. A dropped-in messages_de file replaces only the prefix for German
 * players.
 */
package net.syletec.seedveil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessagesTest extends ServerTest {

  @Test
  void playersConsoleAndDroppedInFilesGetTheirLanguage() throws Exception {
    Files.writeString(data("messages_de.properties"), "prefix=[DE]\n");
    // A file with an empty language part must not be read as a language, so the console's reload
    // reply stays in Turkish.
    Files.writeString(data("messages_.properties"), "reload.done=not a language\n");
    reload("default-language: tr_TR\ncommands:\n  blocked: [seed]\n");
    assertEquals("[SeedVeil] Yapılandırma ve mesajlar yeniden yüklendi.", last());
    run("join Alex", "join Ayse tr_TR", "join Hans de_DE", "chat Alex /seed", "chat Ayse /seed", "chat Hans /seed");
    assertEquals(List.of("[SeedVeil] This command is disabled on this server."), player("Alex").messages);
    assertEquals(List.of("[SeedVeil] Bu komut bu sunucuda devre dışı."), player("Ayse").messages);
    assertEquals(List.of("[DE] This command is disabled on this server."), player("Hans").messages);
  }
}
