package app.cli;

/**
 * Command-line options of mongorestore that the import tabs offer on their own.
 */
public enum RestoreFlag {

    /**
     * getFlag returns the option exactly as it is written on the command line.
     */
    WRITE_CONCERN("--writeConcern");

    private final String flag;

    RestoreFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
