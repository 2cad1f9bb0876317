package com.pritelor.okbankar.structure

/**
 * Prices default to 0, so zero may mean the price was never supplied.
 */
data class BuildingQuoteData (
    val gnrlMrvlPrwn: Long = 0, // 일반유찰가격 (제시최저가)
    val pspcMrvlPrwn: Long = 0, // 특별매각가격 (입찰최고가 참고용)
    val lwrnMrvlPrwn: Long = 0 // 매각최저가격 (낙찰받은 마지막 가격)
)
