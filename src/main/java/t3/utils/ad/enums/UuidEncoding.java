/*
 * UUID binary encodings with three display forms: a long description, a short label and a short
 * type tag. RAW shows as "LUUID" in both short forms. Each switch has a default arm that logs a
 * warning, after which toString returns an empty string and the short forms return "LUUID".
 */
package t3.utils.ad.enums;

import org.pmw.tinylog.Logger;

public enum UuidEncoding {
    CSUUID, JUUID, PYUUID, RAW;

    @Override
    public String toString() {
        // Each listed case returns at once, so only the default arm goes on to the final return
        // below.
        switch (this) {
            case CSUUID -> {
                return "Legacy .NET/C# Encoding";
            }
            case JUUID -> {
                return "Legacy Java Encoding";
            }
            case PYUUID -> {
                return "Legacy Python Encoding";
            }
            case RAW -> {
                return "No Encoding / Raw Data";
            }
            default -> Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
        }
        return "";
    }

    public String toShortString() {
        return switch (this) {
            case CSUUID -> ".NET UUID";
            case JUUID -> "Java UUID";
            case PYUUID -> "Python UUID";
            case RAW -> "LUUID";
            default -> {
                Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
                yield "LUUID";
            }
        };
    }

    public String toShortTypeString() {
        return switch (this) {
            case CSUUID -> "CSUUID";
            case JUUID -> "JUUID";
            case PYUUID -> "PYUUID";
            case RAW -> "LUUID";
            default -> {
                Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
                yield "LUUID";
            }
        };
    }

}
