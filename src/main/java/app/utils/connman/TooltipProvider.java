package app.utils.connman;

import app.model.ShareableResource;

/**
 * Supplies the tooltip of a connection in the connection tree.
 */
@FunctionalInterface
public interface TooltipProvider {

	/**
	 * A functional interface, so a lambda or method reference can supply it.
	 */
	String getTooltip(ShareableResource item);
}
