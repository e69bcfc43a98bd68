/*
 * The SDK logs through Timber; a host that wants the logs hands in the tree that receives them.
 */
package com.vellazo.logger

import timber.log.Timber

class LucraLogger(tree: Timber.Tree? = null) {
    init {
        tree?.let(Timber::plant)
    }
}
