package syvitec.selvolio.model

import android.content.res.AssetManager

/**
 * The arguments of Utility.AssetCopyTask, sent to the update handler as message 16.
 */
data class CopyAssetFiles(val assets: AssetManager, val assetRoot: String, val destPath: String, val msgWhat: Int)
