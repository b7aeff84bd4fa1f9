/*
 * Blocks connection nodes whose database format needs a feature the license lacks. The constructor
 * builds a map from format to feature. accepts parses the format from the resource's specific type
 * string. describe reuses accepts to build a message. prepareDialog shows the license dialog and
 * refreshes the SQL connection tree after a trial is renewed or re-enabled.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import app.model.ShareableResource;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.LicenseDialogs;
import app.utils.gui.TrialResult;
import app.veltavio.SqlFormat;

/**
 * The Class DbLicenseRule.
 */
public class DbLicenseRule extends NodeActionProvider {

  /** The license context. */
  private ConnectionOpenSource licenseContext;
  
  /** The feature map. */
  private Map<SqlFormat, AppFeature> featureMap;
  
  /**
   * Instantiates a new db license rule.
   *
   * @param source the connection open source
   */
  public DbLicenseRule(ConnectionOpenSource source) {
    this.licenseContext = source;
    featureMap = new HashMap<>();
    featureMap.put(SqlFormat.DB2, AppFeature.DB2);
                                    featureMap.put(SqlFormat.SYBASE, AppFeature.SYBASE_DB);
                                    // All three Oracle formats share one feature, so one license
                                    // entry covers them; for example, ORACLE_12C is blocked
                                    // exactly when ORACLE is.
                                    featureMap.put(SqlFormat.ORACLE, AppFeature.ORACLE_DB);
                                    featureMap.put(SqlFormat.ORACLE_12C, AppFeature.ORACLE_DB);
                                    featureMap.put(SqlFormat.ORACLE_12_2C_PLUS, AppFeature.ORACLE_DB);
                                }


  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#accepts(app.model.ShareableResource)
   */
  @Override
  public boolean accepts(ShareableResource resource) {
    // When every mapped feature is licensed, nothing can be blocked and the type string is never
    // parsed.
    if (featureMap.values().stream().allMatch(AppInfo::hasFeature))
      return false;
    SqlFormat format = SqlFormat.fromString(resource.getMetadata().getSpecificType().getSpecificTypeString());
                                  // Formats that are not listed in the constructor always pass
                                  // this rule.
                                  if (featureMap.containsKey(format))
      return !AppInfo.hasFeature((AppFeature)featureMap.get(format));
                                  return false;
                                }


  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#prepareDialog(org.eclipse.swt.widgets.Shell, app.model.ShareableResource)
   */
  @Override
  public void prepareDialog(Shell parentShell, ShareableResource resource) {
    SqlFormat format = SqlFormat.fromString(resource.getMetadata().getSpecificType().getSpecificTypeString());
                                  // The feature lookup uses the same parsing as accepts, so the
                                  // dialog matches the feature that blocked the node.
                                  TrialResult trialResult = LicenseDialogs.showLicenseDialog(parentShell, (AppFeature)featureMap.get(format));
                                  // Only these two trial results change licensing, so only they
                                  // redraw the tree.
                                  if (trialResult == TrialResult.RENEW_TRIAL_FINISHED || trialResult == TrialResult.TRIAL_REENABLED)
      SqlConnectionManager.getInstance().getDialog().refreshTree();
                                }


  
  /* (non-Javadoc)
   * @see app.utils.connman.NodeActionProvider#describe(app.model.ShareableResource)
   */
  @Override
  public String describe(ShareableResource resource) {
    // A null return means the node is not blocked; describe checks again instead of trusting the
    // caller.
    if (!accepts(resource))
      return null;
                                  SqlFormat sqlFormat = SqlFormat.fromString(resource.getMetadata().getSpecificType().getSpecificTypeString());
                                  // For example, a blocked Oracle node yields its format's display
                                  // name followed by this fixed sentence.
                                  return sqlFormat.getDisplayName() + " is not supported by your license.";
                                }



}
