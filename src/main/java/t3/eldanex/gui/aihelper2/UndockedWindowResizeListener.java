package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

import t3.eldanex.gui.aihelper.AiHelper;

/**
 * On each resize of the undocked shell, saves its outer width and height into the tab's size store
 * through AiHelper.storeSize. positionWindow reads these back, defaulting to 400 by 600, when the
 * panel is undocked again.
 */
class UndockedWindowResizeListener extends ControlAdapter {
    final UndockableTab window;

    UndockedWindowResizeListener(UndockableTab addResizeListener) {
        window = addResizeListener;
    }

    public void controlResized(ControlEvent event) {
        Rectangle b = window.shell.getBounds();
        int w = b.width;
        int h = b.height;
        AiHelper.storeSize(window.sizeStore, w, h);
    }
}
