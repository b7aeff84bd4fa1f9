/*
 * Pairs a key with a numeric weight, an optional RGB color and a free tag, and exposes the weight
 * as the Map.Entry value.
 */
package t3.utils.gui.popup;

import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.graphics.RGB;

/**
 * Entry type wrapping a number with a KEY atached.
 *
 */
public class ColoredEntry implements Map.Entry {
	public ColoredEntry(){}
	
	public ColoredEntry(final Object key, final double value){
		this.key = key;
		this.weight = value;
	}
	
	@Override
	public Object getKey(){
		return key;
	}
	public Double getWeight(){
		return weight;
	}
	/**
	 * Returns the weight it was given, so setValue hands the new value back rather than the old
	 * one.
	 */
	public Double setWeight(final Double weight){
		this.weight = weight;
		return weight;
	}
	public void setColor(final RGB color){
		this.color = color;
	}
	public Optional<RGB> getColor(){
		return Optional.ofNullable(color);
	}
	
	public void setKey(final String key){
		this.key = key;
	}
	@Override
	public Object setValue(final Object value) {
		// Any value that is not a Double fails here with a ClassCastException.
		return setWeight((Double)value);
	}
	@Override
	public Object getValue() {
		return getWeight();
	}
	private Object key;
	/**
	 * A primitive, so it is 0.0 after the no-argument constructor and getWeight never returns
	 * null.
	 */
	private double weight;
	private RGB color;
	
	/**
	 * Returns this so calls can be chained.
	 */
	public ColoredEntry setTag(final Object tag){
		this.tag = tag;
		return this;
	}
	public Object getTag(){
		return tag;
	}
	private Object tag;
}
