/*
 * Decides whether a connection node uses an authentication mechanism that the current license does
 * not cover, and offers the license dialog for it. The constructor fills a map from each mechanism
 * to the feature it needs. accepts reads the mechanism from the resource's security info and
 * returns true only when that mechanism is mapped and its feature is missing. describe reuses
 * accepts to build a message. prepareDialog shows the dialog and refreshes the connection tree
 * when a trial is renewed or re-enabled.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import app.model.ShareableResource;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.gui.LicenseDialogs;
import app.utils.gui.TrialResult;

/**
 * The Class AuthLicenseRule.
 */
public class AuthLicenseRule extends NodeActionProvider {

  /** The auth feature map. */
  private final Map<AuthMechanism, AppFeature> authFeatureMap = new HashMap<>();

  /** Instantiates a new auth license rule. */
  public AuthLicenseRule() {
    // KERBEROS and LDAP map to the same feature, so one license entry unlocks both mechanisms.
    authFeatureMap.put(AuthMechanism.KERBEROS, AppFeature.KERBEROS_AND_LDAP_AUTH);
                                    authFeatureMap.put(AuthMechanism.LDAP, AppFeature.KERBEROS_AND_LDAP_AUTH);
                                    authFeatureMap.put(AuthMechanism.MONGODB_AWS, AppFeature.AWS_IAM);
                                    authFeatureMap.put(AuthMechanism.OIDC, AppFeature.OIDC);
                                  }
  
  /**
   * Checks if the connection's auth mechanism is gated by the license.
   *
   * @param connection the connection
   * @return true, if gated
   */
  public boolean isLicenseGated(Connection4 connection) {
    AuthMechanism authMechanism = connection.getAuthMechanism();
                                  // Unlike accepts, this ignores which features the license holds:
                                  // with the flag on, every mapped mechanism counts as gated, and
                                  // with it off, nothing does.
                                  if (FeatureFlags.ROBO.isEnabled())
      return isMappedAuth(authMechanism);
                                  return false;
                                }
  
  /**
   * Checks if is mapped auth.
   *
   * @param authMechanism the auth mechanism
   * @return true, if is mapped auth
   */
  private boolean isMappedAuth(AuthMechanism authMechanism) {
    return authFeatureMap.containsKey(authMechanism);
                                }
  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#accepts(app.model.ShareableResource)
   */
  @Override
  public boolean accepts(ShareableResource resource) {
    // When every mapped feature is licensed, no mechanism can be blocked, so the resource is never
    // parsed. For example, holding all three distinct features returns false at once.
    if (authFeatureMap.values().stream().allMatch(AppInfo::hasFeature))
      return false;
                                  AuthMechanism authMechanism = AuthMechanism.fromAuthString(resource.getMetadata().getSecurityInfo());
                                  // This rule never blocks mechanisms that are missing from the
                                  // map.
                                  if (isMappedAuth(authMechanism))
      return !AppInfo.hasFeature((AppFeature)authFeatureMap.get(authMechanism));
                                  return false;
                                }
  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#prepareDialog(org.eclipse.swt.widgets.Shell, app.model.ShareableResource)
   */
  @Override
  public void prepareDialog(Shell parentShell, ShareableResource resource) {
    AuthMechanism authMechanism = AuthMechanism.fromAuthString(resource.getMetadata().getSecurityInfo());
                                  // The feature lookup uses the same parsing as accepts, so the
                                  // dialog names the feature that blocked the node.
                                  TrialResult trialResult = LicenseDialogs.showLicenseDialog(parentShell, (AppFeature)authFeatureMap.get(authMechanism));
                                  // Only a renewed or re-enabled trial can change what accepts
                                  // returns, so only these two results redraw the tree.
                                  if (trialResult == TrialResult.RENEW_TRIAL_FINISHED || trialResult == TrialResult.TRIAL_REENABLED)
      ConnectionManager2.getInstance().getTreeDialog().refreshTree();
                                }
  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#describe(app.model.ShareableResource)
   */
  @Override
  public String describe(ShareableResource resource) {
    // Returns null for nodes this rule does not block; the check runs again here instead of
    // relying on the caller.
    if (!accepts(resource))
      return null;
                                  return AuthMechanism.fromAuthString(resource.getMetadata().getSecurityInfo()).getDisplayName() + " is not supported by your license.";
                                }


  
}
