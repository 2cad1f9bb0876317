/*
 * Returns the pair at index i of HybridData.securityResourceData, turned into a new list each
 * call; null data or a bad index throws.
 */
package syvitec.selvolio.activity

import syvitec.selvolio.model.HybridData

private object EntryLookup : (Int) -> Pair<String, Long> {
    override fun invoke(i: Int): Pair<String, Long> {
        return HybridData.securityResourceData!!.toList()[i]
    }
}
