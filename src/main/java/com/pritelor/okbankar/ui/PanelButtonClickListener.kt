/*
 * Open class whose callbacks do nothing by default, so users override only what they need.
 */
package com.pritelor.okbankar.ui

open class PanelButtonClickListener {
    open fun onClickCloseButton() {}
    open fun onClickConfirmButton() {}
}
