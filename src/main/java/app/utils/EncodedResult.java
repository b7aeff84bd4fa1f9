package app.utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Mutable holder with public fields. startOffset and endOffset stay -1 until assigned.
 */
public class EncodedResult {
  public String text;
  public ArrayList items;
  public Map metadata;
  public Map options;
  /** Start and end offsets of the marked values in text. */
  public ArrayList<IntPair> markers;
  /** Offsets at which the lines of text start. */
  public ArrayList<Integer> lineOffsets;
  public int lineCount;
  /** Start and end offsets of the labelled values (fields) in text. */
  public ArrayList<IntPair> labels;
  public int startOffset = -1;
  public int endOffset = -1;
}
