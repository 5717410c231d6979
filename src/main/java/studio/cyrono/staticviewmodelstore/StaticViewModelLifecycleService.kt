/*
 * Service base that remembers every key it asks StaticViewModelStore for and hands each key back
 * when the service is destroyed.
 */
package studio.cyrono.staticviewmodelstore

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.ViewModel

/**
 * A lifecycle of Service, which has static viewModel
 */
open class StaticViewModelLifecycleService:LifecycleService(),StaticViewModelStore.StaticViewModelStoreCaller {

    private val staticViewProviderKey = arrayListOf<String>()

    override fun <T : ViewModel> getStaticViewModel(
        viewModelStoreKey: String,
        cls: Class<out ViewModel>,
    ): T {
        staticViewProviderKey.add(viewModelStoreKey)
        return StaticViewModelStore.getViewModelProvider(viewModelStoreKey).get(cls) as T
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseStaticViewModel()
    }

    override fun releaseStaticViewModel(isChangingConfigurations: Boolean) {
        staticViewProviderKey.forEach {
            // Always passes false, whatever argument arrives, since a service has no configuration
            // change to survive.
            StaticViewModelStore.giveUpViewModelStore(it, false)
        }
        // Clearing stops a second release from giving up the same keys again.
        staticViewProviderKey.clear()
    }
}
