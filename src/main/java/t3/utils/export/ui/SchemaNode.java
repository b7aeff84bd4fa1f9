/*
 * Tree node for one schema whose children are one SchemaTypeNode per distinct table type found in
 * that schema in any catalog, since the catalog argument is null.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaNode extends DbTreeNode {
  private final String schemaName;
  final ConnectionTree owner;

  public SchemaNode(ConnectionTree owner, String schemaName) {
    super(owner);
    this.owner = owner;
    this.schemaName = schemaName;
  }

  @Override
  public String getText() {
    return schemaName;
  }

  @Override
  public List loadChildren(MetadataCache metadata) {
    // Child order follows the Set returned by listTypes, so it is not defined.
    return metadata.listTypes(null, schemaName).stream()
        .map(typeName -> new SchemaTypeNode(owner, null, schemaName, typeName))
        .collect(Collectors.toList());
  }

  @Override
  public Image getImage() {
    return ConnectionTree.databaseIcon.get();
  }
}
