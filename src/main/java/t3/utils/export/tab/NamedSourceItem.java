/*
 * Minimal ExportItem that carries only a name and an ExportUnitItem kind. The name serves as both
 * the plain and the styled label, the other text getters return null, the styled error text is
 * empty, and the item always reports itself as selected and never as stale.
 */
package t3.utils.export.tab;

import org.eclipse.jface.viewers.StyledString;

public class NamedSourceItem implements ExportItem
{
	private String name;
	private ExportUnitItem itemKind;

	public NamedSourceItem(String name, ExportUnitItem itemKind)
	{
		this.name = name;
		this.itemKind = itemKind;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String getLabel()
	{
		return name;
	}

	@Override
	public StyledString getStyledLabel()
	{
		return new StyledString(name);
	}

	@Override
	public String getContent()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public String getPath()
	{
		return null;
	}

	@Override
	public String getErrorText()
	{
		return null;
	}

	@Override
	public StyledString getStyledErrorText()
	{
		return new StyledString();
	}

	@Override
	public String getDescriptionTitle2()
	{
		return null;
	}

	public ExportUnitItem getItemKind()
	{
		return itemKind;
	}

	@Override
	public boolean isStale()
	{
		return false;
	}

	@Override
	public boolean isSelected()
	{
		return true;
	}
}
