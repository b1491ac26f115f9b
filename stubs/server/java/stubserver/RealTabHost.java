package stubserver;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost. Robolectric's own TabHost shadow keeps the tabs in a list of its own, puts the
 * tab indicators beside the content instead of into the TabWidget and never selects the first
 * tab, so a TabHost.OnTabChangeListener never hears of it. These shadows implement nothing, so
 * Android's TabHost and TabSpec run as on a device. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
