/*
 * Checks that StaticViewModelStore shares ViewModels by key. Services holding the same key get one
 * instance, which is cleared only when the last holder releases it. A release flagged as a
 * configuration change keeps the model for the next holder. setUp hands the store the application,
 * and each test ends by giving up its key with false so no model stays behind.
 */
package studio.cyrono.staticviewmodelstore

import androidx.lifecycle.ViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StaticViewModelStoreTest {
    /**
     * Records onCleared so the tests can see when the store ends the model.
     */
    class SharedViewModel : ViewModel() {
        var cleared = false

        override fun onCleared() {
            cleared = true
        }
    }

    @Before
    fun setUp() {
        StaticViewModelStore.setApplication(RuntimeEnvironment.getApplication())
    }

    @Test
    fun holdersShareOneViewModelThatTheLastReleaseClears() {
        val first = Robolectric.buildService(StaticViewModelLifecycleService::class.java).create()
        val second = Robolectric.buildService(StaticViewModelLifecycleService::class.java).create()
        val model = first.get().getStaticViewModel<SharedViewModel>("shared", SharedViewModel::class.java)
        assertSame(model, second.get().getStaticViewModel<SharedViewModel>("shared", SharedViewModel::class.java))

        first.destroy()
        assertFalse(model.cleared)

        second.destroy()
        assertTrue(model.cleared)
        // Once cleared, the key yields a fresh instance; the final give-up call releases that one
        // too.
        assertNotSame(model, StaticViewModelStore.getViewModelProvider("shared").get(SharedViewModel::class.java))
        StaticViewModelStore.giveUpViewModelStore("shared", false)
    }

    @Test
    fun aHolderRecreatedForAConfigurationChangeFindsTheSameViewModel() {
        val model = StaticViewModelStore.getViewModelProvider("rotating").get(SharedViewModel::class.java)
        // Passing true marks the release as a configuration change, so the model is neither
        // cleared nor dropped.
        StaticViewModelStore.giveUpViewModelStore("rotating", true)

        assertFalse(model.cleared)
        assertSame(model, StaticViewModelStore.getViewModelProvider("rotating").get(SharedViewModel::class.java))
        StaticViewModelStore.giveUpViewModelStore("rotating", false)
        assertTrue(model.cleared)
    }
}
