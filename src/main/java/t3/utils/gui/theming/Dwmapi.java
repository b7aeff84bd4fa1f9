/*
 * Binds the native Dwmapi library through JNA direct mapping when the class loads. It exposes
 * DwmSetWindowAttribute and the attribute ids for requesting immersive dark mode.
 */
package t3.utils.gui.theming;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import app.utils.Marker;

public class Dwmapi implements Marker {

    static {
        // Binds this class's native methods; if the library cannot be loaded, class initialization
        // fails.
        Native.register("Dwmapi");
    }

    public static final int DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1 = 19;
    public static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;

    public static native WinNT.HRESULT DwmSetWindowAttribute(WinDef.HWND hwnd, int dwAttribute, Pointer pvAttribute, int cbAttribute);


}
