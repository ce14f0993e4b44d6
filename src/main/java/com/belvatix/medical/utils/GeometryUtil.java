/*
 * Computes the two points where a circle meets its diameter that is perpendicular to a line of
 * given slope.
 */
package com.belvatix.medical.utils;

import android.graphics.PointF;

public class GeometryUtil {
	/**
	 * 求过圆心且与给定斜率的直线垂直的直线与圆的两个交点
	 * @param center 中心点
	 * @param radius 半径
	 * @param ang  斜率，为 null 时取水平方向的两个点
	 */

	public static PointF[] getIntersectionPoints(PointF center,float radius,Double ang) {

		PointF[] poInts = new PointF[2];
		float radius_cosAng = radius;
		float radius_sinAng = 0;
		if (ang != null) {
			// With θ = atan(ang), the offset (r·sinθ, −r·cosθ) is perpendicular to (cosθ, sinθ).
			// For example, ang 0 gives θ = 0, so the points lie directly above and below the
			// center at distance r. A null ang leaves them at center.x ± r on the center's row.
			float point_ang=(float)Math.atan(ang);
			radius_cosAng = (float) (radius*Math.sin(point_ang));
			radius_sinAng = (float) (radius*Math.cos(point_ang));
		}
		PointF point1 = new  PointF(center.x+radius_cosAng, center.y-radius_sinAng);
		PointF point2 = new  PointF(center.x-radius_cosAng, center.y+radius_sinAng);

		poInts[0] = point1;
		poInts[1] = point2;
		 
		return poInts;
	}


}
