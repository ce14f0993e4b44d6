// Stand-in for MPAndroidChart 3.0's Description (com.github.mikephil.charting.components): the chart's description
// text (none is drawn by this stand-in's chart).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
