/*
 * Lets an activity take ViewModels from StaticViewModelStore and, on destroy, gives back every key
 * it took; a key taken twice is recorded and given up twice, which keeps the store's holder count
 * balanced.
 */
package studio.cyrono.staticviewmodelstore

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

/**
 * A lifecycle of Activity, which has static viewModel
 */
open class StaticViewModelLifecycleActivity : AppCompatActivity(), StaticViewModelStore.StaticViewModelStoreCaller {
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
        // On a configuration change the store survives for the recreated activity.
        releaseStaticViewModel(isChangingConfigurations)
    }

    override fun releaseStaticViewModel(isChangingConfigurations: Boolean) {
        staticViewProviderKey.forEach {
            StaticViewModelStore.giveUpViewModelStore(it, isChangingConfigurations)
        }
        staticViewProviderKey.clear()
    }
}
