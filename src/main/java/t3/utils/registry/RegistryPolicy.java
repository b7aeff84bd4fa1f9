package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppInfo;

/**
 * Policy values are read from the registry only when a name is given, the OS is Windows and the
 * app is activated; otherwise every getter returns null.
 */
public class RegistryPolicy {

  protected static boolean isLicensed(){
    return AppInfo.getInstance().isActivated();
  }

  protected static boolean isWindows(){
    return SystemUtils.IS_OS_WINDOWS;
  }

  /**
   * Null means no policy applies, whether the name was null, the platform is not Windows, the
   * licence is inactive or no hive held a value.
   */
  public static String getPolicyString(String name){
    if(name != null)
      //Conditions to query registry for policy:
      if(RegistryPolicy.isWindows()) //Windows only
        if(RegistryPolicy.isLicensed()) //valid license
          return PolicyLookup.getPolicyString(name);
    return null;
  }

  /**
   * Returns the multi-string value joined into one string, not an array.
   */
  public static String getPolicyStringArray(String name){
    if(name != null)
      //Conditions to query registry for policy:
      if(RegistryPolicy.isWindows()) //Windows only
        if(RegistryPolicy.isLicensed()) //valid license
          return PolicyLookup.getPolicyStringArray(name);
    return null;
  }

  public static Boolean getPolicyBoolean(String name){
    if(name != null)
      //Conditions to query registry for policy:
      if(RegistryPolicy.isWindows()) //Windows only
        if(RegistryPolicy.isLicensed()) //valid license
          return PolicyLookup.getPolicyBoolean(name);
    return null;
  }

  public static Integer getPolicyInt(String name){
    if(name != null)
      //Conditions to query registry for policy:
      if(RegistryPolicy.isWindows()) //Windows only
        if(RegistryPolicy.isLicensed()) //valid license
          return PolicyLookup.getPolicyInt(name);
    return null;
  }
}
