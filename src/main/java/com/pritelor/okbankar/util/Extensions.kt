/*
 * Supplies View sizing and margin helpers, Korean money and number formatting, and distance and
 * bearing math on latitude and longitude. The layout helpers change the view's existing layout
 * params, assign them back and request a new layout pass. The money helpers turn won amounts into
 * 억/만원 text or into units of hundred. The Float helpers format a fixed number of decimals through
 * a format string cached per precision. haversine and getDegree take coordinates in degrees.
 */
package com.pritelor.okbankar.util

import android.view.View
import android.view.ViewGroup

import java.text.NumberFormat
import java.util.Locale

import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

fun View.setHeight(height: Int) {
    // The view must already have layout params. Assigning them back after the change makes the
    // view pick it up.
    layoutParams = layoutParams.apply {
        this.height = height
    }

    requestLayout()
}

fun View.setWidth(width: Int) {
    layoutParams = layoutParams.apply {
        this.width = width
    }

    requestLayout()
}

fun View.setMargin(left: Int, right: Int, top: Int, bottom: Int) {
    // Throws ClassCastException if the params carry no margins. The argument order is left, right,
    // top, bottom.
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        leftMargin = left
        rightMargin = right
        topMargin = top
        bottomMargin = bottom
    }

    requestLayout()
}

/**
 * The JVM name keeps this top-level function from clashing with the extension above, which
 * compiles to the same static signature.
 */
@JvmName("setMarginOf")
fun setMargin(view: View, left: Int, right: Int, top: Int, bottom: Int) = view.setMargin(left, right, top, bottom)

fun View.setLeftMargin(value: Int) {
    // The other three margins are reset to 0, not kept.
    setMargin(value, 0, 0, 0)
}

fun View.setTopMargin(value: Int) {
    setMargin(0,0,value, 0)
}

private val hundred: Long = 1000000

private val formats = HashMap<Int, String>()

fun Double.toMoneyString(): String {
    // x counts whole 억 (10^8), and y is the remainder in 만 (10^4), rounded. Example: 1,250,000,000
    // gives x "12" and y "5000", so "12억 5000만원". 30,000,000 gives "3000만원", and 0 gives "".
    val x: String = (this / 100000000).toInt().toString()
    val y = String.format("%.0f", (this / 100000000 - x.toFloat()) * 10000)

    return if (x.toInt() == 0) {
        (if (y != "0") "${y}만원" else "").toString()
    } else {
        StringBuilder().append("${x}억 ").append(if (y != "0") "${y}만원" else "").toString()
    }
}

fun Long.toMoneyString(): String {
    return toDouble().toMoneyString()
}

/**
 * Divides by hundred (1,000,000) and truncates: 350,000,000 gives "350". toHundredLong reverses
 * this and throws NumberFormatException on non-numeric text.
 */
fun Long.toHundredMoneyString(): String {
    return (this / hundred).toString()
}

fun String.toHundredLong() : Long {
    return this.toLong() * hundred
}

fun Float.toPointString(place: Int): String {
    // Builds the format string once per place, for example 2 gives "%.2f".
    if (!formats.containsKey(place)) {
        formats[place] = "%." + place.toString() + "f"
    }

    val format = formats[place]!!

    return String.format(format, this)
}

fun Float.toRadiusString(): String {
    return toPointString(0) + " m"
}

fun Float.toAreaString(): String {
    return toPointString(2) + " m^2"
}

fun Float.toScoreString(): String {
    // Picks the shortest precision that shows the score exactly. 4.0 gives "4 / 5", and 3.5 gives
    // "3.5 / 5" because round(35) / 10 = 3.5. Any other value gets two decimals, so 3.25 gives
    // "3.25 / 5".
    return if (this % 1f == 0f) {
        toInt().toString() + " / 5"
    } else if (Math.round(this * 10) / 10f == this) {
        toPointString(1) + " / 5"
    } else {
        toPointString(2) + " / 5"
    }
}


fun Long.toMoneyComma(): String {
    // Uses Korean digit grouping: 1234567 gives "1,234,567".
    return NumberFormat.getNumberInstance(Locale.KOREA).format(this)
}

/**
 * min is checked first, so if min > max, values below min return min.
 */
fun <T : Comparable<T>> T.clamp(min: T, max: T): T {
    if (this < min)
        return min

    if (this > max)
        return max

    return this
}

const val Rs = 6372.8 // in kilometers

fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val theta = lng1 - lng2

    // Finds the central angle with the spherical law of cosines. coerceIn stops rounding just
    // outside [−1, 1] from making acos return NaN.
    var dist = acos((sin(deg2rad(lat1)) * sin(deg2rad(lat2)) + cos(deg2rad(lat1)) * cos(deg2rad(lat2)) * cos(deg2rad(theta))).coerceIn(-1.0, 1.0))
    dist = rad2deg(dist)
    // Degrees × 60 gives nautical miles, × 1.1515 converts to statute miles, and × 1609.344 gives
    // meters, so the result is in meters.
    dist = dist * 60 * 1.1515
    dist *= 1609.344
    return dist
}

fun getDegree(fromlat: Double, fromLng: Double, tolat: Double, toLng: Double): Double{
    // Treats the latitude and longitude differences as a flat plane and measures clockwise from
    // north. Due east gives 90, and due west gives −90, which becomes 270.
    var degree =  atan2(toLng - fromLng, tolat - fromlat) * 180 / Math.PI

    if(degree < 0){
        degree += 360
    }

    return degree
}

fun deg2rad(deg: Double): Double {
    return (deg * Math.PI / 180.0)
}

fun rad2deg(rad: Double): Double {
    return (rad * 180 / Math.PI)
}
