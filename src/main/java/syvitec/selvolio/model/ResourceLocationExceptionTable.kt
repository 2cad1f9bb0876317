package syvitec.selvolio.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson-mapped pair made of a location string and a mutable list of filter strings.
 */
data class ResourceLocationExceptionTable(
    @SerializedName("location") var location: String,
    @SerializedName("filter") var filter: ArrayList<String>
)
