/*
 * A Glide cache key made from a source key and a signature key. Both feed the disk cache digest in
 * that order, and both must match for equality. hashCode combines them with the usual 31
 * multiplier, so equal keys always hash alike.
 */
package com.lorvitix.us.utils.extension

import com.bumptech.glide.load.Key
import java.security.MessageDigest

internal class DataCacheKey(val sourceKey: Key, private val signature: Key) : Key {
    override fun updateDiskCacheKey(labeledDigest: MessageDigest) {
        // The digest depends on order, so swapping source and signature would give a different
        // disk key.
        sourceKey.updateDiskCacheKey(labeledDigest)
        signature.updateDiskCacheKey(labeledDigest)
    }

    override fun equals(o: Any?): Boolean {
        return if (o is DataCacheKey) {
            sourceKey == o.sourceKey && signature == o.signature
        } else false
    }

    override fun hashCode(): Int {
        var result = sourceKey.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                '}'
    }

}
