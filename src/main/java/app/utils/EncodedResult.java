package app.utils;

import java.util.ArrayList;
import java.util.Map;

public class EncodedResult {
  public String text;
  public ArrayList items;
  public Map metadata;
  public Map options;
}
