package t3.utils.widgets;

/**
 * The factories of {@link WidgetFactory2} under the name some screens know them by.
 */
public abstract class WidgetTemplate extends WidgetFactory2 {

    private WidgetTemplate() {
    }
}
