// Stand-in for MPAndroidChart 3.0's Legend (com.github.mikephil.charting.components): the chart's legend (none is
// drawn by this stand-in's chart).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
