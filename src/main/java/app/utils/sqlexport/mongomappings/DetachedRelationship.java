/*
 * Maps a nested field to its own table with no key linking it to its parent. When bound, a schema
 * pass asks the base class to create its table, and each record found gets a new table record. It
 * serialises with the DETACH type tag, and every copy method returns a new instance built by the
 * copy constructor.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.RecordStatements;

public class DetachedRelationship extends BaseMapping implements LinkMapping, MappingVisitor {

	public DetachedRelationship() {

	}

	public DetachedRelationship( DetachedRelationship linkMapping ) {
		super( linkMapping );
	}

	public DetachedRelationship copy() {
		return new DetachedRelationship( this );
	}

	@Override
	public boolean isRelational() {
		return true;
	}

	@Override
	public void collectInto( List modifiedNodes ) {
		// An unbound mapping adds nothing, so modifiedNodes is left unchanged.
		if( isBound() ) createTable( modifiedNodes );
	}

	@Override
	protected RecordStatements findRecordInternal( SqlRecordSession session, DocumentField record ) {
		return createTableRecord( session, record );
	}

	@Override
	public Map< String, Object > toMap() {
		Map< String, Object > map = super.toMap();
		map.put( "type", RelationshipType.DETACH.name() );
		return map;
	}

	public static DetachedRelationship fromMap( FieldMapping parent, Map< String, Object > map ) {
		return (DetachedRelationship)initFromMap( parent, new DetachedRelationship(), map );
	}

	@Override
	public Relationship copyAsMapping() {
		return copy();
	}

	@Override
	public Copyable copyAsNode() {
		return copy();
	}
}
