/*
 * Supplies the dark theme's icon paths. It builds on the base registration in IconRegistry, then
 * points each toggled-state icon at a "-toggled-color" image under the dark folder. Every path is
 * formed by prefixing the overridden iconBasePath(), so the same relative names resolve inside the
 * dark tree.
 */
package t3.utils.gui.icons;

public class DarkIconSet extends IconRegistry {

	@Override
	protected void registerIcons() {
		// Runs before the puts below, so for any icon the base class also registers, these entries
		// are the last ones written.
		super.registerIcons();

		// override the default path for icons that have toggled states
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeGToggled, iconBasePath() + "16x16/Document-attribute-g-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeIToggled, iconBasePath() + "16x16/Document-attribute-i-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeKToggled, iconBasePath() + "16x16/Document-attribute-k-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeNToggled, iconBasePath() + "16x16/Document-attribute-n-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeQToggled, iconBasePath() + "16x16/Document-attribute-q-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeRToggled, iconBasePath() + "16x16/Document-attribute-r-toggled-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeUToggled, iconBasePath() + "16x16/Document-attribute-u-toggled-color.png");
		iconPaths.put(GuiIcon.DocumentToggled, iconBasePath() + "16x16/Document-toggled-color.png");
		iconPaths.put(GuiIcon.DocumentsToggled, iconBasePath() + "16x16/Documents-toggled-color.png");
		iconPaths.put(GuiIcon.IncludeMappingToggled, iconBasePath() + "16x16/Include-mapping-toggled-color.png");
		iconPaths.put(GuiIcon.LinkToggled, iconBasePath() + "16x16/Link-toggled-color.png");
		iconPaths.put(GuiIcon.RawShellModeToggled, iconBasePath() + "16x16/Raw-shell-toggled-color.png");
		iconPaths.put(GuiIcon.RetainTabsToggled, iconBasePath() + "16x16/Show-tabs-toggled-color.png");

	}

	@Override
	protected String iconBasePath() {
		// Relative path with no leading slash. For example, "16x16/Link-toggled-color.png" becomes
		// "t3/utils/Icons8/dark/16x16/Link-toggled-color.png".
		return "t3/utils/Icons8/dark/";
	}
}
