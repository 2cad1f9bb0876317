/*
 * Declares one no-argument callback, onCancel, for implementers to supply.
 */
package gun0912.tedimagepicker.builder.listener

interface OnCancelListener {
    fun onCancel()
}
