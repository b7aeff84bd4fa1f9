/*
 * Narrows DatabaseSource to views only. listNodes, the labels, the description and the stored type
 * change, while enumeration, paths and equality are inherited.
 */
package t3.utils.export.source2;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.client.CollectionType;

public class ViewsSource extends DatabaseSource {

	public ViewsSource(UUID connectionUuid, String databaseName) {
		super(connectionUuid, databaseName);
	}

	@Override
	public String getTreeLabel() {
		// getDisplayName is inherited, so the label reads "connection > database > Views".
		return getDisplayName() + " > Views";
	}
	
	@Override
	public StyledString getStyledLabel() {
		return super.getStyledLabel().append(" > Views");
	}

	@Override
	public String getTypeName() {
		return "Views";
	}

	@Override
	public String getDescription() {
		return "All views from the specified database";
	}

	@Override
	public boolean isFolderExport() {
		return false;
	}

	@Override
	protected List listNodes(Connection3 conn) {
		// The filtered list still holds CollectionInfo elements, which the parent's cast in
		// enumerateSources requires.
		return (List) CursorContext.getInstance()
				.listCollectionNames(conn, getDatabaseName())
				.stream().filter(ci -> ci.type == CollectionType.VIEW)
				.collect(Collectors.toList());
	}

	@Override
	public Map toMap() {
		// The parent writes DATABASE under "type", and this put replaces it with VIEWS_NODE.
		Map map = super.toMap();
		map.put("type", ExportNodeType.VIEWS_NODE.name());
		return map;
	}

	public static ViewsSource fromMap(UUID connectionUuid, Map map) {
		String databaseName = (String) map.get("databaseName");
		return new ViewsSource(connectionUuid, databaseName);
	}

	@Override
	public String getSuffix() {
		return "Views";
	}
	
	@Override
	public ExportNodeType getSourceType() {
		return ExportNodeType.VIEWS_NODE;
	}

}
