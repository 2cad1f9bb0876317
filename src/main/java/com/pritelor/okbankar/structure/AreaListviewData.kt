/*
 * Pairs a row's text value with a mutable checked flag, initially false.
 */
package com.pritelor.okbankar.structure

data class AreaListviewData(var value: String, var isChecked: Boolean = false)
