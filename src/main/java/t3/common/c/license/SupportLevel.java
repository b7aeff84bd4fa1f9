/*
 * Names a license's support level and gives the text shown for it; UNDEFINED yields an empty
 * string.
 */
package t3.common.c.license;

public enum SupportLevel {

  UNDEFINED, PRIORITY, COMPLIMENTARY;

  public String toDescriptionString(){
    switch (this){
      case PRIORITY:
        return "Priority Support";
      case COMPLIMENTARY:
        return "Basic Support";
      case UNDEFINED:
      default:
        return "";
    }
  }
}
