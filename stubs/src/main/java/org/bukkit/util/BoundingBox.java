// Paper server stand-in (stubs/, see README): an axis-aligned box, min corner inclusive, max corner exclusive.
package org.bukkit.util;

public final class BoundingBox {

  private final double minX;
  private final double minY;
  private final double minZ;
  private final double maxX;
  private final double maxY;
  private final double maxZ;

  public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
    minX = Math.min(x1, x2);
    minY = Math.min(y1, y2);
    minZ = Math.min(z1, z2);
    maxX = Math.max(x1, x2);
    maxY = Math.max(y1, y2);
    maxZ = Math.max(z1, z2);
  }

  public double getMinX() {
    return minX;
  }

  public double getMinZ() {
    return minZ;
  }

  public boolean contains(Vector v) {
    return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ;
  }

  public boolean overlaps(BoundingBox o) {
    return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
  }
}
