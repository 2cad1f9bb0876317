/*
 * Keeps app-wide filter values for buildings: a search radius, a price range and a separate
 * radiusFilter that sizes the map circle. Callbacks registered through addListener run when
 * reportUpdate is called. Setting the fields alone notifies nobody, so callers change them and
 * then call reportUpdate.
 */
package com.pritelor.okbankar

class BuildingFilter {
    companion object {
        const val MAX_RADIUS = 100f
        const val MIN_RADIUS = 10f
        const val MAX_MIN_RADIUS_DIF = 90f
        const val MIN_PRICE = 10_000_000L
        /**
         * The underscores are irregular; the value is 100,000,000,000.
         */
        const val MAX_PRICE = 10_00_000_0000_0L
        var radiusFilter = 1000f

        var radius = MIN_RADIUS
        var minPrice = MIN_PRICE
        var maxPrice = MAX_PRICE

        private val listeners = mutableListOf<FilterUpdateListener>()

        /**
         * Resets radius and the price range but not radiusFilter, and drops every registered
         * listener.
         */
        fun initialize() {
            radius = MIN_RADIUS
            minPrice = MIN_PRICE
            maxPrice = MAX_PRICE
            listeners.clear()
        }

        /**
         * The lambda is wrapped and then called once right away, so a new listener sees the
         * current values without waiting for reportUpdate.
         */
        fun addListener(listener: () -> Unit) {
            listeners.add(object : FilterUpdateListener() {
                override fun onFilterUpdated() {
                    listener.invoke()
                }
            })

            listener.invoke()
        }

        fun reportUpdate() {
            listeners.forEach {
                it.onFilterUpdated()
            }
        }

    }

    abstract class FilterUpdateListener {
        abstract fun onFilterUpdated()
    }
}
