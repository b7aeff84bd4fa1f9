/*
 * Acts as the root of a document-to-SQL mapping tree. It holds the target schema, the SQL type
 * registries for each format, the chosen primary key and the drop mode, and it rebuilds the
 * schema's tables on each pass over the tree. Child changes arrive in onChildChanged, which
 * rechecks the primary key and tells listeners which mappings changed. The key is kept both as a
 * dotted path and as the resolved field; updatePrimaryKey keeps them in step and sets this root's
 * relationship node to a key mapping or an auto-increment column. toMap and loadMap serialise the
 * whole configuration, and fromMap rebuilds a root from it.
 */
package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import app.utils.TextUtils2;
import app.utils.document.FieldType;
import t3.utils.sqlexport.SqlTypeRegistry;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.Database;

public class SqlSchemaMapping extends ColumnFactory {

	/**
	 * While null, collectInto does nothing, so no tables are built.
	 */
	private MappingSchema sqlDatabase;
	private Map< SqlFormat, SqlTypeRegistry > registries;
	/**
	 * Dotted path resolved against this root with resolvePath; null means no key is chosen.
	 */
	private String primaryKeyPath;
	private FieldMapping primaryKeyField;
	private List< SchemaMappingListener > listeners = new ArrayList<>();
	private DropMode dropTableMethod = DropMode.NO_DROP;
	/**
	 * Written into the relationship as an automatic key whenever primaryKeyPath is null.
	 */
	private int defaultPrimaryKeyValue = 0; // Used for the reference when no primary key is set

	public SqlSchemaMapping( String name, IdentifiedObjectType source, Map< SqlFormat, SqlTypeRegistry > registries, int defaultPrimaryKeyValue ) {
		super( new FieldSpec( null, name, source ) );
		this.defaultPrimaryKeyValue = defaultPrimaryKeyValue;
		// onFirstBind() runs before sqlDatabase and registries are assigned, so anything it
		// triggers sees both as null.
		onFirstBind();
		sqlDatabase = new MappingSchema( new Database(), "DB" );
		this.registries = registries;

		// The source's id field becomes the key only if its path resolves to a ValueMapping;
		// setPrimaryKey then also checks it with isValidPrimaryKey and calls notifyChanged.
		FieldSpec idField = source.getIdField();
		if( idField != null ) {
			List< String > idFieldPath = TextUtils2.splitToList2( idField.getPath(), "\\." );
			FieldMapping fieldMapping = resolvePath( idFieldPath );
			if( fieldMapping instanceof ValueMapping valueMapping ) setPrimaryKey( valueMapping );
		}
	}

	/**
	 * Copies defaultPrimaryKeyValue, sqlDatabase, registries, the key and the drop mode at this
	 * level; the listeners are not carried over here.
	 */
	public SqlSchemaMapping( SqlSchemaMapping original ) {
		super( original );
		this.defaultPrimaryKeyValue = original.defaultPrimaryKeyValue;
		this.sqlDatabase = original.sqlDatabase;
		this.registries = original.registries;
		this.dropTableMethod = original.dropTableMethod;
		this.primaryKeyPath = original.primaryKeyPath;
		// The key field is resolved again against this copy's tree instead of being taken from the
		// original.
		if( primaryKeyPath != null ) this.primaryKeyField = resolvePath( TextUtils2.splitToList2( primaryKeyPath, "\\." ) );
	}

	public SqlSchemaMapping copy() {
		return new SqlSchemaMapping( this );
	}

	public SqlSchemaMapping copyWithoutTable() {
		return copyWithTable( null );
	}

	/**
	 * Copies by a round trip through toMap and fromMap, so the copy gets newly built children,
	 * registries and schema. A null or non-object rootField keeps the spec stored in the map.
	 */
	public SqlSchemaMapping copyWithTable( FieldSpec rootField ) {
		return SqlSchemaMapping.fromMap( toMap(), rootField );
	}

	@Override
	public boolean isBound() {
		return true;
	}

	@Override
	public MappingSchema getSchema() {
		return sqlDatabase;
	}

	@Override
	public Map< SqlFormat, SqlTypeRegistry > getRegistries() {
		return registries;
	}

	@Override
	public int getDefaultPrimaryKeyValue() {
		return defaultPrimaryKeyValue;
	}

	public void setSqlDatabase( MappingSchema sqlDatabase ) {
		this.sqlDatabase = sqlDatabase;
		// Assigning a schema fills it at once with a pass over the tree; the list of modified
		// mappings is thrown away.
		if( this.sqlDatabase != null ) collectInto( new ArrayList<>() );
	}

	/**
	 * Runs a schema pass and gives the mappings whose SQL definition changed; empty without a database.
	 */
	public List< FieldMapping > getModifiedMappings() {
		List< FieldMapping > modified = new ArrayList<>();
		collectInto( modified );
		return modified;
	}

	public void notifyMappingsChanged() {
		if( sqlDatabase == null ) return;
		List< FieldMapping > modified = new ArrayList<>();
		collectInto( modified );
		notifyListeners( null, modified );
	}

	@Override
	public void collectInto( List modified ) {
		// Each pass starts from an empty schema, with tables and generated names cleared. A
		// mapping reported more than once during the pass is added to modified only once.
		if( sqlDatabase != null ) {
			sqlDatabase.clearTables();
			sqlDatabase.clearGeneratedNames();
			List updatedMappings = new LinkedList<>();
			super.collectInto( updatedMappings );
			modified.addAll( (List) updatedMappings.stream().distinct().collect( Collectors.toList() ) );
		}
	}

	@Override
	public void applyRegistries( Map registries ) {
		this.registries = (Map< SqlFormat, SqlTypeRegistry >) registries;

		// The queue holds only this root's direct fields and nothing is added to it, so deeper
		// mappings get the registries only through those fields' own applyRegistries.
		Queue< FieldMapping > queue = new LinkedList<>();
		queue.addAll( getFields() );

		while( !queue.isEmpty() ) {
			FieldMapping current = queue.remove();
			current.applyRegistries( registries );
		}
	}

	@Override
	protected void copyChildFrom( LinkedContainerMapping parent ) {
		super.copyChildFrom( parent );
		// After copying children from another schema, the key is chosen again from this source's
		// id field.
		resolveSqlPrimaryKey();
	}

	@Override
	protected void assignParent( FieldMapping parent ) {
		// A schema nested under another schema copies from it; under any other parent it becomes
		// an unlinked table.
		if( parent instanceof SqlSchemaMapping sqlSchema ) copyChildFrom( sqlSchema );
		else setRelation( new DetachedRelationship() );
	}

	protected void resolveSqlPrimaryKey() {
		// Assumes the field spec's type is an IdentifiedObjectType; any other type throws
		// ClassCastException.
		FieldSpec idField = ((IdentifiedObjectType)getSpec().getType()).getIdField();
		List< MongoType > validPrimaryKeyTypes = Arrays.asList(
			ScalarSchemaType.OBJECT_ID, ScalarSchemaType.STRING, ScalarSchemaType.NUMBER_INT, ScalarSchemaType.NUMBER_LONG, ScalarSchemaType.NUMBER_DECIMAL, ScalarSchemaType.NUMBER
		);
		// Only id fields of the listed scalar types can become the key; an id of any other type
		// leaves the current key unchanged.
		if( idField != null && validPrimaryKeyTypes.contains( idField.getType() ) ) {
			List< String > idFieldPath = TextUtils2.splitToList2( idField.getPath(), "\\." );
			FieldMapping fieldMapping = resolvePath( idFieldPath );
			if( fieldMapping instanceof ValueMapping valueMapping ) updatePrimaryKey( valueMapping );
		}
	}

	@Override
	protected boolean removeFieldInternal( FieldMapping child ) {
		// Removing the key field clears the key first, so the relationship switches to an
		// auto-increment column before the child is removed.
		if( child.equals( primaryKeyField ) ) updatePrimaryKey( null );
		return super.removeFieldInternal( child );
	}

	public PrimitiveMapping getPrimaryKeyField() {
		if( primaryKeyPath == null ) return null;
		List< String > path = TextUtils2.splitToList2( primaryKeyPath, "\\." );
		// Resolved from the stored path on each call rather than from the cached field.
		return (PrimitiveMapping)resolvePath( path );
	}

	/**
	 * Breadth-first walk over all nested fields. The visited set keeps a field reached twice from
	 * being handled twice, and the visitor gets the node of each field whose relationship node is
	 * a PrimaryKeyMapping.
	 */
	private void visitDescendants( Consumer< PrimaryKeyMapping > visitor ) {
		Set< FieldMapping > fieldMappings = new HashSet<>();
		Queue< FieldMapping > queue = new LinkedList<>( getFields() );
		while( !queue.isEmpty() ) {
			FieldMapping current = queue.remove();
			if( fieldMappings.contains( current ) ) continue;
			fieldMappings.add( current );

			MappingNode relationship = current.getRelation().getNode();
			if( relationship instanceof PrimaryKeyMapping primaryKey ) visitor.accept( primaryKey );

			if( current instanceof ContainerMapping containerMapping ) queue.addAll( containerMapping.getFields() );
		}
	}

	public void resolvePrimaryKeyTargets() {
		visitDescendants( ( primaryKey ) -> {
			// Only keys that have a reference name but no resolved field are filled in; resolved
			// ones are left untouched.
			if( primaryKey.getReferenceFieldName() != null && primaryKey.getReferencedField() == null ) {
				List< String > path = TextUtils2.splitToList2( primaryKey.getReferenceFieldName(), "\\." );
				primaryKey.setReferencedField( resolvePath( path ) );
			}
		} );
	}

	public List< FieldMapping > getFieldMappings() {
		List< FieldMapping > result = new ArrayList<>();
		// The root key comes first, then the referenced field of each nested key mapping, which
		// can be null if it was never resolved.
		if( primaryKeyPath != null ) result.add( getPrimaryKeyField() );
		visitDescendants( ( primaryKey ) -> { result.add( primaryKey.getReferencedField() ); } );
		return result;
	}

	public void setPrimaryKey( ValueMapping primaryKeyField ) {
		updatePrimaryKey( primaryKeyField );
		notifyChanged();
	}

	protected void updatePrimaryKey( FieldMapping primaryKeyField ) {
		if( primaryKeyField == null ) {
			primaryKeyPath = null;
			this.primaryKeyField = null;
		}
		else if( isValidPrimaryKey( primaryKeyField ) ) {
			primaryKeyPath = primaryKeyField.getSpec().getPath();
			this.primaryKeyField = primaryKeyField;
		}
		updateRelationship();
	}

	public boolean isValidPrimaryKey( FieldMapping fieldMapping ) {
		// A key must be a column mapping that is not inside an array and whose relation's source
		// field is this root.
		if( fieldMapping.isInArray() ) return false;
		if( fieldMapping.getRelation().getSourceField() != this ) return false;
		if( fieldMapping instanceof AbstractColumnMapping ) return true;
		return false;
	}

	private void updateRelationship() {
		Relationship relationship = getRelation();
		// Nothing to update until this root has a relationship.
		if( relationship == null ) return;

		MappingNode mapping;
		// A new node is created on every call, so whatever the previous node held is replaced.
		if( primaryKeyPath == null ) mapping = new AutoIncrementColumn( this.defaultPrimaryKeyValue );
		else mapping = new PrimaryKeyMapping( primaryKeyPath, primaryKeyField );
		relationship.setNode( mapping );
	}

	public DropMode getDropTableMethod() {
		return dropTableMethod;
	}

	public void setDropTableMethod( DropMode dropTableMethod ) {
		this.dropTableMethod = dropTableMethod;
	}

	@Override
	protected void onChildChanged( FieldMapping child ) {
		validatePrimaryKey( child );
		// getModifiedMappings runs a full schema pass, so every child change rebuilds all tables
		// before listeners are told.
		notifyListeners( child, getModifiedMappings() );
	}

	private void validatePrimaryKey( FieldMapping child ) {
		FieldMapping idField = getPrimaryKeyField();

		// Every parent up to this schema must be embedded
		FieldMapping parent = idField;
		// The walk starts at the key field itself, so the key and each ancestor below this root
		// must have a MaskingRule relation; the first one that does not clears the key.
		while( parent != null && parent != this ) {
			if( !(parent.getRelation() instanceof MaskingRule) ) {
				updatePrimaryKey( null );
				return;
			}
			parent = parent.getContainer();
		}

		// Check for orphan
		if( primaryKeyField != null && idField == null )  updatePrimaryKey( null );
		else if( child == idField && !isValidPrimaryKey( idField ) ) updatePrimaryKey( null );
	}

	private void notifyListeners( FieldMapping changed, List< FieldMapping > modified ) {
		if( listeners != null ) listeners.forEach( l -> l.mappingChanged( changed, modified ) );
	}

	@Override
	public NamedMapping createResolver() {
		return new SqlTypeInfo( this, this );
	}

	@Override
	public Map< String, Object > toMap() {
		Map< String, Object > map = super.toMap();
		map.put( "type", MongoMappingType.SCHEMA.name() );
		map.put( "primaryKeyFieldMappingName", primaryKeyPath );
		// Schema and format entries are written only when a schema exists; loadMap treats a
		// missing sqlDatabase.name as no schema.
		if( sqlDatabase != null ) {
			map.put( "sqlDatabase.name", sqlDatabase.getName() );
			map.put( "sqlDatabase.predefinedTableNames", sqlDatabase.getReservedTableNames() );
			map.put( "sqlDatabase.predefinedConstraintNames", sqlDatabase.getReservedNames() );
			map.put( "sqlFormat", sqlDatabase.getDatabase().getPolicy().getFormat().name() );
		}
		map.put( "dropTableMethod", dropTableMethod.getDescription() );
		// Formats and registries are written as two lists taken from the same map, so they share
		// one order; loadMap pairs them by index.
		map.put( "sqlFormats", registries.keySet().stream().map( Enum::name ).collect( Collectors.toList() ) );
		map.put( "registries", registries.values().stream().map( SqlTypeRegistry::toMap ).collect( Collectors.toList() ) );
		map.put( "defaultPrimaryKeyValue", defaultPrimaryKeyValue );
		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadMap( Map map ) {
		String databaseName = (String)map.get( "sqlDatabase.name" );
		if( databaseName != null ) {
			String sqlFormatString = (String)map.get( "sqlFormat" );
			this.sqlDatabase =
				new MappingSchema(
					sqlFormatString != null ? new Database( SqlFormat.fromString( sqlFormatString ) ) : new Database(),
					databaseName
				);
			Set< String > predefinedTableNames = (Set< String >)map.get( "sqlDatabase.predefinedTableNames" );
			this.sqlDatabase.setReservedTableNames( predefinedTableNames );
			Set< String > predefinedConstraintNames = (Set< String >)map.get( "sqlDatabase.predefinedConstraintNames" );
			this.sqlDatabase.setReservedNames( predefinedConstraintNames );
		}

		this.registries = new HashMap<>();
		// Both lists must be present. Entry i of sqlFormats pairs with entry i of registries, so a
		// registries list shorter than the formats list throws IndexOutOfBoundsException.
		if( map.containsKey( "sqlFormats" ) && map.containsKey( "registries" ) ) {
			List< SqlFormat > formats = ( (List< String >)map.get( "sqlFormats" ) ).stream().map( SqlFormat::valueOf ).collect( Collectors.toList() );
			List< SqlTypeRegistry > sqlTypeRegistries = ( (List< Map< String, Object > >)map.get( "registries" ) ).stream().map( SqlTypeRegistry::fromMap ).collect( Collectors.toList() );
			int idx = 0;
			for( SqlFormat format : formats ) {
				registries.put( format, sqlTypeRegistries.get( idx ) );
				idx++;
			}

			// Add registries for formats missing from the config
			List< SqlFormat > migrationFormats = SqlFormat.availableMigrationExportFormats();
			// Available formats absent from the saved config get a new default registry, so a
			// config saved with fewer formats still loads with every current one.
			for( SqlFormat migrationFormat : migrationFormats ) {
				boolean isMissing = true;
				for( Map.Entry< SqlFormat, SqlTypeRegistry > mappingEntry : registries.entrySet() ) {
					if( mappingEntry.getKey().equals( migrationFormat ) ) {
						isMissing = false;
						break;
					}
				}
				if( isMissing ) registries.put( migrationFormat, new SqlTypeRegistry( migrationFormat ) );
			}
		}
		else {
			// A config without format data gets a default registry for every available format.
			for( SqlFormat output : SqlFormat.availableMigrationExportFormats() ) {
				registries.put( output, new SqlTypeRegistry( output ) );
			}
		}

		super.loadMap( map );
		
		String primaryKeyPath = (String)map.get( "primaryKeyFieldMappingName" );
		if( primaryKeyPath != null ) {
			ValueMapping primaryKey = null;
			// The key is resolved only after the base class has loaded the children; a path that
			// does not reach a ValueMapping clears the key.
			FieldMapping f = resolvePath( Arrays.stream( primaryKeyPath.split( "\\." ) ).toList() );
			if( f instanceof ValueMapping vm ) primaryKey = vm;
			updatePrimaryKey( primaryKey );
			this.primaryKeyField = primaryKey;
		}
		// Nested key references are resolved once the whole tree exists, so they can point to
		// fields anywhere in it.
		resolvePrimaryKeyTargets();
		if( map.containsKey( "dropTableMethod" ) ) {
			String dropTableMethod = (String)map.get( "dropTableMethod" );
			// A missing or null dropTableMethod keeps NO_DROP.
			if( dropTableMethod != null ) this.dropTableMethod = DropMode.fromDescription( dropTableMethod );
		}
	}

	public static SqlSchemaMapping fromMapDefault( Map< String, Object > map ) {
		return SqlSchemaMapping.fromMap( map, null );
	}

	public static SqlSchemaMapping fromMap( Map< String, Object > map, FieldSpec rootField ) {
		FieldSpec f = FieldMapping.fieldSpecFromMap( null, map );
		// An object-typed rootField replaces the spec stored in the map, so the root's name and
		// type come from it.
		if( rootField != null && rootField.getType().getType() == FieldType.OBJECT ) f = rootField;
		String fieldLabel = f.getName();
		int defaultPrimaryKeyValue = 0;
		if( map.containsKey( "defaultPrimaryKeyValue" ) ) defaultPrimaryKeyValue = ((Integer)map.get( "defaultPrimaryKeyValue" )).intValue();
		// Registries are passed as null here and filled in by loadMap.
		SqlSchemaMapping root = new SqlSchemaMapping( fieldLabel, new IdentifiedObjectType( (ObjectSchemaType)f.getType() ), null, defaultPrimaryKeyValue );
		root.loadMap( map );
		return root;
	}

	public void addListener( SchemaMappingListener nodeState ) {
		this.listeners.add( nodeState );
	}

	public void removeListener( SchemaMappingListener nodeState ) {
		this.listeners.remove( nodeState );
	}

	@Override
	public FieldMapping copyAsFieldMapping() {
		return copy();
	}

	@Override
	public Copyable copyAsNode() {
		return copy();
	}


}
