package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Binds one settings field: a setter writing the value into a target object and a getter
 * ("converter") reading it from the target, plus the field's name (shown as the label) and type.
 * setValue passes the value to the setter unchanged, so callers convert first when types differ.
 */
public class ValueBinding {
	protected final BiConsumer setter;
	protected final Function converter;
	protected final String fieldName;
	protected final Class fieldType;
	
	public ValueBinding(Class fieldType, BiConsumer setter, Function converter, String fieldName) {
	    this.setter = setter;
		this.converter = converter;
        this.fieldName = fieldName;	
        this.fieldType= fieldType;
	}
	public void setValue(Object target, Object controllValue) {
	    setter.accept(target, controllValue);
	}
	/**
	 * Only applies the converter; nothing is written to any target.
	 */
	public Object convert(Object controllValue) {
		return converter.apply(controllValue);
	}
	public String getFieldName() {
		return fieldName;
	}
	public final Class getFieldType() {
		return fieldType;
	}
	@Override
	public String toString() {
		return "FieldController<"+getFieldType()+">: "+fieldName;
	}

	/** Reads the field from the target (applies the getter). */
	public Object getValue(Object target) {
		return converter.apply(target);
	}

	/** The field name, used as the label of the editor. */
	public String getLabel() {
		return fieldName;
	}

	public String getMetadata() {
		return fieldName;
	}

	public Class getValueType() {
		return fieldType;
	}
}
