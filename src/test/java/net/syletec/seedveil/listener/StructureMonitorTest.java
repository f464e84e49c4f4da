/*
 * Checks the structure monitor. Moves into the boxes of distinct tracked structures within the
 * window are counted, and moderators are alerted once the threshold is reached.
 */
package net.syletec.seedveil.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.syletec.seedveil.ServerTest;

import org.junit.jupiter.api.Test;

class StructureMonitorTest extends ServerTest {

  @Test
  void distinctTrackedStructuresAlertOncePerWindow() throws Exception {
    // The mixed-case name is tracked as mansion, and the unknown name does not stop the other four
    // from being tracked.
    reload("structure-monitor:\n  threshold: 3\n  structures: [stronghold, Mansion, monument, igloo, no_such_thing]\n");
    // Each line places a named structure box in world between two corners; the igloo at x 5000 is
    // the one in the unloaded chunk.
    run("structure world stronghold 32 0 0 48 100 16", "structure world village_plains 64 0 0 80 100 16",
        "structure world mansion 96 0 0 112 100 16", "structure world igloo 5000 0 0 5016 100 16",
        "structure world monument 128 0 0 144 100 16", "structure world igloo 160 0 0 176 100 16");
    run("join Alex", "join Mod en_US seedveil.notify");
    // In and out of the stronghold twice, the untracked village, the mansion, then an unloaded chunk.
    run("move Alex world 40 50 8", "move Alex world 8 50 8", "move Alex world 40 50 8", "move Alex world 72 50 8",
        "move Alex world 100 50 8", "move Alex world 5008 50 8");
    // Only two distinct tracked structures count here: the stronghold once despite two entries,
    // and the mansion; the village is untracked and the far igloo is not counted.
    assertEquals(List.of(), player("Mod").messages);
    // The mansion again adds nothing, and the monument makes three and raises the alert; the igloo
    // after it raises no second alert inside the 30-minute window.
    run("move Alex world 100 50 8", "move Alex world 136 50 8", "move Alex world 168 50 8");
    assertEquals(List.of("[SeedVeil] Alex entered 3 seed-revealing structures within 30 minutes: stronghold, mansion, monument"),
        player("Mod").messages);
  }
}
