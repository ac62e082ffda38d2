/*
 * Gson leaves absent keys null here, and readers fall back with orEmpty.
 */
package com.valralio.photoframeshq.model

/** The promotion JSON: named sections of promoted apps. */
class PromotionModel(val promotion: List<Section>?) {
    class Section(val name: String?, val customApps: List<AppModel>?)
}
