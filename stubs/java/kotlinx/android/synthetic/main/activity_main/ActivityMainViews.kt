// Stand-in for the Kotlin Android Extensions' synthetic views of activity_main: that compiler
// plugin is gone, so these extension properties look the views up by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.Button
import com.valralio.photoframeshq.R

/**
 * Each read calls findViewById again, while the plugin's properties cached the found view.
 */
val Activity.btnCamera: Button get() = findViewById(R.id.btnCamera)
val Activity.btnGallery: Button get() = findViewById(R.id.btnGallery)
val Activity.btnCollection: Button get() = findViewById(R.id.btnCollection)
val Activity.btnRateUs: Button get() = findViewById(R.id.btnRateUs)
val Activity.customAppLayout: View get() = findViewById(R.id.customAppLayout)
