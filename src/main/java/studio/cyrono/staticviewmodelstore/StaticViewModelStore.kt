package studio.cyrono.staticviewmodelstore

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

/**
 * Process-wide ViewModelStores, one per key, counted by their holders: activities, fragments and
 * services that share a key share its ViewModels, and the last holder to give it up clears them.
 */
object StaticViewModelStore {
    @JvmField
    var application: Application? = null

    private val stores = HashMap<String, ViewModelStore>()
    private val holders = HashMap<String, Int>()

    fun setApplication(application: Application) {
        this.application = application
    }

    /** Each call counts one holder of [key] until [giveUpViewModelStore] gives it back. */
    @Synchronized
    fun getViewModelProvider(key: String): ViewModelProvider {
        val store = stores.getOrPut(key) { ViewModelStore() }
        holders[key] = (holders[key] ?: 0) + 1
        return ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application!!))
    }

    /** A store whose last holder leaves is cleared, unless that holder is only being recreated. */
    @Synchronized
    fun giveUpViewModelStore(key: String, isChangingConfigurations: Boolean) {
        val count = (holders[key] ?: return) - 1
        holders[key] = count
        if (count <= 0 && !isChangingConfigurations) {
            holders.remove(key)
            stores.remove(key)?.clear()
        }
    }

    interface StaticViewModelStoreCaller {
        fun <T : ViewModel> getStaticViewModel(viewModelStoreKey: String, cls: Class<out ViewModel>): T

        fun releaseStaticViewModel(isChangingConfigurations: Boolean = false)
    }
}
