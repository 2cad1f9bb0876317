package com.rallelix.selvyimageprocessing.idcard;

import android.graphics.Point;

import com.rallelix.selvyimageprocessing.idcard.util.RalleLixLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Geometry helpers that decide whether two detected quadrilaterals, each given as a flat [x1,y1,
 * ... x4,y4] array, overlap enough to count as the same area.
 */
public class AreaCheck {

    /**
     * 다각형의 면적 계산
     */
    static int calcPolygonArea(int[] pts){
        // Shoelace formula over a flat array; j starts at the last vertex so the closing edge is
        // included. Vertices must be in boundary order. Example: (0,0),(10,0),(10,10),(0,10) sums
        // to -200, which halves to -100, and abs gives 100. A trailing odd value is ignored, and
        // an empty array gives 0.
        int area = 0;
        int j = pts.length / 2 - 1;
        for(int i = 0 ; i < pts.length / 2; i++){
            area += (pts[j * 2] + pts[i * 2]) * (pts[(j*2) + 1] - pts[(i*2) + 1]);
            j = i;
        }
        // Halving is integer division done before abs, so an odd sum loses half a unit.
        return (int)Math.abs((area / 2));
    }
    static int calcPolygonArea(ArrayList<Point> points){
        int area = 0;
        int j = points.size() - 1;
        for(int i = 0 ; i < points.size(); i++){
            area += (points.get(j).x + points.get(i).x) * (points.get(j).y - points.get(i).y);
            j = i;
        }
        return (int)Math.abs((area / 2));
    }

    /**
     * 점이 두 점으로 이루어진 사각 범위 안에 있는지 계산
     */
    static boolean checkInLine(int x, int y, int xa, int ya, int xb, int yb){
        int minX = Math.min(xa, xb);
        int maxX = Math.max(xa, xb);
        int minY = Math.min(ya, yb);
        int maxY = Math.max(ya, yb);
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    static final double intersection_epsilon = 1.0E-30;

    /**
     * 두선분의 교점 계산
     */
    static int[] calc_intersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4){
        double denom;

        // b is the crossing's position along the first segment: 0 at (x1,y1), 1 at (x2,y2). It is
        // computed in float before the parallel test, so a zero denominator gives Infinity or NaN
        // instead of an exception, and that value is dropped below.
        float b = ((float)((y1-y3)*(x4-x3) - (x1-x3)*(y4-y3))) / (float)((y4-y3)*(x2-x1) - (x4-x3)*(y2-y1));

        // Every term is an int, so any nonzero denominator has magnitude at least 1 and the
        // epsilon test acts as an exact zero test. Collinear segments also give zero and return
        // null.
        denom = (double) ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        int[] result = null;
        // denominator is zero: lines are parallel
        if (Math.abs(denom) < intersection_epsilon) {
            result = null;
        }
        else {
            int [] intersection_point = new int[2];
            intersection_point[0] = (int) (x1 + ((float)(x2-x1) * b));
            intersection_point[1] = (int) (y1 + ((float)(y2-y1) * b));
            // The formula intersects the infinite lines. The truncated point is kept only if it
            // lies in the bounding box of both segments, with the ends included.
            boolean a = checkInLine(intersection_point[0], intersection_point[1], x1, y1, x2, y2);
            boolean a1 = checkInLine(intersection_point[0], intersection_point[1], x3, y3, x4, y4);
            if(a && a1) {
                result = intersection_point;
            }
        }
        return result;
    }

    /**
     * 점이 다각형 내부에 있는지 반환
     */
    static boolean isInPolygon(int x, int y, int[] pts){
        // Ray casting along a horizontal segment from x = -1000 to the test point. Polygon
        // vertices are assumed to lie to the right of -1000.
        Point startPoint = new Point(-1000, y);
        Point endPoint = new Point(x, y);

        ArrayList<Point> crossPoints = new ArrayList<>();
        for(int i = 0 ; i < pts.length / 2; i++){
            int[] crossPoint = null;

            // A vertex equal to the test point counts as one crossing.
            if(x == pts[i * 2] && y == pts[(i * 2) + 1]){
                crossPoint = new int[2];
                crossPoint[0] = x;
                crossPoint[1] = y;
            }
            else if(pts[((i+1)*2) % pts.length] == x && pts[(((i+1)*2) % pts.length) + 1] == y){
                crossPoint = new int[2];
                crossPoint[0] = x;
                crossPoint[1] = y;
            }
            else {
                crossPoint = calc_intersection(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                        pts[i * 2], pts[(i * 2) + 1],
                        pts[((i + 1) * 2) % pts.length], pts[(((i + 1) * 2) % pts.length) + 1]);
                // An edge crossing exactly at the test point is dropped here. Only a vertex match
                // counts such a point.
                if (crossPoint != null && crossPoint[0] == x && crossPoint[1] == y) {
                    crossPoint = null;
                }
                // An edge counts only when exactly one of its ends lies below the ray, so a ray
                // through a vertex counts once and a ray touching a corner counts zero or two times.
                if (crossPoint != null && (pts[(i * 2) + 1] > y) == (pts[(((i + 1) * 2) % pts.length) + 1] > y)) {
                    crossPoint = null;
                }
            }

            if(crossPoint != null){
                Point cp = new Point(crossPoint[0], crossPoint[1]);
                boolean b = false;
                // Identical crossings at the test point are kept once, so a test point on a vertex
                // shared by two edges counts a single time.
                for(Point p : crossPoints){
                    if(cp.equals(p) && cp.equals(endPoint)){
                        b = true;
                        break;
                    }
                }
                if(!b)
                    crossPoints.add(cp);
            }
        }

        // count교점 개수가 홀수개면 다각형 내부, 짝수개면 다각형 외부
        boolean result = false;
        if(crossPoints.size() % 2 != 0)
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * 다각형 사이의 교점, 겹치는 꼭지점 배열 생성
     */
    static ArrayList<Point> getIntersectionPoints(int[] pts1, int[] pts2){
        // Collects edge crossings plus each polygon's vertices that lie inside the other. For two
        // convex polygons these are the corners of their overlap. Points are not deduplicated.
        ArrayList<Point> resultPoints = new ArrayList<>();

        Point avgPt = new Point(0, 0);

        // 다각형 간의 라인 교차 구하기
        for(int i = 0 ; i < pts1.length / 2 ; i++){
            for(int j = 0 ; j < pts2.length / 2 ; j++){
                int[] crossPoint = calc_intersection(pts1[i * 2],                   pts1[(i * 2) + 1],
                                                        pts1[((i + 1) * 2) % pts1.length], pts1[(((i + 1) * 2) % pts1.length) + 1],
                                                        pts2[j * 2],                   pts2[(j * 2) + 1],
                                                        pts2[((j + 1) * 2) % pts2.length], pts2[(((j + 1) * 2) % pts2.length) + 1]);
                if(crossPoint != null){
                    Point p = new Point(crossPoint[0], crossPoint[1]);
                    resultPoints.add(p);

                    avgPt.x += p.x;
                    avgPt.y += p.y;
                }
            }
        }

        // 다각형 A의 꼭지점이 다각형 B 안에 있는지 체크 후 추가
        for(int i = 0 ; i < pts1.length / 2 ; i++){
            Point p = new Point(pts1[i * 2], pts1[(i * 2) + 1]);
            boolean isInPolygon = isInPolygon(p.x, p.y, pts2);
            if(isInPolygon) {
                resultPoints.add(p);

                avgPt.x += p.x;
                avgPt.y += p.y;
            }
        }

        // 다각형 B의 꼭지점이 다각형 A 안에 있는지 체크 후 추가
        for(int j = 0 ; j < pts2.length / 2 ; j++){
            Point p = new Point(pts2[j * 2], pts2[(j * 2) + 1]);
            boolean isInPolygon = isInPolygon(p.x, p.y, pts1);
            if(isInPolygon) {
                resultPoints.add(p);

                avgPt.x += p.x;
                avgPt.y += p.y;
            }
        }

        // 점들의 중심을 구해 중심 기준 각도순으로 정렬
        if(resultPoints.size() > 0) {
            // Integer mean of the collected points. The size check avoids dividing by zero when
            // nothing overlaps.
            avgPt.x /= resultPoints.size();
            avgPt.y /= resultPoints.size();

            // Sorting by angle around the mean puts the corners in boundary order for
            // calcPolygonArea. This holds when the overlap is convex.
            Collections.sort(resultPoints, new AreaCheck.VectorComparator(avgPt));
        }

        return resultPoints;
    }

    /**
     * 중심점 기준 각도로 점을 비교
     */
    public static class VectorComparator implements Comparator<Point> {
        private Point centerPt;
        public VectorComparator(Point pt){
            this.centerPt = pt;
        }

        /**
         * Orders by descending atan2 angle. The direction is irrelevant to calcPolygonArea, which
         * takes the absolute value.
         */
        @Override
        public int compare(Point o1, Point o2) {
            //중심점 기준 각 점의 각을 구함.
            double a1 = Math.atan2(o1.y - centerPt.y, o1.x - centerPt.x);
            double a2 = Math.atan2(o2.y - centerPt.y, o2.x - centerPt.x);

            //각이 큰 순서로 배치되도록 함.
            if(a1 < a2)
                return 1;
            else if(a2 < a1)
                return -1;
            else
                return 0;
        }
    }

    /**
     * 이전 좌표와 현재 좌표의 인식중 유사성 판단
     */
    public static boolean check(int[] points, int[] points2){
        // 배열이 null이면 실패
        if(points == null || points2 == null){
            RalleLixLog.e("DOC SCANNER", "Point info is null");
            return false;
        }
        else {
            // The overlap polygon needs more than 3 corners to be compared by area.
            ArrayList<Point> pts = getIntersectionPoints(points, points2);

            // pts의 개수가 3개 초과일 때
            if(pts != null && pts.size() > 3){
                // 3개 초과일 경우 면적의 %로 계산
                int size = calcPolygonArea(pts);
                RalleLixLog.d("Preview", String.format("IntersectionSize : %d", size));

                // Similar only when the overlap covers more than 85% of both areas. Example: an
                // overlap of 900 with areas 1000 and 1050 gives 0.90 and 0.857, so the result is
                // similar.
                float areaThreshold = 0.85f;

                int size1 = calcPolygonArea(points);
                int size2 = calcPolygonArea(points2);

                // Float division, so a zero area yields Infinity or NaN instead of an exception.
                // NaN fails the threshold.
                float intersectionRate1 = (float)size / (float)size1;
                float intersectionRate2 = (float)size / (float)size2;

                RalleLixLog.d("DOC SCANNER", "Intersection 1 : " + intersectionRate1 + ", 2 : " + intersectionRate2);

                boolean isInter = intersectionRate1 > areaThreshold && intersectionRate2 > areaThreshold;
                if(!isInter){

                    StringBuilder oldPoint = new StringBuilder("Old : ");
                    StringBuilder curPoint = new StringBuilder(" Cur : ");
                    // Reads 8 values from each array, so both must hold at least 8 entries when
                    // the areas differ.
                    for (int i = 0; i < 8; i++) {
                        oldPoint.append(points[i]).append(", ");
                        curPoint.append(points2[i]).append(", ");
                    }

                    RalleLixLog.d("DOC SCANNER", oldPoint.toString() + curPoint.toString());
                }

                return isInter;
            }
            // pts 개수가 3개 이하일 때
            else {
                // 3개 이하일 경우 모두 false로
                return false;
            }
        }
    }

}
