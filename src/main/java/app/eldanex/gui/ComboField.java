/*
 * A labelled drop-down bound to one collation setting. It lists the keys of an options map and
 * keeps its selection in step with the owner's collation document through a refresh callback that
 * the owner can run again later.
 */
package app.eldanex.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

final class ComboField {
    private final Label label;

    final Combo combo;

    final String settingName;
    final CollationOptionsComposite owner;

    ComboField(CollationOptionsComposite owner, Composite parent, String name, String settingKey, Map<String, ?> options, String settingName) {
        this.owner = owner;
        this.settingName = settingName;

        label = new Label(parent, SWT.NONE);
        label.setText(name);

        combo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
        combo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Items are added in the map's iteration order, so item positions depend on the kind of
        // map the caller passes.
        options.forEach((key, value) -> combo.add(key));

        ComboSelectionListener listener = new ComboSelectionListener(this, owner, options, settingKey);

        combo.addSelectionListener(listener);
        combo.addFocusListener(new FocusGainedAdapter(this, owner));

        // Selects the item for the first option whose value equals the stored setting, and index 0
        // when no option matches. It then calls the selection listener with a null event, so the
        // listener's effects run as if the user had picked that item.
        Runnable refresher = () -> {
            Object val = this.owner.collationDocument.get(settingKey);
            combo.select(options
                    .entrySet()
                    .stream()
                    .filter(e -> Objects.equals(e.getValue(), val))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .map(t -> Lists.newArrayList(combo.getItems()).indexOf(t))
                    .orElse(0));

            listener.widgetSelected(null);
        };

        // Registered for later refreshes and also run at once, so the initial selection already
        // reflects the document.
        owner.refreshListeners.add(refresher);
        refresher.run();
    }

    void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    int getSelectedIndex() {
        return combo.getSelectionIndex();
    }
}
