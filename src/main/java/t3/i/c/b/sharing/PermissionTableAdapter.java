package t3.i.c.b.sharing;

import java.util.UUID;

import app.model.Resource2;
import app.utils.KeyedStore;

/**
 * Lets ListUtil.sortByStore group resources by their parent.
 */
class PermissionTableAdapter extends KeyedStore<Resource2> {

  /** group based on parent; resources without a parent share the token key */
  @Override
  protected String getKey(Resource2 element) {
    UUID pid = element.getParentId();
    return pid == null ? token : pid.toString();
  }

  @Override
  protected String getDisplayName(Resource2 element) {
    return element.getName();
  }

  @Override
  protected void setName(Resource2 element, String name) {
    element.setName(name);
  }
}
