package com.pritelor.okbankar.structure

/**
 * Only exusSqms lacks a default, so every construction must supply it.
 */
data class BuildingDongHoData (
    val hsngSqno: String = "", // 관리번호
    val dngList: String = "",  // 동명
    val hoList: String = "", // 호명
    val exusSqms: Double // 전용면적
)
