package app.eldanex.gui;

/**
 * Holds a set of public boolean option flags.
 */
public class OptionFlags {
  
  /**
   * Each field is a plain public flag read and written directly, starting false. Callers depend on
   * the field names, so renaming or reordering them changes every place that uses these fields.
   * The class adds no checks, no grouping and no synchronization of its own.
   */
  public boolean option1;
  public boolean option2;
  public boolean option3;
  public boolean option4;
  public boolean option5;
  public boolean option6;
  public boolean option7;
  public boolean option8;
  public boolean option9;
  public boolean option10;
  public boolean option11;
  public boolean option12;
  public boolean option13;
  public boolean option14;
  public boolean option15;
  public boolean option16;
  public boolean option17;
  public boolean option18;
  public boolean option19;
  public boolean option20;
  public boolean option21;
  public boolean option22;
  public boolean option23;
  public boolean option24;
  public boolean option25;
  public boolean option26;
  public boolean option27;
  public boolean option28;
  public boolean option29;
  public boolean option30;
  public boolean option31;
  public boolean option32;
  public boolean option33;
  public boolean option34;
  public boolean option35;
  public boolean option36;
  public boolean option37;
  public boolean option38;
  public boolean option39;
  public boolean option40;
  public boolean option41;
  public boolean option42;
  public boolean option43;
  public boolean option44;
  public boolean option45;
}
