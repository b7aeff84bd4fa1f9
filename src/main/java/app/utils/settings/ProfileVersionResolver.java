/*
 * Chooses the executable for a named tool from two maps in the AppProperties profile: one maps the
 * tool name to a source, the other maps a name-plus-source key to a stored path spec.
 * resolveVersion picks the source and loadKey turns it into a ToolLocator. storeKey and saveKey
 * write locators back into the same maps.
 */
package app.utils.settings;

import app.cyretor.VersionResolver;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolSource;

public class ProfileVersionResolver implements VersionResolver {

    private final AppProperties profile;

    public ProfileVersionResolver( AppProperties profile ) {
        super();
        this.profile = profile;
    }

    @Override
    public ToolLocator resolveVersion( String name ) {
        ToolSource source;

        source = ToolSource.fromPropertiesKey( ( String ) this.profile.getToolExecutableSourceMap().get( name ) );
        // An unknown or missing source entry defaults to BUNDLED, and that default is written into
        // the profile so later lookups see it.
        if ( source == null ) {
            source = ToolSource.BUNDLED;
            this.profile.getToolExecutableSourceMap().put( name, source.getPropertiesKey() );
        }
        return loadKey( name, source );
    }

    public ToolLocator loadKey( String name, ToolSource source ) {
        ToolLocator token;

        // The path entry is keyed by both name and source, so each source of one tool keeps its
        // own stored path.
        token = ToolLocators.parseToolSpec( ( String ) this.profile.getToolExecutablePathMap().get( ToolLocator.makeKey(name, source ) ), false );
        if ( token == null ) {
            // When no stored spec parses, the locator falls back to ToolLocators' pick for the
            // name.
            token = ToolLocators.getBestTool(name);
        }
        return token;
    }

    public void storeKey( String name, ToolSource source, ToolLocator token ) {
        // With no source there is no key to build, so nothing is stored.
        if ( source == null ) {
            return;
        }

        this.profile.getToolExecutablePathMap().put( ToolLocator.makeKey( name, source ), token.toPropertyString() );
    }

    public void saveKey( ToolLocator toolLocator, boolean saveOverride ) {
        // Keyed by the locator's own key rather than one rebuilt from a name and source.
        this.profile.getToolExecutablePathMap().put( toolLocator.getKey(), toolLocator.toPropertyString() );
        if ( saveOverride ) {
            // Only when saveOverride is set does this also change which source resolveVersion will
            // pick for this executable.
            this.profile.putToolSource( toolLocator.getExecutableName(), toolLocator.getSourceType() );
        }
    }
}
