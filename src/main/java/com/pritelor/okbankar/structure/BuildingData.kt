/*
 * Holds one building's details as read-only values, with coordinates as doubles and some fields
 * kept as strings; only the selection flag can change.
 */
package com.pritelor.okbankar.structure

data class BuildingData(
    val hsngSqno: Long,
    val hsngHshlQnty: Long,
    val useAprvDt: String,
    val gnrlMrvlPrwn: Long,
    val bldnOngrFcnt: Int,
    val prknPsblQnty: Int,
    val elvtYn: String,
    val sbsaNm: String,
    val sbsaWalkDstc: Long,
    val aprmNm: String,
    val bldnCrdnLtd: Double,
    val bldnCrdnLngd: Double,
    val hapExusSqms: String,
    val pspcMrvlPrwn: Long,
    val lwrnMrvlPrwn: Long,
    val roadNmAddr: String,
    val wrexEntsNm: String,
    val bldnTpNm: String,
    var isChcked: Boolean = false)
