/*
 * Wraps a file-system Path as an export target; appendTo writes the full path while
 * toDisplayString shows at most its last name element.
 */
package app.utils.export;

import java.io.File;
import java.nio.file.Path;

import app.utils.TextUtils2;

public final class FileExport extends ValueWrapper {

    private FileExport(Path value) {
        super(value);
    }

    public Path getPath() {
        return (Path) value;
    }

    @Override
    public void appendTo(StringBuilder sb) {
        sb.append("Save in:").append("\n").append("\t").append(value).append("\n");
    }
    
    @Override
    public String toDisplayString() {
    	if(value == null) {
    		return TextUtils2.toStringOrEmpty(value);
    	} else {
    		// Example: "/data/out/users.json" has three name elements and shows "users.json";
    		// "users.json" has one and shows in full, as does a root path with none.
    		if (((Path) value).getNameCount() < 2) {
    			return TextUtils2.toStringOrEmpty(value);
    		} else {
    			return ((Path) value).getName(((Path) value).getNameCount() - 1).toString();
    		}
    	}
    }

    public static FileExport fromFile(File f) {
        return new FileExport(f.toPath());
    }

    public static FileExport fromPath(Path p) {
        return new FileExport(p);
    }


}
