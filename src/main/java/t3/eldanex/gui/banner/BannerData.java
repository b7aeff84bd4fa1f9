/*
 * Immutable value holding a type, a priority and an optional LicenseDate; the private constructor
 * allows creation only through the two factories.
 */
package t3.eldanex.gui.banner;

import t3.utils.connman.version.LicenseDate;

public class BannerData {
  final int type;
  final int priority;
  final boolean hasSource;
  final LicenseDate source;

  private BannerData(int type, int priority, boolean hasSource, LicenseDate source) {
    this.type = type;
    this.priority = priority;
    this.hasSource = hasSource;
    this.source = source;
  }

  /**
   * Unsourced entries have hasSource false and a null source.
   */
  public static BannerData of(final int type, final int priority) {
    return new BannerData(type, priority, false, null);
  }

  public static BannerData ofSourced(final int type, final int priority, final LicenseDate source) {
    return new BannerData(type, priority, true, source);
  }
}
