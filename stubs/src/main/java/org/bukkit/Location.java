// Paper server stand-in (stubs/, see README): a position in a world.
package org.bukkit;

import org.bukkit.util.Vector;

public final class Location {

  private final World world;
  private final double x;
  private final double y;
  private final double z;

  public Location(World world, double x, double y, double z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public World getWorld() {
    return world;
  }

  public int getBlockX() {
    return (int) Math.floor(x);
  }

  public int getBlockZ() {
    return (int) Math.floor(z);
  }

  public Vector toVector() {
    return new Vector(x, y, z);
  }
}
