/*
 * Collects bulk changes for several import units in a two-column form of labels and fields: target
 * database text, insertion mode combo and included-in-job combo. Each field's change listener
 * writes straight into a private field, where null means leave that setting unchanged. The getters
 * return those values for the caller to read.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.export.ConflictPolicy;
import app.utils.gui.EnumCombo;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class BulkEditDialog extends BaseDialog2
{
	/**
	 * Null until the text box reports text, and reset to null whenever getOptionalText yields
	 * nothing, so null means keep each unit's current database.
	 */
	private String targetDatabase;
	/**
	 * Like targetDatabase, these stay null while their combo is untouched or set back to the "(no
	 * change)" entry.
	 */
	private ConflictPolicy insertionMode;
	private Boolean included;

	public BulkEditDialog (final Shell parent_)
	{
		super(parent_);
	}

	@Override
	public Control createDialogArea (final Composite parent)
	{
		// The form is built inside the base dialog's area, and that area is what the dialog shows.
		Composite dialog_area =
				(Composite) super.createDialogArea(parent);

		Composite form = new Composite(
				dialog_area, 0);
		form.setLayoutData(LayoutDataBuilder.fillDefaults()
						.create());
		form.setLayout(GridLayoutBuilder.swtDefaults()
						.columns(2)
						.build());

		addLabel(form, "Target database");
		FilterTextBox txDatabase =
				new FilterTextBox(form,
					"(no change)", SWT.BORDER);
		txDatabase.setLayoutData(
				buildFieldLayoutData());
		
		// Fires on every edit, so the field always mirrors the box's current text rather than
		// waiting for a final commit.
		txDatabase.addChangeListener(() ->
				targetDatabase =
				txDatabase.getOptionalText()
				.orElse(null));
		
		addLabel(form, "Insertion mode");
		// Choices are Optional-wrapped: the leading empty entry renders as "(no change)" and every
		// other entry uses its policy's toLongDescription.
		EnumCombo cmMode =
				new EnumCombo(form,
						toOptionList(
								ConflictPolicy.values()),
						o ->
						((Optional) o).isPresent() 
							?((ConflictPolicy)
							((Optional) o).get())
							.toLongDescription() 
									: "(no change)");
		
		cmMode.setLayoutData(buildFieldLayoutData());
		
		cmMode.addChangeListener(o ->
				insertionMode =
				((Optional<ConflictPolicy>) o)
				.orElse(null));
		
		addLabel(form, "Included in job");
		
		// Example: picking the third entry, Optional.of(false), shows "Excluded" and sets included
		// to Boolean.FALSE, while picking the first entry resets it to null.
		EnumCombo cmIncluded =
				new EnumCombo(form,
					toOptionList(true, false),
					p ->
					((Optional) p).isPresent() 
						? (((Boolean) ((Optional) p)
							.get()) == true
									? "Included" 
									: "Excluded")
							: "(no change)");
		
		cmIncluded.setLayoutData(
				buildFieldLayoutData());
		
		cmIncluded.addChangeListener(p ->
				included = 
				((Optional<Boolean>) p)
				.orElse(null));
		
		return dialog_area;
	}
	
	private static void addLabel (Composite parent,
		String fieldName)
	{
		Label label = new Label(parent, 0);
		label.setLayoutData(LayoutDataBuilder.fillDefaults()
						.align(1,
								SWT.CENTER)
						.create());
		label.setText(fieldName);
	}
	
	private GridData buildFieldLayoutData ()
	{
		return LayoutDataBuilder.fillDefaults()
					.grab(true, false)
					.align(4, SWT.CENTER)
					.create();
	}
	
	@SuppressWarnings("rawtypes")
	private static List toOptionList (Object... values)
	{
		@SuppressWarnings({"unchecked"})
		
		List<Optional<Object>> options =
				new ArrayList<>();
		
		options.add(Optional.empty());
		
		for (Object value : values)
		{
			options.add(Optional.of(value));
		}
		return options;
	}
	
	public String getTargetDatabase ()
	{
		return targetDatabase;
	}
	
	public ConflictPolicy getInsertionMode ()
	{
		return insertionMode;
	}
	
	public Boolean getIncluded ()
	{
		return included;
	}
}
