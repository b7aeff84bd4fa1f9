/*
 * Registers a single converter version: NodeFactory.VERSION maps to a supplier that builds a new
 * NodeFactory, and FileLocation.class is passed to the VersionedConverter constructor.
 */
package app.utils;

import java.util.Map;
import java.util.function.Supplier;

public class DefaultFactoryRegistry extends VersionedConverter {
	protected DefaultFactoryRegistry() { super(FileLocation.class); }
	@Override
	protected void registerVersions(Map registry) {
			registry.put(NodeFactory.VERSION, (Supplier) ()->new NodeFactory()); 
	    
	}
}
