/*
 * Assembles a Notification step by step: the constructor creates it from a key and message, the
 * chained setters mark it persistent or set its license date and level, and build hands it over.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import t3.utils.connman.version.LicenseDate;

public class BannerBuilder {

  private Notification banner;

  public BannerBuilder(Messages key, String message) {
    banner = new Notification(key, message);
  }

  /**
   * build clears the builder, so any setter called afterwards throws NullPointerException; call
   * build last.
   */
  public Notification build() {
    Notification copy = this.banner;
    this.banner = null;
    return copy;
  }

  public BannerBuilder setPersistent() {
    this.banner.persistent = true;
    return this;
  }

  public BannerBuilder setSource(LicenseDate source) {
    Preconditions.checkNotNull(source);
    this.banner.licenseDate = source;
    return this;
  }

  public BannerBuilder setAction(NotificationLevel action) {
    Preconditions.checkNotNull(action);
    this.banner.level = action;
    return this;
  }

}
