/*
 * Node kinds, stored by name in maps to choose the deserializer.
 */
package t3.eldanex.gui.schema.tree;

enum NodeType {
	CONCRETE_FIELD,
	FOREIGN_KEY
}
