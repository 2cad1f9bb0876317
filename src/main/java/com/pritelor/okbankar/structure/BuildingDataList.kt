/*
 * Groups building records into four mutable lists, each defaulting to a new empty list per
 * instance.
 */
package com.pritelor.okbankar.structure

data class BuildingDataList(
    val apart: ArrayList<BuildingData> = arrayListOf(),
    val office: ArrayList<BuildingData> = arrayListOf(),
    val billa: ArrayList<BuildingData> = arrayListOf(),
    val gita: ArrayList<BuildingData> = arrayListOf())
