/*
 * Checks that AppContext keeps the Application behind the context given to init, and how its
 * feature check weighs its own flag against FeatureSwitch.enabled.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature.FeatureSwitch;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void keepsTheApplicationAndFollowsTheFeatureSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // Given a ContextWrapper, getAppContext still returns the Application, not the wrapper.
        AppContext.init(new ContextWrapper(app));
        assertSame(app, AppContext.getAppContext());

        AppContext.setEnabled(true);
        assertTrue(AppContext.isEnabled());
        // With the switch off, isFeatureEnabled is false despite setEnabled(true); with it on, it
        // is true despite setEnabled(false), so the switch decides both cases.
        FeatureSwitch.enabled = false;
        assertFalse(AppContext.isFeatureEnabled());
        FeatureSwitch.enabled = true;
        AppContext.setEnabled(false);
        assertTrue(AppContext.isFeatureEnabled());
        // Resets the static switch so later tests see it off.
        FeatureSwitch.enabled = false;
    }
}
