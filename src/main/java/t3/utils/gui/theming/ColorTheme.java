/*
 * Builds the color properties an SWT widget supports from its runtime class and hands them to the
 * ThemeSet base. Each property reads a widget color and returns it as a packed RGB int. It also
 * takes such an int and sets it as an SWT color, and it does nothing for a null or disposed
 * widget. Foreground and background go to most controls. Selection, header and link colors are
 * added only for the widget types that have them. getParent walks to the control's parent while
 * the widget is still alive.
 */
package t3.utils.gui.theming;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.utils.ScanCallback;
import app.utils.Platform2;
import t3.utils.widgets.SwtUtils;

/**
 * The color properties of an SWT widget.
 *
 */
class ColorTheme extends ThemeSet {

    public ColorTheme(final Widget widget) {
        // The runtime class is used, so a subclass of Table, Tree, Link and the like also gets
        // that type's extra properties.
        super(widget, buildProperties(widget.getClass()));
    }

    /**
     * The getter and setter also receive per-widget state stored under ThemeRegistrar.secondaryDataKey.
     * This state is created lazily from default1 on first access.
     */
    private static ThemeProperty makeBoundProperty(final String name, final Supplier default1, final BiFunction getter, final ScanCallback setter) {
        // The getter yields null for a null or disposed widget; otherwise the color goes through
        // toRgb and then rgbToInt to become one packed int.
        return ThemeProperty.create(name, obj -> {
            final Widget ctl = (Widget) obj;
            if (SwtUtils.isWidgetDisposedOrNull(ctl))
                return null;

            // Both getter and setter call getOrCreateData, so whichever runs first creates the
            // shared per-widget state and the other reuses it.
            final Color col = (Color) getter.apply(ctl, getOrCreateData(ctl, default1));
            return SwtUtils.rgbToInt(SwtUtils.toRgb(col));
        }, (BiConsumer<Widget, Integer>) (obj, value) -> {
            final Widget ctl = obj;
            if (SwtUtils.isWidgetDisposedOrNull(ctl))
                return;
            final org.eclipse.swt.graphics.RGB rgb = SwtUtils.intToRgb(value);
            final org.eclipse.swt.graphics.Color clr = SwtUtils.toSwtColor(rgb);
            // The setter gets the widget, its shared state and the converted color, in that order.
            setter.accept(ctl, getOrCreateData(ctl, default1), clr);
        });

    }

    /**
     * The state is stored on the widget itself under secondaryDataKey, so later calls return the
     * same object. If default1 returns null, nothing useful is stored and the next call asks
     * default1 again.
     */
    private static Object getOrCreateData(final Widget widget, final Supplier default1) {
        Object data = widget.getData(ThemeRegistrar.secondaryDataKey);
        if (data == null) {
            data = default1.get();
            widget.setData(ThemeRegistrar.secondaryDataKey, data);
        }
        return data;
    }

    /**
     * Works like makeBoundProperty but without per-widget state; the getter's result is cast to
     * Color before conversion.
     */
    private static ThemeProperty makeProperty(final String name, final Function getter, final BiConsumer setter) {
        return ThemeProperty.create(name, obj -> {
            final Widget ctl = (Widget) obj;
            if (SwtUtils.isWidgetDisposedOrNull(ctl))
                return null;
            final Color col = (Color) getter.apply(ctl);
            return SwtUtils.rgbToInt(SwtUtils.toRgb(col));
        }, (BiConsumer<Widget, Integer>) (obj, value) -> {
            final Widget ctl = obj;
            if (SwtUtils.isWidgetDisposedOrNull(ctl))
                return;
            // The incoming int is unpacked into an RGB, then turned into an SWT Color handed to
            // the setter.
            final org.eclipse.swt.graphics.RGB rgb = SwtUtils.intToRgb(value);
            setter.accept(ctl, SwtUtils.toSwtColor(rgb));
        });
    }

    /**
     * Each matching type check adds its entries, so one class can collect several groups. A
     * CTabFolder, for example, passes the Control check and the CTabFolder check and gets four
     * properties.
     */
    private static List buildProperties(final Class clzz) {
        final List props = new java.util.ArrayList();
        // Combo only gets these on Windows, TabFolder not on Mac.
        if (!(Control.class.isAssignableFrom(clzz)) || (Combo.class.isAssignableFrom(clzz) && (!Platform2.isWindows())) || ((TabFolder.class.isAssignableFrom(clzz)) && Platform2.isMac())) {
        } else {
            // Reached only for Controls that are not a Combo off Windows and not a TabFolder on
            // Mac. A Combo on Linux therefore gets no foreground or background property.
            props.add(//
                    makeProperty("foreground", (Function<Control, Color>) x -> x.getForeground(), (BiConsumer<Control, Color>) (x, c) -> x.setForeground(c)));

            props.add(//
                    makeProperty("background", (Function<Control, Color>) x -> x.getBackground(), (BiConsumer<Control, Color>) (x, c) -> x.setBackground(c)));
        }
        // CTabFolder is a type of Control.
        if (CTabFolder.class.isAssignableFrom(clzz)) {
            // Names are used verbatim as keys, so the camel-case and hyphenated forms here must be
            // matched exactly by theme data.
            props.add(//
                    makeProperty("selectionForeground", (Function<CTabFolder, Color>) (x -> x.getSelectionForeground()), (BiConsumer<CTabFolder, Color>) (x, c) -> x.setSelectionForeground(c)));

            props.add(//
                    makeProperty("selection-background", (Function<CTabFolder, Color>) (x -> x.getSelectionBackground()), (BiConsumer<CTabFolder, Color>) (x, c) -> x.setSelectionBackground(c)));

        }
        // Table headers.
        if (Table.class.isAssignableFrom(clzz)) {
            // Table and Tree share the header property names; a widget class is never both, so no
            // name is added twice from these two blocks.
            props.add(makeProperty("headerForeground", (Function<Table, Color>) (Table x) -> x.getHeaderForeground(), (BiConsumer<Table, Color>) (x, c) -> x.setHeaderForeground(c)));

            props.add(makeProperty("headerBackground", (Function<Table, Color>) (Table x) -> x.getHeaderBackground(), (BiConsumer<Table, Color>) (x, c) -> x.setHeaderBackground(c)));

        }
        // Tree headers.
        if (Tree.class.isAssignableFrom(clzz)) {
            props.add(makeProperty("headerForeground", (Function<Tree, Color>) (Tree x) -> x.getHeaderForeground(), (BiConsumer<Tree, Color>) (x, c) -> x.setHeaderForeground(c)));

            props.add(makeProperty("headerBackground", (Function<Tree, Color>) (Tree x) -> x.getHeaderBackground(), (BiConsumer<Tree, Color>) (x, c) -> x.setHeaderBackground(c)));

        }
        // StyledText selection
        if (StyledText.class.isAssignableFrom(clzz)) {
            props.add(makeProperty("selectionForeground", (Function<StyledText, Color>) (StyledText x) -> x.getSelectionForeground(), (BiConsumer<StyledText, Color>) (x, c) -> x.setSelectionForeground(c)));

            props.add(makeProperty("selection-background", (Function<StyledText, Color>) (StyledText x) -> x.getSelectionBackground(), (BiConsumer<StyledText, Color>) (x, c) -> x.setSelectionBackground(c)));

        }
        // Store a link color.
        if (Link.class.isAssignableFrom(clzz)) {
            props.add(makeProperty("linkForeground", (Function<Link, Color>) (x -> x.getLinkForeground()), (BiConsumer<Link, Color>) (x, c) -> x.setLinkForeground(c)));
        }

        // A widget that is neither a Control nor one of the listed types gets an empty list.
        return props;
    }

    @Override
    public Object getParent() {
        // widgetRef is weak, so the widget may already be collected; the instanceof check also
        // covers a null result.
        final Object strongRef = widgetRef.get();
        if (strongRef instanceof Control) {
            final Control widget = (Control) strongRef;
            if (!SwtUtils.isWidgetDisposedOrNull(widget)) {
                return widget.getParent();
            }
        }
        return null;
    }

    public void unregisterProperty(final String name) {
        // Removes the named entry from the base's themesByName map; nothing happens if the name is
        // absent.
        themesByName.remove(name);
    }

}
