package com.allevan.android.goevent.modules.base.discover.models

/** A Discover cell's model; its type picks the cell layout. */
abstract class Model {
    abstract val modelType: Int
}
