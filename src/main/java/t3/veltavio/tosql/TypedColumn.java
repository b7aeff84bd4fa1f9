package t3.veltavio.tosql;

/**
 * A column carrying an explicit dialect type name, arguments and display text alongside the
 * generic column info.
 */
public class TypedColumn extends Column {

    private String dialectName;
    private String dialectArgs;
    private String dialectDisplay;

    TypedColumn(String name, ColumnInfo info, String dialectName, String dialectArgs, String dialectDisplay) {
        super(name, info);
        this.dialectName = dialectName;
        this.dialectArgs = dialectArgs;
        this.dialectDisplay = dialectDisplay;
    }

    public String getDialectName() {
        return dialectName;
    }

    public String getDialectArgs() {
        return dialectArgs;
    }

    public String getDialectDisplay() {
        return dialectDisplay;
    }

}
