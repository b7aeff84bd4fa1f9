package app.utils.schema;

/**
 * Kind of access that produced a reference in an access path.
 */
public enum ReferenceKind {
	/**
	 * Reordering constants changes their ordinals and compareTo order.
	 */
	Expression, 
	Identifier, 
	MemberIndexAccess, 
	DatabaseGetSiblingOrSisterDB, 
	DatabaseGetCollection;
}
