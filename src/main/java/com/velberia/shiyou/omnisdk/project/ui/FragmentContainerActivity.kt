/*
 * Hosts one fragment chosen by the launching intent. It reads a class name and an argument bundle
 * from the intent, creates the fragment through its no-argument constructor, and swaps it into the
 * container immediately. Any failure along the way finishes the activity, and activity results are
 * passed on to SdkProject.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getSafeBundleExtra
import com.velberia.shiyou.omnisdk.basic.getSafeStringExtra
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.project.R
import com.velberia.shiyou.omnisdk.project.SdkProject

const val FRAGMENT_CLASS_NAME = "fragmentClassName"
const val FRAGMENT_ARGUMENTS = "fragmentArguments"

class FragmentContainerActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		try {
			val arguments = intent.getSafeBundleExtra(FRAGMENT_ARGUMENTS)
			val fragmentClassName = intent.getSafeStringExtra(FRAGMENT_CLASS_NAME)
			if (fragmentClassName.isEmpty()) {
				finish()
			}
			setContentView(R.layout.fragment_container_activity)
			// Reflection needs a public no-argument constructor; a class that is missing or is not
			// a Fragment throws and is caught below.
			val fg: Fragment = Class.forName(fragmentClassName).newInstance() as Fragment

			fg.arguments = arguments

			val fragmentManager = supportFragmentManager
			val transaction = fragmentManager.beginTransaction()
			transaction.replace(R.id.container, fg)
			// commitNow applies the replacement synchronously, so the fragment is attached before
			// onCreate returns.
			transaction.commitNow()
		} catch (t: Throwable) {
			if (DEBUG_MODE) {
				t.printStackTrace()
			}
			finish()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Results are forwarded after the default handling so SdkProject can process requests
		// started from hosted screens.
		SdkProject.getInstance().onActivityResult(this, requestCode, resultCode, data)
	}
}
