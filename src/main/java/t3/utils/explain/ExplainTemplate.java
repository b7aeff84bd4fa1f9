/*
 * Describes an explain template by display name and a min/max version range, and supplies its
 * description by reading a UTF-8 classpath resource named by the subclass and wrapping its text,
 * with the subclass's type, in a DescribedNode.
 */
package t3.utils.explain;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.explain.model.Boxable;
import t3.utils.explain.model.DescribedNode;
import t3.utils.explain.model.Description;

public abstract class ExplainTemplate implements Boxable {
	private final String displayName;
	private final long minVersion;
	private final long maxVersion;

	public ExplainTemplate(String displayName, long minVersion, long maxVersion) {
		this.displayName = displayName;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	public String getDisplayName() {
		return displayName;
	}

	public long getMinVersion() {
		return minVersion;
	}

	public long getMaxVersion() {
		return maxVersion;
	}

	/**
	 * Returns null when the resource cannot be read, after logging the error, so callers of getDescription
	 * must accept null.
	 */
	public DescribedNode loadExplanation() {
		try {
			// The resource is read again on every call, so each getDescription call builds a new
			// DescribedNode.
			return new DescribedNode(getType(),  Resources.toString(Resources.getResource(getResourcePath()), Charsets.UTF_8));
		} catch (IOException e) {
			Logger.error(e);
		}
		return null;
	}

	public abstract String getType();
	protected abstract String getResourcePath();
	
	@Override
	public Description getDescription() {
		return loadExplanation();
	}
}
