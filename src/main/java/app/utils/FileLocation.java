/*
 * Holds a name with an optional value, with equality and hashing on both fields. It also registers
 * XStream settings so the type is written as "Option".
 */
package app.utils;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

public final class FileLocation {

    String name;
    String value;

    public FileLocation( String name, String value ) {
        this.name = name;
        this.value = value;
    }

    public FileLocation( String name ) {
        this( name, null );
    }

    public FileLocation( FileLocation other ) {
        this.name = other.name;
        this.value = other.value;
    }

	public FileLocation() {
    }

    public boolean hasValue() {
        // Only null counts as no value; an empty string counts as a value.
        return value != null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Null and empty values print the same way, yet equals tells them apart: ("a", null) and
        // ("a", "") both print "a" but are not equal.
        return name + ( Strings.isNullOrEmpty( value ) ? "" : "=" + value );
    }

    @Override
    public boolean equals( Object other ) {
        if ( !( other instanceof FileLocation ) ) {
            return false;
        }
        FileLocation that = ( FileLocation ) other;

        return Objects.equals( this.name , that.name )
               && Objects.equals( this.value, that.value );
    }

    @Override
    public int hashCode() {
        return Objects.hash( name, value );
    }

    /**
     * Must run on an XStream before it reads or writes these objects under the "Option" alias.
     */
    public static void registerConverters( XStream xStream ) {
        xStream.registerConverter( new DefaultFactoryRegistry() );
        xStream.aliasType( "Option", FileLocation.class );
    }
}
