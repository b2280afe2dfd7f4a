/*
 * Edits and hit-tests the crop quadrilateral. pick maps a touch to a corner or an edge index.
 * dragEdge moves an edge along the axis that axisInward derives from its two neighbouring sides.
 * sameOrientation and signedArea2 compare winding order. Every method is static and keeps no
 * state, and dragEdge returns a modified clone instead of changing its input, so a caller should
 * replace its quad only when the result is not null.
 */
package com.alsanex.photo;

/** 扫描裁剪四边形的边 / 角操作纯几何工具(纯 Java,不依赖 Android)。
 *
 *  约定:
 *   - 四边形点列 q 的前 8 个值为 x0,y0,x1,y1,x2,y2,x3,y3,索引 0..3 为四个角;
 *     长度 >= 8 的数组前 8 个即视为四边形坐标。
 *   - 索引 4..7 为四条边:4 = 角0-角1,5 = 角1-角2,6 = 角2-角3,7 = 角3-角0。
 *
 *  支持:
 *   - axisInward:每条边的移动轴(两条相邻侧边的平均方向),取朝向质心的单位向量。
 *   - dragEdge:沿该轴整体平移一条边,两个端点位移相同,并限制在图像范围内。
 *   - outwardNormal:边的单位法向,取背离质心的一侧。 */
public final class ScanQuadEdgeOps {

    /** 边 -> 两端角索引:4 {0,1}, 5 {1,2}, 6 {2,3}, 7 {3,0}。 */
    private static final int[][] EDGE_ENDS = {
            {0, 1}, {1, 2}, {2, 3}, {3, 0}
    };

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private ScanQuadEdgeOps() {
    }

    /** 一条边的移动轴:取与该边相邻的两条侧边方向的平均值并归一化,
     *  再翻转到朝向四边形质心的一侧。
     *
     *  返回 {nx, ny} 单位向量;参数非法或平均方向退化时返回 null。 */
    public static double[] axisInward(double[] quad, int edge) {
        if (quad == null || quad.length < 8 || !isEdge(edge)) {
            return null;
        }
        int[] ends = EDGE_ENDS[edge - 4];
        double ax; // 移动轴 x 分量
        double ay;
        // Edges 4 and 6 are opposite each other, and the sides joining them are 7 (corner 3 to 0)
        // and 5 (corner 1 to 2); for the square (0,0),(10,0),(10,10),(0,10), edge 4 gives axis
        // (0,-10) before normalising.
        if (edge == 4 || edge == 6) {
            // 边 4/6:轴为 (角0 - 角3) 与 (角1 - 角2) 的平均
            ax = ((quad[0] - quad[6]) + (quad[2] - quad[4])) / 2.0;
            ay = ((quad[1] - quad[7]) + (quad[3] - quad[5])) / 2.0;
        } else {
            // 边 5/7:轴为 (角1 - 角0) 与 (角2 - 角3) 的平均
            ax = ((quad[2] - quad[0]) + (quad[4] - quad[6])) / 2.0;
            ay = ((quad[3] - quad[1]) + (quad[5] - quad[7])) / 2.0;
        }
        double len = Math.hypot(ax, ay);
        // Sides that collapse or cancel leave no usable axis; dragEdge then returns null as well.
        if (len <= 1e-9) {
            return null;
        }
        double nx = ax / len;
        double ny = ay / len;
        // 朝内:指向多边形质心
        double cx = 0;
        double cy = 0;
        for (int c = 0; c < 4; c++) {
            cx += quad[c * 2];
            cy += quad[c * 2 + 1];
        }
        cx /= 4.0;
        cy /= 4.0;
        double mx = (quad[ends[0] * 2] + quad[ends[1] * 2]) / 2.0;
        double my = (quad[ends[0] * 2 + 1] + quad[ends[1] * 2 + 1]) / 2.0;
        // 若 dot(centroid - mid, n) < 0 则 n 背离质心,需要反向
        if ((cx - mx) * nx + (cy - my) * ny < 0) {
            nx = -nx;
            ny = -ny;
        }
        return new double[]{nx, ny};
    }

    /** 沿 {@link #axisInward} 给出的轴平移一条边,两个端点移动相同的距离。
     *  位移为 (dx, dy) 在轴上的投影,并被夹在使两个端点都落在
     *  [0, maxX] x [0, maxY] 内的区间里。
     *
     *  返回修改后的新四边形;参数非法、轴退化、无合法区间、边长小于 minLength
     *  或结果含 NaN 时返回 null。 */
    public static double[] dragEdge(double[] quad, int edge, double dx, double dy,
                                     double minLength, double maxX, double maxY) {
        if (quad == null || quad.length < 8 || !isEdge(edge)) {
            return null;
        }
        double[] n = axisInward(quad, edge);
        if (n == null) {
            return null;
        }
        int[] ends = EDGE_ENDS[edge - 4];

        // 拖拽位移在移动轴上的有符号投影
        final double offset = dx * n[0] + dy * n[1];
        if (Double.isNaN(offset)) {
            return null;
        }

        // 求使两个端点都留在 [0..maxX] x [0..maxY] 内的 offset 区间 [lowEnd, highEnd]
        double lowEnd = -Double.MAX_VALUE;
        double highEnd = Double.MAX_VALUE;
        // Each endpoint p needs 0 <= p + n*offset <= max on both coordinates; solving each gives
        // an interval whose bounds swap when that n component is negative, hence the min/max, and
        // the two endpoints' intervals are intersected.
        for (int i = 0; i < 2; i++) {
            int corner = ends[i];
            double px = quad[corner * 2];
            double py = quad[corner * 2 + 1];
            // x 的合法 offset 区间
            if (Math.abs(n[0]) > 1e-9) {
                double a = (0 - px) / n[0];
                double b = (maxX - px) / n[0];
                lowEnd = Math.max(lowEnd, Math.min(a, b));
                highEnd = Math.min(highEnd, Math.max(a, b));
            } else if (px < 0 || px > maxX) {
                return null;               // 轴无 x 分量且点已越界
            }
            if (Math.abs(n[1]) > 1e-9) {
                double a = (0 - py) / n[1];
                double b = (maxY - py) / n[1];
                lowEnd = Math.max(lowEnd, Math.min(a, b));
                highEnd = Math.min(highEnd, Math.max(a, b));
            } else if (py < 0 || py > maxY) {
                return null;               // 轴无 y 分量且点已越界
            }
        }
        if (lowEnd > highEnd) {
            return null;                   // 没有合法的平移区间
        }
        // 把位移夹到合法区间内
        double offsetUsed = offset;
        if (offsetUsed < lowEnd) {
            offsetUsed = lowEnd;
        }
        if (offsetUsed > highEnd) {
            offsetUsed = highEnd;
        }

        // 边长小于 minLength 时不允许拖拽(平移不改变边长)
        double lenA = Math.hypot(quad[ends[1] * 2] - quad[ends[0] * 2],
                quad[ends[1] * 2 + 1] - quad[ends[0] * 2 + 1]);
        // The edge is measured before any move; an edge shorter than minLength rejects every drag,
        // even one clamped to zero.
        if (lenA < minLength) {
            return null;
        }

        // Works on a clone so the caller's array is left unchanged; the two corners off this edge
        // and any entries past index 7 keep their values.
        double[] q = quad.clone();
        // 两个端点沿移动轴平移 offsetUsed(即 n * offsetUsed)
        for (int i = 0; i < 2; i++) {
            int idx = ends[i] * 2;
            q[idx] = quad[idx] + n[0] * offsetUsed;
            q[idx + 1] = quad[idx + 1] + n[1] * offsetUsed;
        }
        // All four corners are checked, so a NaN already present in an untouched corner of the
        // input also produces null.
        for (int c = 0; c < 4; c++) {
            if (Double.isNaN(q[c * 2])) {
                return null;
            }
            if (Double.isNaN(q[c * 2 + 1])) {
                return null;
            }
        }
        return q;
    }

    /** 边的两端角索引:4:{0,1}, 5:{1,2}, 6:{2,3}, 7:{3,0}。 */
    public static int[] edgeEnds(int edge) {
        // Returns a copy so callers cannot alter the shared table; an edge outside 4 to 7 throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        return EDGE_ENDS[edge - 4].clone();
    }

    /** index 是否在边范围 [4, 7]。 */
    public static boolean isEdge(int index) {
        return index >= 4 && index <= 7;
    }

    /** index 是否在角范围 [0, 3]。 */
    public static boolean isCorner(int index) {
        return index >= 0 && index <= 3;
    }

    /** 边的单位法向,取背离四边形质心的一侧;边长退化返回 null。 */
    public static double[] outwardNormal(double[] quad, int edge) {
        // No argument checks run here: edge must be 4 to 7 and quad must hold at least 8 values,
        // or an exception is thrown.
        int[] ends = EDGE_ENDS[edge - 4];
        double ex = quad[ends[1] * 2] - quad[ends[0] * 2];
        double ey = quad[ends[1] * 2 + 1] - quad[ends[0] * 2 + 1];
        double len = Math.hypot(ex, ey);
        if (len <= 1e-9) {
            return null;
        }
        // 候选法向 n = (-e.y, e.x)/len,方向随后按质心校正
        double nx = -ey / len;
        double ny = ex / len;
        double mx = (quad[ends[0] * 2] + quad[ends[1] * 2]) / 2.0;
        double my = (quad[ends[0] * 2 + 1] + quad[ends[1] * 2 + 1]) / 2.0;
        double cx = 0;
        double cy = 0;
        for (int i = 0; i < 4; i++) {
            cx += quad[i * 2];
            cy += quad[i * 2 + 1];
        }
        cx /= 4.0;
        cy /= 4.0;
        // 外法向:与从质心指向边中点的方向同侧
        if ((mx - cx) * nx + (my - cy) * ny < 0) {
            nx = -nx;
            ny = -ny;
        }
        return new double[]{nx, ny};
    }

    /** 命中测试:返回被点选的角索引 [0..3] 或边索引 [4..7],未命中 -1。
     *  角优先(半径 vertexRadius);角未命中再判边(距离 <= edgeRadius 且落在边的
     *  比例区 [edgeMargin, 1-edgeMargin] 内)。 */
    public static int pick(double[] quad, double x, double y,
                            double vertexRadius, double edgeRadius, double edgeMargin) {
        if (quad == null || quad.length < 8) {
            return -1;
        }
        // Corners are tested first, and any corner within vertexRadius beats every edge; the
        // nearest corner wins, and on an exact tie the lower index stays because the comparison is
        // strict.
        double bestDist = Double.MAX_VALUE;
        int bestVertex = -1;
        for (int i = 0; i < 4; i++) {
            double d = Math.hypot(x - quad[i * 2], y - quad[i * 2 + 1]);
            if (d <= vertexRadius && d < bestDist) {
                bestDist = d;
                bestVertex = i;
            }
        }
        if (bestVertex >= 0) {
            return bestVertex;
        }
        bestDist = Double.MAX_VALUE;
        int bestEdge = -1;
        for (int i = 4; i <= 7; i++) {
            int[] ends = EDGE_ENDS[i - 4];
            double ax = quad[ends[0] * 2];
            double ay = quad[ends[0] * 2 + 1];
            double bx = quad[ends[1] * 2];
            double by = quad[ends[1] * 2 + 1];
            double edx = bx - ax;
            double edy = by - ay;
            double len2 = edx * edx + edy * edy;
            if (len2 <= 1e-9) {
                continue;
            }
            // t is the touch's projection onto the edge, 0 at the first corner and 1 at the
            // second; a margin of 0.1 on a 10-unit edge accepts only the middle 8 units, so taps
            // near a corner never pick the edge.
            double t = ((x - ax) * edx + (y - ay) * edy) / len2;
            if (t < edgeMargin || t > 1 - edgeMargin) {
                continue;
            }
            // On the square, a tap at (5,0.5) misses corners of radius 2, gives t=0.5 on edge 4 at
            // distance 0.5, and returns 4 when edgeRadius is at least 0.5.
            double d = Math.hypot(x - (ax + edx * t), y - (ay + edy * t));
            if (d <= edgeRadius && d < bestDist) {
                bestDist = d;
                bestEdge = i;
            }
        }
        return bestEdge;
    }

    /** 两个四边形的环绕方向是否一致;任一有向面积为 0(共线/退化)时判为不一致。 */
    public static boolean sameOrientation(double[] a, double[] b) {
        if (a == null || b == null || a.length < 8 || b.length < 8) {
            return false;
        }
        // The product is positive only when both areas share a sign; a zero area on either side
        // makes it zero, so the result is false.
        return signedArea2(a) * signedArea2(b) > 0;
    }

    /** 两倍多边形有向面积(Shoelace)。 */
    public static double signedArea2(double[] q) {
        // Shoelace sum over corners in index order, which needs at least 8 values and a non-null
        // array; the square (0,0),(10,0),(10,10),(0,10) gives 0+100+100+0 = 200, twice its area.
        double s = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            s += q[i * 2] * q[j * 2 + 1] - q[j * 2] * q[i * 2 + 1];
        }
        return s;
    }
}
