// Stand-in for the android-wheel widget (kankan.wheel, never published to a registry): the base
// the app's own wheel adapters extend.
package kankan.wheel.widget.adapters;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {
}
