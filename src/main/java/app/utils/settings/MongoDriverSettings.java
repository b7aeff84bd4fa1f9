/*
 * Picks and records the mongo tool descriptor using two maps held by an AppProperties instance: a
 * source map keyed by "mongo" and a path map keyed per source. resolveMongoDriver reads the
 * source, findMongoDriver turns the stored path into a descriptor, and saveMongoDriver writes
 * entries back. The maps are changed in memory only; no save is called here.
 */
package app.utils.settings;

public class MongoDriverSettings {

    private final AppProperties appProperties;

    public MongoDriverSettings(AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    public t3.utils.shell2.ToolDescriptor resolveMongoDriver() {
        t3.utils.shell2.CaFileSource source = t3.utils.shell2.CaFileSource.fromPropertiesKey(
            (String) appProperties.getToolExecutableSourceMap().get("mongo"));

        // When no source can be read, BUNDLED is used and written back so later calls see it.
        if (source == null) {
            // default to bundled
            source = t3.utils.shell2.CaFileSource.BUNDLED;
            appProperties.getToolExecutableSourceMap().put("mongo", source.getPropertiesKey());
        }

        return findMongoDriver(source);
    }

    t3.utils.shell2.ToolDescriptor findMongoDriver(t3.utils.shell2.CaFileSource source) {
        t3.utils.shell2.ToolDescriptor mongoDriver =
            t3.utils.shell2.ShellFactory.parseShell((String) appProperties.getToolExecutablePathMap().get(
                t3.utils.shell2.ToolDescriptor.legacyKey(source)), false);

        // The stored path under the source's legacy key is parsed first; a null result falls back
        // to getPreferredShell.
        if (mongoDriver == null) {
            // fall back to the default tool
            mongoDriver = t3.utils.shell2.ShellFactory.getPreferredShell();
        }

        return mongoDriver;
    }

    public void saveMongoDriver(t3.utils.shell2.ToolDescriptor toolDescriptor, boolean saveUserChoice) {
        appProperties.getToolExecutablePathMap().put(toolDescriptor.getKey(), toolDescriptor.toPropertyString());
        if (saveUserChoice)
            appProperties.getToolExecutableSourceMap().put("mongo", toolDescriptor.getSource().getPropertiesKey());

    }
}
