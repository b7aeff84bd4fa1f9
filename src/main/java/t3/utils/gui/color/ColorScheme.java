/*
 * Holds a map from colorable elements to color options, plus a master on/off switch, and converts
 * the whole scheme to and from nested maps and lists for storage. Two factory methods build the
 * defaults for field types and editor tokens. Lookups fall back to ColorPreset.NONE for elements
 * absent from the map. getColorIfEnabled also returns NONE whenever the switch is off.
 */
package t3.utils.gui.color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.utils.document.FieldType;

public class ColorScheme {
    private boolean colorsEnabled;
    /**
     * Keys are ColorableElement and values are ColorSpec. The caller's map is stored as given, so
     * changes made to it later show through.
     */
    private final Map colorMap;
    
    public ColorScheme(boolean colorsEnabled, Map colorMap) {
        this.colorsEnabled = colorsEnabled;
        this.colorMap = colorMap;
    }
    
    public static ColorScheme createDefaultTypeScheme() {
        Map colorMap = new LinkedHashMap();
        for (FieldType fieldType : FieldType.getSelectableTypes()) {
            // Every selectable type starts as NONE, which fixes its position in the
            // selectable-types order. The puts below overwrite chosen types in place, because
            // LinkedHashMap keeps the first insertion position; any type not among the selectable
            // ones is appended at the end.
            colorMap.put(fieldType, ColorPreset.NONE);
        }
        
        // @formatter:off
        colorMap.put(FieldType.ARRAY,          ColorPreset.BROWN);
        colorMap.put(FieldType.BOOLEAN,        ColorPreset.PINK);
        colorMap.put(FieldType.NUMBER_DECIMAL, ColorPreset.PURPLE);
        colorMap.put(FieldType.NUMBER,         ColorPreset.RED);
        colorMap.put(FieldType.NUMBER_INT,     ColorPreset.BLUE);
        colorMap.put(FieldType.NUMBER_LONG,    ColorPreset.VIOLET);
        colorMap.put(FieldType.OBJECT,         ColorPreset.TURQUOISE);
        colorMap.put(FieldType.STRING,         ColorPreset.GREEN);
        // @formatter:on
        
        return new ColorScheme(true, colorMap);
    }
    
    public static ColorScheme createDefaultEditorScheme() {
       Map colorMap = new LinkedHashMap();
        
       //@formatter:off
       colorMap.put(EditorTokenType.IDENTIFIER,  ColorPreset.NONE);
       colorMap.put(EditorTokenType.NUMBER,      ColorPreset.BLUE);
       colorMap.put(EditorTokenType.STRING,      ColorPreset.GREEN);
       colorMap.put(EditorTokenType.KEYWORD,     ColorPreset.PINK);
       colorMap.put(EditorTokenType.PUNCTUATION, ColorPreset.NONE);
       colorMap.put(EditorTokenType.COMMENT,     ColorPreset.GREY);
       //@formatter:on
       return new ColorScheme(true, colorMap);
    }
    
    public ColorSpec getColor(ColorableElement colorable) {
        // Ignores the enabled flag; the editor uses this to seed, reset and copy rows.
        return (ColorSpec) colorMap.getOrDefault(colorable, ColorPreset.NONE);
    }
    
    public ColorSpec getColorIfEnabled(ColorableElement colorable) {
        if (colorsEnabled) {
            return (ColorSpec) colorMap.getOrDefault(colorable, ColorPreset.NONE);
        } else {
            return ColorPreset.NONE;
        }
    }
    
    public boolean isColorsEnabled() {
        return this.colorsEnabled;
    }
    
    public void setColorsEnabled(boolean colorsEnabled) {
        this.colorsEnabled = colorsEnabled;
    }

    /**
     * Produces {colorsEnabled, colorDefinitions}, where each definition holds the colorable's and
     * the option's own toMap output, e.g. {colorable={type=editorFieldType, value=STRING},
     * colorOption={preset=GREEN}}.
     */
    public Map toMap() {
        Map<String, Object> thisMap = new HashMap<String, Object>();
        
        thisMap.put("colorsEnabled", colorsEnabled);

        List colorDefMaps = new ArrayList();
        
        for (Map.Entry entry : (Set<Map.Entry>)colorMap.entrySet()) {
            Map colorDefMap = new HashMap();
            //@formatter:off
            colorDefMap.put("colorable",       ((ColorableElement) entry.getKey()).toMap());
            colorDefMap.put("colorOption",     ((ColorSpec) entry.getValue()).toMap());
            //@formatter:on
            
            colorDefMaps.add(colorDefMap);
        }
        
        thisMap.put("colorDefinitions", colorDefMaps);
            
        return thisMap;
    }
    
    public static ColorScheme fromMap(Map map) {
        Map colorMap = new LinkedHashMap();
        
        List colorDefMaps = (List) map.get("colorDefinitions");
        
        // Throws NullPointerException if colorDefinitions is absent. When two definitions name the
        // same colorable, the later option replaces the earlier one.
        for (Map colorDefMap : (List<Map>)colorDefMaps) {
            ColorableElement colorable = 
                    ColorableElement.fromMap((Map)colorDefMap.get("colorable"));
            
            ColorSpec colorOption = 
                    ColorSpec.fromMap((Map) colorDefMap.get("colorOption"));
            
            colorMap.put(colorable, colorOption);
        }
        
        // Unboxing throws NullPointerException when the colorsEnabled key is absent.
        boolean colorsEnabled = (boolean) map.get("colorsEnabled");
        
        return new ColorScheme(colorsEnabled, colorMap);
    }
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		ColorScheme that = (ColorScheme) obj;

		// Map.equals ignores iteration order, so a LinkedHashMap-backed scheme equals one built
		// from the HashMap returned by ColorSchemeEditor.getColorMap when the pairs match.
		return this.colorsEnabled == that.colorsEnabled && this.colorMap.equals(that.colorMap);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(colorsEnabled, colorMap);
	}

}
