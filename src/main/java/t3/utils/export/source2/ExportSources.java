package t3.utils.export.source2;

import java.util.List;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionManager2;

public class ExportSources {
    // true when none of the sources' connections authenticates via OIDC
    public static boolean allowsNonOidc(List sources) {
        // An empty list gives true. Each element must be an ExportSource, since the raw list is
        // cast unchecked.
        return ((List<ExportSource>) sources).stream()
                .allMatch(s -> !ConnectionManager2.getInstance().findConnection2(s.getConnectionId()).getAuthMechanism().equals(AuthMechanism.OIDC));
    }
}
