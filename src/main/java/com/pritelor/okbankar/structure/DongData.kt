/*
 * Holds a dngcode and dngname pair as mutable strings.
 */
package com.pritelor.okbankar.structure

data class DongData (
    var dngcode: String,
    var dngname: String
)
