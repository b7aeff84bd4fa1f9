/*
 * Registers the data masking tab as persisted application state of type "DataMaskingTab", tied to
 * the DATA_MASKING feature with default version 2. It builds a DataMaskingTab from stored
 * key-values.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.thoughtworks.xstream.XStream;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class DataMaskingTabFeature extends AppState
{
	public DataMaskingTabFeature() {}

	/**
	 * Creates an instance of this class from the given key-value map.
	 *
	 * @param map the given key-values
	 */
	public DataMaskingTabFeature(Map map)
	{
		super(map);
	}

	@Override public int defaultVersion() {return 2;}

	@Override public String getType() {return "DataMaskingTab";}

	@Override public AppFeature getAppFeature() {return AppFeature.DATA_MASKING;}

	@Override
	public StatefulObject createAction(KeyValues keyValues)
	{
		return new DataMaskingTab(this, keyValues);
	}

	/**
	 * The alias is the same string that getType returns, so stored entries of that name
	 * deserialize to this class.
	 */
	public static void registerConverters(XStream xStream)
	{
		xStream.aliasType("DataMaskingTab", DataMaskingTabFeature.class);
	}
}
