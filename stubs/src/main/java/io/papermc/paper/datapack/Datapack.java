// Paper server stand-in (stubs/, see README): a data pack.
package io.papermc.paper.datapack;

public interface Datapack {

  /** Where a pack goes in the load order. */
  enum Position {
    /**
     * Only TOP here; Paper also has BOTTOM.
     */
    TOP
  }
}
