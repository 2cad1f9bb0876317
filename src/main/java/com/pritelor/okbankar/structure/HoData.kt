/*
 * Holds mutable hocode and honame strings plus the sqms area.
 */
package com.pritelor.okbankar.structure

data class HoData (
    var hocode: String,
    var honame: String,
    var sqms: Double // 면적
)
