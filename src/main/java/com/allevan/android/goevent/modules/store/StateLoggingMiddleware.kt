/*
 * A rekotlin middleware that reads the current state as a string for each dispatched action, then
 * forwards the action unchanged. The state is read before next runs, so it shows the state as it
 * was before this action.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

internal object StateLoggingMiddleware : Middleware<RootState> {
    override fun invoke(dispatch: DispatchFunction, getState: () -> RootState?): ((DispatchFunction) -> DispatchFunction) {
        return StateLoggingWrapperFactory(getState)
    }

    /**
     * Holding getState, not a state value, lets each action read the state current at dispatch
     * time.
     */
    private class StateLoggingWrapperFactory(private val stateProvider: () -> RootState?) : (DispatchFunction) -> DispatchFunction {
        override fun invoke(next: DispatchFunction): DispatchFunction {
            // This local class captures next and stateProvider, and each invoke creates a new
            // logger.
            class StateActionLogger : DispatchFunction {
                fun logStateAction(action: Action) {
                    // The message is built but not logged at present.
                    val message = stateProvider.invoke().toString()
                    next(action)
                }

                override fun invoke(action: Action) = logStateAction(action)
            }
            return StateActionLogger()
        }
    }
}
