/*
 * Holds two integer resource identifiers as constants, assigned once in a static initializer.
 */
package app.chart;

public abstract class ChartResIds {
  public static final int firstResId;

  public static final int secondResId;

  static {
    firstResId = 2131428716;
    secondResId = 2131429628;
  }
}
