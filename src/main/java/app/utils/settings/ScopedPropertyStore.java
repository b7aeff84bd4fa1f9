/*
 * A prefixed view on its parent's delegate whose saves persist through the parent.
 */
package app.utils.settings;

class ScopedPropertyStore extends KeyValueStore {
  final KeyValueStore parent;

  ScopedPropertyStore(KeyValueStore parent, String prefix, PreferenceStore delegate) {
    super(prefix, delegate);
    this.parent = parent;
  }

  @Override
  public void save() {
    parent.save();
  }
}
