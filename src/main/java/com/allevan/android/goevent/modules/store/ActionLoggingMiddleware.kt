/*
 * A rekotlin middleware that wraps the next dispatch function in a logger. The logger turns each
 * action into a string and then forwards the action unchanged. The same factory object is returned
 * every time, and dispatch and getState are ignored.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

internal object ActionLoggingMiddleware : Middleware<RootState> {
    override fun invoke(dispatch: DispatchFunction, getState: () -> RootState?)
            : ((DispatchFunction) -> DispatchFunction) = ActionLoggingWrapperFactory

    private object ActionLoggingWrapperFactory : (DispatchFunction) -> DispatchFunction {
        override fun invoke(next: DispatchFunction): DispatchFunction = ActionLogger(next)

        private class ActionLogger(private val next: DispatchFunction) : DispatchFunction {
            fun logAction(action: Action) {
                // The message is built but not logged at present.
                val message = action.toString()
                // Passing the action to next keeps it moving toward later middleware and the
                // reducer.
                next(action)
            }

            override fun invoke(action: Action) = logAction(action)
        }
    }
}
