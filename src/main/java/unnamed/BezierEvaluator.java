/*
 * Interpolates a point on a cubic Bézier curve for an animator. The start and end values come from
 * the animator, the two control points are fixed at construction, and each call returns a new
 * PointF.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 贝塞尔曲线
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
        // With u = 1 - t, the weights are u³, 3u²t, 3ut² and t³. At t = 0.5 they are 0.125, 0.375,
        // 0.375 and 0.125, which sum to 1, so t = 0 gives the start point and t = 1 gives the end
        // point.
        float timeLeft = 1.0f - time;
        PointF point = new PointF();//结果

        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * time * (controlPoint1.x)
                + 3 * timeLeft * time * time * (controlPoint2.x)
                + time * time * time * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * time * (controlPoint1.y)
                + 3 * timeLeft * time * time * (controlPoint2.y)
                + time * time * time * (endValue.y);
        return point;
    }
}
