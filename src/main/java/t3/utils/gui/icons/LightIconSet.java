/*
 * Supplies the light theme's icon paths. After the base registration, it maps each toggled-state
 * icon to a plain "-color" image under the light folder, with no "-toggled" part in the file name.
 * It registers the same thirteen toggled icons as the dark set, key for key.
 */
package t3.utils.gui.icons;

public class LightIconSet extends IconRegistry {

	@Override
	protected void registerIcons() {
		// Runs before the puts below, so for any icon the base class also registers, these entries
		// are the last ones written.
		super.registerIcons();

		// override the default path for icons that have toggled states
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeGToggled, iconBasePath() + "16x16/Document-attribute-g-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeIToggled, iconBasePath() + "16x16/Document-attribute-i-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeKToggled, iconBasePath() + "16x16/Document-attribute-k-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeNToggled, iconBasePath() + "16x16/Document-attribute-n-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeQToggled, iconBasePath() + "16x16/Document-attribute-q-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeRToggled, iconBasePath() + "16x16/Document-attribute-r-color.png");
		iconPaths.put(GuiIcon.CurrOpDocumentAttributeUToggled, iconBasePath() + "16x16/Document-attribute-u-color.png");
		iconPaths.put(GuiIcon.DocumentToggled, iconBasePath() + "16x16/Document-color.png");
		iconPaths.put(GuiIcon.DocumentsToggled, iconBasePath() + "16x16/Documents-color.png");
		iconPaths.put(GuiIcon.IncludeMappingToggled, iconBasePath() + "16x16/Include-mapping-color.png");
		iconPaths.put(GuiIcon.LinkToggled, iconBasePath() + "16x16/Link-color.png");
		iconPaths.put(GuiIcon.RawShellModeToggled, iconBasePath() + "16x16/Raw-shell-color.png");
		iconPaths.put(GuiIcon.RetainTabsToggled, iconBasePath() + "16x16/Show-tabs-color.png");
	}

	@Override
	protected String iconBasePath() {
		// For example, "16x16/Link-color.png" becomes
		// "t3/utils/Icons8/light/16x16/Link-color.png".
		return "t3/utils/Icons8/light/";
	}
}
