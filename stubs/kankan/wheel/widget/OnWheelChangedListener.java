package kankan.wheel.widget;

/** Stand-in for android-wheel's listener of a wheel's current item changing. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
