/*
 * Builds one radio-style choice inside an OptionGroup: a button, a description label, an optional
 * documentation link and optional caller controls, all in one container. Selecting the button, or
 * pressing mouse button 1 on the label, runs every listener in selectionListeners with this
 * option. The group's handler is registered first and enforces single selection. setVisible hides
 * the whole container, while setEnabled changes only the button and the label.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class RadioOption {
   private Composite container;
   private Button button;
   private Label descriptionLabel;
   private Link docLink;
   /**
    * Package-private so that ButtonSelectionHandler and LabelMouseHandler can iterate it;
    * listeners run in the order they were added.
    */
   List<Consumer<RadioOption>> selectionListeners = new ArrayList<>();

   public RadioOption(OptionGroup parent, RadioOptionModel spec) {
      this.build(parent, spec);
   }

   private void build(OptionGroup parent, RadioOptionModel spec) {
      this.container = new Composite(parent, 0);
      this.container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 0).build());
      this.container.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
      this.button = new Button(this.container, 16);
      this.button.setFont(FontManager.getFontForDisplay(FontKeys.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));
      this.button.setText(spec.getButtonText());
      this.button.addSelectionListener(new ButtonSelectionHandler(this));
      Composite descriptionComposite = new Composite(this.container, 0);
      // The left margin indents the description area relative to the button.
      descriptionComposite.setLayout(GridLayoutBuilder.create().margins(14, 0, 0, 0).build());
      descriptionComposite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
      this.descriptionLabel = new Label(descriptionComposite, spec.isDescriptionWrapped() ? 64 : 0);
      this.descriptionLabel.setFont(FontManager.getFontForDisplay(FontKeys.RADIO_BUTTON_DESCRIPTION_FONT, Display.getDefault()));
      this.descriptionLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
      this.descriptionLabel.setText(spec.getDescription());
      this.descriptionLabel.addMouseListener(new LabelMouseHandler(this));
      // The link is created only for non-null, non-empty text; otherwise docLink stays null.
      if (!Strings.isNullOrEmpty(spec.getLinkText())) {
         this.docLink = new Link(descriptionComposite, 64);
         this.docLink.setFont(FontManager.getFontForDisplay(FontKeys.RADIO_BUTTON_LINK_FONT, Display.getDefault()));
         this.docLink.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
         this.docLink.setText(spec.getLinkText());
         SwtUtils.addLinkHandler(this.docLink);
      }

      // The customizer receives the description composite, so its controls are laid out after the
      // description and the link.
      if (spec.getControlCustomizer() != null) {
         spec.getControlCustomizer().accept(descriptionComposite);
      }

      // Registration with the group comes last, after every widget exists, which makes the group's
      // exclusive-selection handler the first listener.
      parent.addOption(this);
   }

   public void setEnabled(boolean enabled) {
      this.button.setEnabled(enabled);
      // The link and any customizer controls are not disabled here.
      this.descriptionLabel.setEnabled(enabled);
   }

   public boolean isEnabled() {
      return this.button.isEnabled();
   }

   public void setSelected(boolean selected) {
      // This sets the button state directly, and SWT does not send a selection event for it, so no
      // listener runs.
      this.button.setSelection(selected);
   }

   public void requestFocus() {
      this.button.setFocus();
   }

   public void addSelectionListener(Consumer<RadioOption> selectionListener) {
      this.selectionListeners.add(selectionListener);
   }

   public void setVisible(boolean visible) {
      this.container.setVisible(visible);
   }

   public GridData getLayoutData() {
      // The cast holds because build sets GridData on the container.
      return (GridData)this.container.getLayoutData();
   }
}
