package com.valralio.photoframeshq.model

import java.io.Serializable

/** One promoted app, as the promotion JSON gives it. */
class AppModel(val packagename: String, val name: String?, val icon: String?) : Serializable
