/*
 * Forwards each NotificationSink call it implements (show, dismiss and contains) unchanged to the
 * wrapped sink and returns its result.
 */
package t3.eldanex.gui.banner;

class DelegatingBannerListener implements NotificationSink {

  final NotificationSink delegate;

  DelegatingBannerListener(NotificationSink delegate) {
    this.delegate = delegate;
  }

  @Override
  public void show(Notification notification) {
    delegate.show(notification);
  }

  @Override
  public void dismiss(Messages key) {
    delegate.dismiss(key);
  }

  @Override
  public boolean contains(Messages key) {
    return delegate.contains(key);
  }
}
