/*
 * Serialises LicenseInformation through the map form that the class already produces and reads,
 * reusing the map converter's XML handling. Marshalling turns the object into its map and passes
 * it to the parent. Unmarshalling fills a fresh map from the reader and rebuilds the object with
 * fromMap.
 */
package t3.common.certificates;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Converter that translates the {@link LicenseInformation} object into XML
 * and vice versa.
 *
 * @see XStream
 * @see Converter
 * @see MapConverter
 */
public class LicenseInformationConverter extends MapConverter {

  /**
   * Creates a converter with the given mapper.
   *
   * @param mapper The mapper
   */
  public LicenseInformationConverter(Mapper mapper) {
    super(mapper);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    LicenseInformation licInfo = (LicenseInformation) source;
    // Only non-null fields appear in the map, so unset values are left out of the XML.
    super.marshal(licInfo.toMap(), writer, context);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public LicenseInformation readLicenseInformation(HierarchicalStreamReader reader,
      UnmarshallingContext context) {
    Map m = new HashMap();
    // Keys absent from the XML stay absent here, and fromMap leaves those fields null.
    populateMap(reader, context, m);
    return LicenseInformation.fromMap(m);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public boolean canConvert(Class type) {
    // Subclasses are accepted too, but unmarshalling them still yields a plain LicenseInformation.
    return LicenseInformation.class.isAssignableFrom(type);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return readLicenseInformation(reader, context);
  }

}
