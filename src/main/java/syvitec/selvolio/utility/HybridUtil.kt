/*
 * Helpers that build server URLs and make two decisions from the global HybridConfig and
 * HybridData settings. isEncryptionTarget decides whether a file should be stored encrypted. It
 * requires file encryption to be on, the path to lie outside the WebSquare engine path and the
 * asset list, the extension to be in the filter, and the encryption folder rule table to accept
 * the file. isResourceAccessible splits a URL into a directory and a base name and checks them
 * against the resource location exception table and the common extension filter. In local mode it
 * inverts that result.
 */
package syvitec.selvolio.utility

import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.HybridData
import java.io.File

/**
 * String 확장 함수
 */

fun String.toFullUrl(): String {
    var result = this
    // With serverUrl S, "/a.js" becomes S + "/a.js"; no slash is added or removed, and text
    // already starting with S is left unchanged.
    if (!this.startsWith(HybridConfig.serverUrl)) result = HybridConfig.serverUrl + this
    return result
}

@JvmName("toFullUrlOf")
fun toFullUrl(url: String) = url.toFullUrl()

@JvmName("firstSegmentOf")
fun firstSegment(text: String) = text.firstSegment()

fun String.firstSegment(): String {
    val tokens = this.split(";")
    // split always returns at least one element, so first() cannot fail: "a;b" gives "a", and text
    // without ";" comes back whole.
    return tokens.first()
}


/**
 * Checks whether the file extension is listed in the encryption filter.
 */
fun File.hasEncryptedExtension(): Boolean {
    if (HybridData.fileEncryptionFilter != null) {
        // File.extension has no dot and filter entries are trimmed, so the entry "js " matches
        // "x.js"; the comparison is case-sensitive.
        return HybridData.fileEncryptionFilter!!.any { filterExt ->
            this.extension == filterExt.trim()
        }
    } else return false
}

fun File.matchesRuleTable(): Boolean {
    if (HybridData.fileEncryptionRuleTable != null) {
        val matchedEntries = HybridData.fileEncryptionRuleTable!!.entries.filter { entry ->
            val key = entry.key.removePrefix("/").removeSuffix("/")
            val fileFullPath = this.absolutePath
            val encryptFolderPath = HybridData.storagePath + key + "/"
            fileFullPath.startsWith(encryptFolderPath)
        }

        return if (matchedEntries.isEmpty()) false
        // One encryption folder table
        else if (matchedEntries.size == 1) {
            // A single matching folder counts only if its value is exactly "accept".
            matchedEntries[0].value == "accept"
        }
        // Two or more encryption folders table
        else {
            // With several matching folders, any value other than "reject" counts as accepting:
            // "accept" plus "other" gives true, while "other" alone would give false above.
            val isEncryptFolderAllAccept = matchedEntries.none { entry ->
                entry.value == "reject"
            }
            isEncryptFolderAllAccept
        }
    }
    return false
}

private fun isWebSquareStoragePath(filePath: String): Boolean {
    val isFrameworkWebSquare = HybridConfig.frameworkType.equals("websquare", ignoreCase = true)
    if (isFrameworkWebSquare) {
        val nfPath = filePath.removePrefix("file://").removePrefix(HybridData.storagePath)
                .removePrefix("/").startsWith(HybridConfig.resourceLocationEnginePath.removePrefix("/"))
        return nfPath
    }
    return false
}

@JvmName("isEncryptionTargetFile")
fun isEncryptionTarget(file: File) = file.isEncryptionTarget()

fun File.isEncryptionTarget(): Boolean {
    if (HybridConfig.fileEncryption) {
        if (isWebSquareStoragePath(this.absolutePath)) return false
        // assetFileList must be non-null once encryption is enabled; the extension check and the
        // rule table check must both also pass.
        return (!HybridData.assetFileList!!.contains(this.absolutePath)
                && this.hasEncryptedExtension() && this.matchesRuleTable())
    }
    return false
}

/*
    Checks the path (without storage path and server URL) against the
    resource location exception table and the common exception filter.
*/
fun isResourceAccessible(url: String?): Boolean {

    val fileName = url?.removePrefix(HybridData.storagePath)?.removePrefix(HybridConfig.serverUrl)
    // For "img/a.png" this gives dirPath "img/" and baseName "a.png"; with no slash, lastIndexOf
    // returns -1, so dirPath is "" and baseName is the whole name.
    val dirPath = fileName?.substring(0, fileName.lastIndexOf("/") + 1)
    val baseName = fileName?.substring(fileName.lastIndexOf("/") + 1)

    if (HybridData.resourceLocationIsLocal) {
        // Computes the same match as the remote branch below, but returns its negation.
        val isLocalFile = !(if (dirPath.startsWithExceptionPrefix())
            dirPath.exceptionRuleSegmentCount() == 0 || dirPath.matchesExceptionTable(baseName)
        else baseName.matchesExceptionFilter())
        return isLocalFile
    } else {
        // local is false
        if (dirPath.startsWithExceptionPrefix()) {
            // a location without extension filters is allowed as a whole
            if (dirPath.exceptionRuleSegmentCount() == 0) return true
            return dirPath.matchesExceptionTable(baseName)
        } else {
            val isExternalFile = baseName.matchesExceptionFilter()
            return isExternalFile
        }
    }
}

private fun String?.startsWithExceptionPrefix(): Boolean {
    return HybridData.resourceLocationExceptionTable.any { entry ->
        this?.startsWith(entry.location)!!
    }
}

private fun String?.exceptionRuleSegmentCount(): Int {
    // Uses the last matching entry's filter count; last() throws when nothing matches, so it is
    // only called after startsWithExceptionPrefix returns true.
    return HybridData.resourceLocationExceptionTable.filter { entry ->
        this?.startsWith(entry.location)!!
    }.last().filter.size
}

/**
 * all resource common filter
 */
private fun String?.matchesExceptionFilter(): Boolean {
    // Entries written with or without a leading dot both become a ".ext" suffix test, so "png" and
    // ".png" behave the same.
    return HybridData.resourceLocationExceptionFilter.any { filterExt ->
        this?.endsWith(".${filterExt.removePrefix(".")}")!!
    }
}

private fun String?.matchesExceptionTable(fileName: String?): Boolean {
    // Any entry qualifies if its location prefixes the directory and one of its own extensions
    // ends the file name; entries are not limited to the last match.
    return HybridData.resourceLocationExceptionTable.any { entry ->
        this?.startsWith(entry.location)!! and entry.filter.any { filterExt ->
            fileName?.endsWith(".${filterExt.removePrefix(".")}")!!
        }
    }
}
