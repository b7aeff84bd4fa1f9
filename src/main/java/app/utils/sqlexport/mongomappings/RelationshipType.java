/*
 * Lists the ways a nested field can be exported. Each constant pairs a label shown to users, a
 * relationship class, a factory for new instances and an icon. isApplicableFor filters the choices
 * by node kind, createRelationship builds one, and forClass maps a relationship class back to its
 * constant.
 */
package app.utils.sqlexport.mongomappings;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

import app.utils.Marker;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public enum RelationshipType implements Marker {
	EMBED( 		"Embed", 			MaskingRule.class, 			MaskingRule::new, 			GuiIcon.RelationshipTypeEmbed 	),

	LINK_ON_CHILD(		"Table, PK \u2190 FK", 	NullMapping.class, 			NullMapping::new, 			GuiIcon.TableLinkOnChild		),
	LINK_ON_PARENT( 	"Table, FK \u2192 PK", 	LinkOnParentMapping.class, 	LinkOnParentMapping::new, 	GuiIcon.TableLinkOnParent		),
	DETACH( 			"Table, No Link", 	DetachedRelationship.class, DetachedRelationship::new, 	GuiIcon.TableNotLinked	),
	;

	private final String displayText;
	private final Supplier< Relationship > creationFunction;
	private final Class< ? extends Relationship > relationshipClass;
	private final GuiIcon icon;
	private Image iconImage = null;

	RelationshipType(
		String displayText,
		Class< ? extends Relationship > relationshipClass,
		Supplier< Relationship > creationFunction,
		GuiIcon icon
	) {
		this.displayText = displayText;
		this.relationshipClass = relationshipClass;
		this.creationFunction = creationFunction;
		this.icon = icon;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public Class< ? extends Relationship > getRelationshipClass() {
		return relationshipClass;
	}

	/**
	 * A masking-unit node accepts only relationship classes implementing LinkMapping, and a
	 * mapping source only those implementing MappingVisitor; any other node class gets false.
	 * DETACH fits both kinds because DetachedRelationship implements both interfaces.
	 */
	public boolean isApplicableFor( Class< ? > nodeClass ) {
		boolean applicable = false;

		if( MaskingUnit.class.isAssignableFrom( nodeClass ) ) applicable = LinkMapping.class.isAssignableFrom( relationshipClass );
		else if( MappingSource.class.isAssignableFrom( nodeClass ) ) applicable = MappingVisitor.class.isAssignableFrom( relationshipClass );
		return applicable;
	}

	public Relationship createRelationship() {
		return creationFunction.get();
	}

	/**
	 * Loaded on the first request and kept on the constant, so later calls return the same Image.
	 */
	public Image getIconImage() {
		if( this.iconImage == null ) {
			this.iconImage = ImageCache.getImage(
				IconRegistry2.getIconPath( icon )
			);
		}
		return this.iconImage;
	}

	public static RelationshipType forClass( Class< ? extends Relationship > nodeClass ) {
		for( RelationshipType type : RelationshipType.values() ) {
			// Uses exact class equality, so a subclass of a listed class, or any unlisted class,
			// falls through to DETACH.
			if( type.getRelationshipClass().equals( nodeClass ) ) return type;
		}
		return RelationshipType.DETACH;
	}

}
