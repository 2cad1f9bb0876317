/*
 * Groups dongcode, dangicode and dongname with a mutable HoData list, empty by default.
 */
package com.pritelor.okbankar.structure

import java.util.ArrayList

data class DongHoData (
    var dongcode: Long,
    var dangicode: Long,
    var dongname: String = "",
    var hodata: ArrayList<HoData> = ArrayList()
)
