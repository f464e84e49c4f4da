// Paper server stand-in (stubs/, see README): a point.
package org.bukkit.util;

public final class Vector {

  final double x;
  final double y;
  final double z;

  public Vector(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
