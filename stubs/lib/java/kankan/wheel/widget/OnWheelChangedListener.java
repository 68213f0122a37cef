// Stand-in for the android-wheel widget (kankan.wheel, never published to a registry): told when a
// wheel's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
