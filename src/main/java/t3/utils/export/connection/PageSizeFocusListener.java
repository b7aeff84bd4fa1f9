package t3.utils.export.connection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * An empty preview size falls back to the default when the combo loses focus.
 */
class PageSizeFocusListener extends FocusAdapter {
    final PageSizeSettings settings;

    PageSizeFocusListener(PageSizeSettings settings) {
        this.settings = settings;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(settings.previewSizeCombo.getText())) {
            // Whitespace-only text counts as blank. Selecting by index relies on the combo holding
            // the options in enum order.
            settings.previewSizeCombo.select(PageSizeOption.getDefaultSize().getIndex());
        }
    }
}
