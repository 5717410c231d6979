/*
 * request drops the permissions already held, adds a PermissionFragment and asks through it. The
 * fragment's subject emits one Boolean and completes in onRequestPermissionsResult, and then the
 * fragment removes itself.
 */
package com.galdetia.commonlib.permissioin

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for runtime permissions and emits once: true when every one is granted. Permissions already
 * held answer at once; the others are asked through a headless fragment.
 */
class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return Observable.just(true)
        val fragment = PermissionFragment()
        // commitNow adds the fragment before ask runs, because requestPermissions fails on a
        // fragment that isn't attached yet.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment.ask(missing.toTypedArray())
    }

    class PermissionFragment : Fragment() {
        private val subject = PublishSubject.create<Boolean>()

        fun ask(permissions: Array<String>): Observable<Boolean> {
            requestPermissions(permissions, REQUEST_CODE)
            // A PublishSubject replays nothing, so the caller must subscribe before the answer
            // arrives, as PermissionUtil does.
            return subject
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // Empty grantResults, as when the request is interrupted, counts as denied; for
            // example, [GRANTED, DENIED] gives false.
            subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            subject.onComplete()
            // Allows state loss because the answer may arrive after the activity has saved its
            // state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
