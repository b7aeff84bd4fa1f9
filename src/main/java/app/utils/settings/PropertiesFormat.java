package app.utils.settings;

import java.io.InputStream;
import java.io.OutputStream;

/** Serializer that neither writes nor reads anything. */
class PropertiesFormat extends PropertyStore {

  /**
   * A KeyValueStore load with this format clears the store and restores nothing.
   */
  @Override
  public void write(PreferenceStore source, OutputStream target) {
  }

  @Override
  public void read(PreferenceStore target, InputStream source) {
  }
}
