/*
 * A color given either as a preset or as a custom RGB value, with a description, an icon and a map
 * form; fromMap rebuilds one from that map.
 */
package t3.utils.gui.color;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ColorSpec {

	RGB getRGB();

	String getDescription();

	Image getIcon();


	boolean isPreset();

	Map toMap();


	static ColorSpec fromMap(Map map) {
		// A "preset" key takes priority, and only without it is the "rgb" entry read.
		if (map.containsKey("preset"))
			return ColorPreset.valueOf(String.valueOf(map.get("preset")));
		else
			return new CustomColor((RGB) map.get("rgb"));
	}
}
