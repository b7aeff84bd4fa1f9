/*
 * Builds two-column lists inside a composite, with a bullet label in the left column and the item
 * widget in the right. addNumberedList and addList turn plain strings into LinkWidget items.
 * addNumberedList numbers the rows with a counter, while addBulletList uses a bullet character for
 * every row. All three end in addItems.
 */
package app.utils.gui;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BulletLists {

	public static void addNumberedList(Composite composite, List items) {
		// The counter starts at 1 and advances once per row, so three items get "1.", "2." and
		// "3.". Each call makes a fresh counter.
		AtomicInteger ai = new AtomicInteger(1);

		addItems(composite, () -> {
			return ai.getAndIncrement() + ".";
		} , (List) items.stream().map((s) -> {
			return new LinkWidget((String) s);
		}).collect(Collectors.toList()));
	}

	public static void addList(Composite composite, List items) {
		addBulletList(composite, (List) items.stream().map((s) -> {
			return new LinkWidget((String) s);
		}).collect(Collectors.toList()));
	}

	public static void addBulletList(Composite composite, List items) {
		addItems(composite, () -> {
			return "\u2022";
		}, items);
	}

	private static void addItems(Composite composite, BulletSupplier countSelectedHandler, List items) {
		Composite container = new Composite(composite, SWT.NONE);

		container.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).size(20, 0).build());
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		
		// Each row adds its label before item.create, so the two-column grid keeps every bullet
		// beside its own item.
		for (BulletItem item : (List<BulletItem>) items) {
			Label label = new Label(container, SWT.WRAP);

			label.setText(countSelectedHandler.nextBullet());
			label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.BEGINNING).build());
			
			item.create(container, LayoutDataBuilder.create().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
		}
	}
}
