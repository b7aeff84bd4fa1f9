/*
 * Holds exactly one of a plain Code or a CodeWithScope, picked by the constructor used. Null is
 * rejected by requireNonNull. isPlainCode tells which one is set, and getValue returns it.
 */
package t3.utils.extjson;

import java.util.Objects;

import org.bson.types.Code;
import org.bson.types.CodeWithScope;

public final class CodeResult {
    private final Code code;
    private final CodeWithScope scopedCode;

    public CodeResult(Code code) {
        this.code = Objects.requireNonNull(code);
        this.scopedCode = null;
    }

    public CodeResult(CodeWithScope scope) {
        this.code = null;
        this.scopedCode = Objects.requireNonNull(scope);
    }

    public boolean isPlainCode() {
        return this.code != null;
    }

    public Object getValue() {
        if (code == null) return scopedCode;
        else return code;
    }
}
