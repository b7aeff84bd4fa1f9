/*
 * Maps any object to its StyleNode, or empty when it cannot style it.
 */
package t3.utils.gui.theming;

import java.util.Optional;

public interface StyleResolver {
	Optional<StyleNode> findStyle(Object target);
}
