package app.chart;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

import java.util.List;

/**
 * Builds chart views from parallel arrays of titles and x/y values.
 */
public class ChartBuilder {
    private final Context context;

    public ChartBuilder(Context context) {
        this.context = context;
    }

    /**
     * titles.length sets the series count. xValues and yValues need at least that many entries,
     * and each y array at least as many points as its x array; otherwise get or the array index
     * throws.
     */
    public gb.c_2 buildSeriesDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        gb.c_2 dataset = new gb.c_2();
        for (int i = 0; i < titles.length; i++) {
            gb.d_2 series = new gb.d_2(titles[i]);
            double[] xValue = xValues.get(i);
            double[] yValue = yValues.get(i);
            for (int j = 0; j < xValue.length; j++) {
                series.a(xValue[j], yValue[j]);
            }
            dataset.a(series);
        }
        return dataset;
    }

    public hb.d_2 buildRenderers(int[] colors, fb.d_2[] styles, boolean fill) {
        hb.d_2 renderer = new hb.d_2();
        // colors.length sets the renderer count, so styles must have at least as many entries.
        for (int i = 0; i < colors.length; i++) {
            hb.e_2 r = new hb.e_2();
            r.f(colors[i]);
            r.y(styles[i]);
            r.x(fill);
            r.j(true);
            renderer.a(r);
        }
        return renderer;
    }

    /**
     * Builds a new chart view from the provided data.
     *
     * @param titles series titles
     * @param xValues list of x arrays
     * @param yValues list of y arrays
     * @param xMin lower bound of X axis
     * @param xMax upper bound of X axis
     * @param yMin lower bound of Y axis
     * @param yMax upper bound of Y axis
     * @param chartTitle chart title text
     * @return built chart view
     */
    public GraphicalView buildChart(String[] titles,
                                    List<double[]> xValues,
                                    List<double[]> yValues,
                                    double xMin, double xMax,
                                    double yMin, double yMax,
                                    String chartTitle) {
        gb.c_2 dataset = buildSeriesDataset(titles, xValues, yValues);
        // Two colors and two styles are given and repeated, so one renderer is built per title.
        int[] baseColors = new int[] { Color.GREEN, Color.RED };
        fb.d_2[] baseStyles = new fb.d_2[] { fb.d_2.CIRCLE, fb.d_2.DIAMOND };
        int[] colors = new int[titles.length];
        fb.d_2[] styles = new fb.d_2[titles.length];
        for (int i = 0; i < titles.length; i++) {
            colors[i] = baseColors[i % baseColors.length];
            styles[i] = baseStyles[i % baseStyles.length];
        }
        hb.d_2 renderer = buildRenderers(colors, styles, true);

        // The X axis title is fixed and the Y axis title is left empty.
        applyChartStyle(renderer, chartTitle, "時間", "", xMin, xMax, yMin, yMax, Color.YELLOW);
        return ChartFactory.b(context, dataset, renderer);
    }

    protected void applyChartStyle(hb.d_2 renderer,
                                   String chartTitle,
                                   String xTitle,
                                   String yTitle,
                                   double xMin, double xMax, double yMin, double yMax,
                                   int axesColor) {
        // chart's title
        renderer.N(chartTitle);
        renderer.O(18.0F);

        // x,y axes description
        renderer.i1(xTitle);
        renderer.p1(yTitle);
        renderer.f1(xMin);
        renderer.d1(xMax);
        renderer.h1(Color.RED);
        renderer.l1(yMin);
        renderer.j1(yMax);

        // axes and label colors
        renderer.M(axesColor);
        renderer.o1(0, Color.BLACK);
        com.js.litv.home.R(Color.BLACK);

        renderer.a1(Color.WHITE);
        renderer.T(true);

        renderer.Y0(Color.GRAY);

        renderer.X0(18.0F);
        renderer.O(18.0F);
        renderer.S(20.0F);
        renderer.b1(4.0F);

        renderer.X(true, true);

        renderer.n1(270.0F);

        renderer.P(true);
        renderer.Q(2f);

        // style for each series based on previous renderers
        int seriesCount = renderer.m();
        for (int i = 0; i < seriesCount; i++) {
            ((hb.e_2) renderer.l(i)).x(true);
            renderer.l(i).g(true);
            renderer.l(i).j(true);
            renderer.l(i).i(true);
            renderer.l(i).h(true);
        }
    }
}
