/*
 * Holds the tree view's key sort order and its expanded paths, and round-trips both through
 * XStream XML; fromXml falls back to a fresh empty state.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;

import app.utils.XStreamFactory;

public class DocsTreeViewState implements ViewState {
	KeyOrder sortOrder;
	/**
	 * LinkedHashMap keeps the expanded paths in insertion order.
	 */
	LinkedHashMap expandedPaths = new LinkedHashMap();
	
	@Override
	public String toXml() {
		return XStreamFactory.createXStream().toXML(this);
	}
	
	@Override
	public boolean isEmpty() {
		return sortOrder == null && expandedPaths.isEmpty();
	}

	public KeyOrder getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(KeyOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	public LinkedHashMap getExpandedPaths() {
		return expandedPaths;
	}
	public void setExpandedPaths(LinkedHashMap expandedPaths) {
		this.expandedPaths = expandedPaths;
	}

	/**
	 * Registers the TypeRegistry converter and aliases this class so it is written as a
	 * DocsTreeViewState element.
	 */
	public static void registerConverters(XStream xs) {
		xs.registerConverter(new TypeRegistry());
		xs.aliasType("DocsTreeViewState", DocsTreeViewState.class);
	}
	public static DocsTreeViewState fromXml(String xml) {
		try {
			XStream xstream = XStreamFactory.createXStream();
			return (DocsTreeViewState) xstream.fromXML(xml);
		} catch (Exception e) {
			return new DocsTreeViewState();
		}
	}
}
