/*
 * Supplies the default collaborators for import and export: a connector over the shared connection
 * manager singleton, a new DefaultIoResolver on each call, and the application properties
 * singleton as the version resolver.
 */
package t3.utils.importexport;

import app.cyretor.VersionResolver;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.cache.Connector;
import t3.utils.connman.cache.ManagedConnector;
import app.utils.settings.AppProperties;

public class DefaultServiceFactory implements ServiceFactory {

    @Override
    public Connector createConnection() {
        return new ManagedConnector( ConnectionManager2.getInstance() );
    }

    @Override
    public IoResolver createIoResolver() {
        return new DefaultIoResolver();
    }

    @Override
    public VersionResolver createErrorHandler() {
        return AppProperties.getInstance();
    }
}
