package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Composite which holds an icon and a header text, and hands a contents panel to the caller.
 * 
 */
public class ImageHeaderPanel extends Composite
{
	/**
	 * Builds an image+text header and provides the contents panel to the embedded code.
	 * 
	 * @param image Icon image
	 * @param text Header text
	 * @param border Whether the panel has a border
	 * @param contentsPanelHandler Contents panel handler
	 */
	public ImageHeaderPanel(Composite parent, Image image, String text, boolean border, Consumer contentsPanelHandler)
	{
		// The panel claims all the space its parent's GridLayout gives it.
		super(parent, border ? SWT.BORDER : SWT.NONE);
		setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		setLayout(GridLayoutBuilder.fillDefaults().columns(1).marginSize(5, 5).build());

		Composite contentsPanel = new Composite(this, SWT.NONE);
		contentsPanel.setLayout(GridLayoutBuilder.swtDefaults().columns(2).equalWidthColumns(false).build());
		// A 500 px width hint, with the contents centered both ways (SWT.CENTER is 16777216).
		contentsPanel.setLayoutData(LayoutDataBuilder.swtDefaults().hint(500, -1).align(16777216, 16777216).grab(true, true).create());
		
		Composite imagePanel = new Composite(contentsPanel, SWT.NONE);
		
		// The top margin depends on the platform; it aligns the icon with the larger header font.
		int marginTop = 3;
		if (Platform2.isWindows())
		{
			marginTop = 12;
		}
		else if (Platform2.isLinux())
		{
			marginTop = 8;
		}
		
		imagePanel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(0, marginTop).build());
		// The image cell spans 10 rows, so later rows added by the handler sit to the right of the
		// icon. It is aligned to the top (SWT.TOP is 128).
		imagePanel.setLayoutData(LayoutDataBuilder.swtDefaults().indent(0, getLabelOffset()).span(1, 10).align(16777216, 128).create());
		
		Label imageLabel = new Label(imagePanel, SWT.NONE);
		if (image != null)
		{
			imageLabel.setImage(image);
		}

		// Set header text.
		Label headerLabel = new Label(contentsPanel, SWT.NONE);
		headerLabel.setText(text);
		
		// Set header label font
		FontData fontData = contentsPanel.getFont().getFontData()[0];
		// The new Font is never disposed in this class.
		headerLabel.setFont(new Font(Display.getDefault(), fontData.getName(), Platform2.isMac() ? 21 : 18, SWT.NORMAL));
		headerLabel.setForeground(ThemeSettings.instance.isDarkTheme() ? Theme.aliasColor("text-alternate") : ColorUtil.rgb(66, 66, 66));

		SwtUtils.createSeparator(contentsPanel);

		// The handler runs last, so its widgets are added after the header and the separator.
		contentsPanelHandler.accept(contentsPanel);
	}

	/**
	 * @return the vertical indent of the image panel in pixels.
	 */
	private int getLabelOffset()
	{
		if (Platform2.isWindows())
		{
			return -4;
		}
		else if (Platform2.isLinux())
		{
			return -4;
		}
		else
		{
			return 0;
		}
	}
}
