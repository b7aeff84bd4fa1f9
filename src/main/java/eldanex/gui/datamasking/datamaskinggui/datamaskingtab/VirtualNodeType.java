/*
 * Two virtual node kinds, each carrying a display label that toString returns and fromString maps
 * back to the constant.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.Optional;

enum VirtualNodeType {
  VIRTUAL_SUB_FIELDS("Fields"),
  VIRTUAL_INDICES("Indices");

  private final String nodeDescription;

  VirtualNodeType( final String nodeDescription ) {
    this.nodeDescription = nodeDescription;
  }

  final String getNodeDescription() { return nodeDescription; }

  @Override
  public String toString() {
    return nodeDescription;
  }

  static Optional fromString( final String node ) {
    // The match is exact and case-sensitive; an unknown label or null gives an empty Optional.
    return EnumSet.allOf(VirtualNodeType.class).stream().filter( y -> y.getNodeDescription().equals(node) ).findAny();
  }
}
