/*
 * Fragment base that remembers every key it asks StaticViewModelStore for, and hands each key back
 * through giveUpViewModelStore when the fragment is destroyed, passing along whether the host
 * activity is only changing configuration.
 */
package studio.cyrono.staticviewmodelstore

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * A lifecycle of Fragment, which has static viewModel
 */
open class StaticViewModelLifecycleFragment:Fragment(),StaticViewModelStore.StaticViewModelStoreCaller {
    /**
     * Keys are kept in call order, so a key requested twice appears twice and is given up twice.
     */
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
        releaseStaticViewModel(requireActivity().isChangingConfigurations)
    }

    override fun releaseStaticViewModel(isChangingConfigurations: Boolean) {
        staticViewProviderKey.forEach {
            StaticViewModelStore.giveUpViewModelStore(it, isChangingConfigurations)
        }
        staticViewProviderKey.clear()
    }


}
