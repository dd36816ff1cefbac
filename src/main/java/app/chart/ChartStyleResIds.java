/*
 * Holds one integer style resource identifier as a constant, set in a static initializer.
 */
package app.chart;

public abstract class ChartStyleResIds {
  public static final int styleResId;

  static {
    styleResId = 2131624370;
  }
}
