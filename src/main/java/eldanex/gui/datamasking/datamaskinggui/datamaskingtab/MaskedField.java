/*
 * Holds one field type together with its masking method, a FieldBase configuration, a detected
 * flag and a warn-when-unmasked flag. toMap and fromMap convert it to and from a plain map of
 * strings, booleans and a nested configuration map, and copy is built on that round trip.
 * Instances sort by the string form of their FieldType through compareTo.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.MongoType;

public class MaskedField implements Comparable {
	
	private final MongoType mongoType; 
	private MaskingMethod maskingMethod;
	private final boolean detected;
	private boolean warnWhenNotMasked = false;

	/**
	 * Starts as an empty FieldBase, so getConfiguration returns null only after setConfiguration
	 * has been given null.
	 */
	private FieldBase configuration = new FieldBase();

	/**
	 * Creates a {@link MaskedField}
	 * 
	 * @param mongoType type
	 */
	public static MaskedField create( MongoType mongoType, MaskingMethod maskingMethod, boolean detected ) {
		return new MaskedField( mongoType, maskingMethod, detected );
	}

	private MaskedField( MongoType mongoType, MaskingMethod maskingMethod, boolean detected ) {
		this.mongoType = mongoType;
		this.maskingMethod = maskingMethod; 
		this.detected = detected;
	}

	/**
	 * Builds two lines. The first is the type description, plus " [Detected]" when detected. The
	 * second is "Not masked" only for MaskingMethod.NOT_MASKED, and "Masked" for any other method,
	 * including null.
	 */
	public String getDescription() {
		StringBuilder rv = new StringBuilder();
		rv.append( mongoType.getType().getDescription() );
		if ( detected ) {
			rv.append( " [Detected]" );
		}
		
		rv.append( System.lineSeparator() );

		if ( maskingMethod == MaskingMethod.NOT_MASKED ) {
			rv.append( "Not masked" );
		} else {
			rv.append( "Masked" );
		}
		
		return rv.toString();
	}
	
	public MongoType getMongoType() {
		return mongoType;
	}

	public Image getIcon() {
		return ColumnImageProvider.imageFor( mongoType.getType() );
	}
	
	public MaskingMethod getMaskingMethod() {
		return maskingMethod;
	}

	public boolean isDetected() {
		return detected;
	}
	
	/**
	 * Changes this instance and returns it; no new object is created.
	 */
	public MaskedField withMaskingMethod( MaskingMethod maskingMethod ) {
		this.maskingMethod = maskingMethod;
		return this;
	}

	public boolean isWarnWhenNotMasked() {
		return warnWhenNotMasked;
	}

	public void setWarnWhenNotMasked( boolean warnWhenNotMasked ) {
		this.warnWhenNotMasked = warnWhenNotMasked;
	}

	/**
	 * The copy gets a configuration rebuilt from its map and a MongoType resolved again from the
	 * stored FieldType.
	 */
	public MaskedField copy() {
		return fromMap(toMap());
	}

	public FieldBase getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(FieldBase configuration) {
		this.configuration = configuration;
	}

	public Map toMap() {
		Map rv = new HashMap<>();
		rv.put("mongoType", mongoType.getType().toString());
		rv.put("maskingMethod", maskingMethod.toString());
		rv.put("wasDetected", detected);
		rv.put("configuration", this.configuration.toMap());
		rv.put("warnWhenNotMasked", this.warnWhenNotMasked);
		return rv;
	}

	public static MaskedField fromMap(Map map) {
		FieldType fieldType = FieldType.fromString((String) map.get("mongoType"));
		MongoType converted = FieldSpec.resolveRootType( new DocumentField( "" , fieldType ) , false , true );
		
		// An unrecognised method string gives a null masking method rather than an error.
		MaskingMethod maskingMethod = MaskingEngine.fromString((String) map.get("maskingMethod")).orElse(null);
		// Both flags must be present as Booleans; a missing key throws NullPointerException on
		// unboxing.
		boolean wasDetected = (boolean) map.get("wasDetected");
		boolean warnWhenNotMasked = (boolean) map.get("warnWhenNotMasked");
		
		FieldBase configuration = new FieldBase();
		// A configuration that cannot be read is logged and replaced by an empty FieldBase, so the
		// field still loads.
		try {
			configuration = FieldBase.fromMap((Map) map.get("configuration"));
		} catch (Exception e) {
			Logger.error(e);
		}
		
		final MaskedField rv = create(converted, maskingMethod, wasDetected);
		rv.setWarnWhenNotMasked(warnWhenNotMasked);
		rv.setConfiguration(configuration);

		return rv;
	}
	
	public int compareDescription( final @Nullable MaskedField obj ) {
		Objects.requireNonNull(obj, "obj must not be null");
		// Compares the FieldType string forms, so two fields of the same type compare equal
		// whatever their masking method is.
		return this.getMongoType().getType().toString().compareTo( obj.mongoType.getType().toString() );
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
	
		if ( !(obj instanceof MaskedField) )
			return false;
	
		final MaskedField other = (MaskedField) obj;
	
		// MongoType is compared by reference and the other fields by value, with configuration
		// compared through FieldBase.equals.
		return this.mongoType == other.mongoType &&
			this.maskingMethod == other.maskingMethod &&
			this.detected == other.detected &&
			this.warnWhenNotMasked == other.warnWhenNotMasked &&
			this.configuration.equals( other.configuration );
	}

	@Override
	public int compareTo( @Nullable final Object o ) {
		// Throws ClassCastException for an argument that is not a MaskedField, and
		// NullPointerException for null.
		return this.compareDescription((MaskedField) o);
	}

}
