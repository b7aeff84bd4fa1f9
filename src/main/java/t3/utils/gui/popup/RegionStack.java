/*
 * Stacks regions vertically in a VBox, pins the box to the summed height of its children and
 * publishes that height through a read-only property.
 */
package t3.utils.gui.popup;

import java.util.stream.Stream;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Represents regions stacked on each other.
 *
 */
public class RegionStack {
	
	public RegionStack(){
		// Each time the child list changes, a ValueChangeListener holding this stack is added to
		// the height property of every child then present.
		box.getChildren().addListener((InvalidationListener) $ -> stream().forEach(c -> c.heightProperty().addListener(new ValueChangeListener(this))));
	}
	
	final void updateHeight(){
		// Sums the children's layout heights and truncates to int, for example 20.6 + 30.6 = 51.2
		// becomes 51.
		final int ht = (int)stream().mapToDouble(c -> c.getLayoutBounds().getHeight()).sum();
		// Setting minimum, maximum and preferred height to the same value pins the box to that
		// height.
		box.setMinHeight(ht);
		box.setMaxHeight(ht);
		box.setPrefHeight(ht);
		totalHeight.setValue(ht);
	}
	
	public Region getRoot(){
		return box;
	}
	
	public void setBackground(Background bgr) {
		box.setBackground(bgr);
	}
	
	public void setMaxWidth(int val) {
		box.setMaxWidth(val);
	}
	
	public void setPrefWidth(int val) {
		box.setPrefWidth(val);
	}
	
	/**
	 * Sets the minimum width.
	 * @param val The width to set as the minimum width to.
	 */
	public void setMinWidth(double val) {
		box.setMinWidth(val);
	}
	
	public void setFillWidth(boolean val) {
		box.setFillWidth(val);
	}
	
	public void setAlignment(Pos alignment) {
		box.setAlignment(alignment);
	}
	
	public Stream<Region> stream(){
		// Every child is cast to Region, so a non-Region node added through getRoot would make
		// this fail.
		return box.getChildren().stream().map(c -> (Region)c);
	}
	
	public void addRegion(final Region r){
		box.getChildren().add(r);
	}
	
	public void addNode(final Node node){
		// Wrapping the node in a VBox keeps every child a Region, as stream requires.
		final var vbox = new VBox();
		vbox.getChildren().add(node);
		addRegion(vbox);
	}
	
	public void clear(){
		box.getChildren().clear();
	}
	
	private VBox box = new VBox();
	private DoubleProperty totalHeight = new SimpleDoubleProperty();
	
	public ReadOnlyDoubleProperty totalHeightProperty(){
		// Callers get a read-only view, so only updateHeight sets the total.
		return DoubleProperty.readOnlyDoubleProperty(totalHeight);
	}
	
}
