/*
 * Receives taps on promoted apps; only onAppClick must be implemented.
 */
package com.valralio.photoframeshq.listener

import com.valralio.photoframeshq.model.AppModel

interface CustomAppClickListener {
    fun onAppClick(app: AppModel)

    /** "More" on a section of the rate dialog. */
    fun onSectionClick(appsList: List<AppModel>, sectionName: String) {}
}
