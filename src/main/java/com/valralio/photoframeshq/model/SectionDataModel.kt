/*
 * One rate-dialog section, built with non-null values by showRateDialog.
 */
package com.valralio.photoframeshq.model

class SectionDataModel(val headerTitle: String, val allItemsInSection: List<AppModel>)
