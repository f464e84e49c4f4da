// Paper server stand-in (stubs/, see README): a structure that generation placed in a world.
package org.bukkit.generator.structure;

import org.bukkit.util.BoundingBox;

public final class GeneratedStructure {

  private final Structure structure;
  private final BoundingBox box;

  public GeneratedStructure(Structure structure, BoundingBox box) {
    this.structure = structure;
    this.box = box;
  }

  public Structure getStructure() {
    return structure;
  }

  public BoundingBox getBoundingBox() {
    return box;
  }
}
