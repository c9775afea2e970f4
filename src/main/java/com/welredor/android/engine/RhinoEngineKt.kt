package com.welredor.android.engine

import com.welredor.android.common.Logger
import com.welredor.android.errorreporting.ErrorReporter
import com.squareup.moshi.Moshi

/**
 * When engineTracker is null, the engine's calls are not tracked.
 */
internal fun createEngine(
    moshi: Moshi,
    errorReporter: ErrorReporter,
    logger: Logger,
    engineTracker: EngineTracker?
): Engine = RhinoEngine(
    moshi = moshi,
    errorReporter = errorReporter,
    logger = logger,
    engineTracker
)
