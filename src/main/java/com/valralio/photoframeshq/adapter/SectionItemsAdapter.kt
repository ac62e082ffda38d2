package com.valralio.photoframeshq.adapter

import android.content.Context
import com.valralio.photoframeshq.R
import com.valralio.photoframeshq.model.AppModel

/** The apps of one rate-dialog section. */
class SectionItemsAdapter(context: Context, items: List<AppModel>?) : CustomAppAdapter(context, items, R.layout.raw_custom_app)
