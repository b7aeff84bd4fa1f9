/*
 * Builds animated loading widgets from GIF resources whose names are put together from a size
 * string, a platform suffix and the theme's spinner directory. createLoadingSpinner loads a single
 * animation into a BusySpinner. createLoadingButton loads four animations into an
 * AnimatedImageCanvas: normal, hover, pressed and disabled. Both size the widget as a square of
 * size.size pixels. The names must be built in a fixed order: size, then platform suffix, then the
 * file-specific ending, then the directory prefix.
 */
package app.utils.gui;

import java.io.InputStream;

import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import t3.utils.gui.theming.ThemeSettings;

public class SpinnerFactory {
    private SpinnerFactory() {
    }

    public static BusySpinner createLoadingSpinner(Composite parent, int style, SpinnerSize size) {
        BusySpinner spinner = new BusySpinner(parent, style);
        // For a size string S on Windows, the name becomes "loading_S_win.gif", with the spinner
        // directory in front. On a platform that is none of the three, no suffix is added.
        String imagePath = "loading_" + size.getSizeString();
        if (Platform2.isWindows()) {
            imagePath += "_win";
        } else if (Platform2.isMac()) {
            imagePath += "_mac";
        } else if (Platform2.isLinux()) {
            imagePath +="_ubuntu";
        }
        imagePath += ".gif";
        imagePath = ThemeSettings.instance.getSpinnerDir() + imagePath;

        // Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
        // package, and returns null when no resource exists there.
        InputStream stream = SpinnerFactory.class.getResourceAsStream(imagePath);

        spinner.load(stream);
        // Width and height are both size.size, so the widget is always square.
        spinner.setSize(size.size, size.size);

        return spinner;
    }

    public static AnimatedImageCanvas createLoadingButton(Composite parent, int style, SpinnerSize size) {
        AnimatedImageCanvas loadingButton = new AnimatedImageCanvas(parent, style);

        // Each of the four names starts as "loading_S". Only the first three get the platform
        // suffix.
        String noramlPath = "loading_" + size.getSizeString();
        String hoverPath = "loading_" + size.getSizeString();
        String pressedPath = "loading_" + size.getSizeString();
        String filename = "loading_" + size.getSizeString();
        if (Platform2.isWindows()) {
            noramlPath += "_win";
            hoverPath += "_win";
            pressedPath += "_win";
        } else if (Platform2.isMac()) {
            noramlPath += "_mac";
            hoverPath += "_mac";
            pressedPath += "_mac";
        } else if (Platform2.isLinux()) {
            noramlPath += "_ubuntu";
            hoverPath += "_ubuntu";
            pressedPath += "_ubuntu";
        }

        noramlPath += ".gif";
        // On Mac the hover image is "loading_S_mac_select.gif" and the pressed image is
        // "loading_S_mac_hover.gif". Each then gets the spinner directory prefixed below.
        hoverPath += "_select.gif";
        pressedPath += "_hover.gif";
        // the activation image has no platform suffix
        filename += "_activation.gif";

        noramlPath = ThemeSettings.instance.getSpinnerDir() + noramlPath;
        hoverPath = ThemeSettings.instance.getSpinnerDir() + hoverPath;
        pressedPath = ThemeSettings.instance.getSpinnerDir() + pressedPath;
        filename = ThemeSettings.instance.getSpinnerDir() + filename;

        loadingButton.loadNormal(SpinnerFactory.class.getResourceAsStream(noramlPath));
        loadingButton.loadHover(SpinnerFactory.class.getResourceAsStream(hoverPath));
        loadingButton.loadPressed(SpinnerFactory.class.getResourceAsStream(pressedPath));

        loadingButton.loadDisabled(SpinnerFactory.class.getResourceAsStream(filename));

        loadingButton.setSize(size.size, size.size);

        return loadingButton;
    }
}
