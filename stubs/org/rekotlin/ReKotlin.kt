/*
 * Stand-in for ReKotlin (org.rekotlin:rekotlin 1.0.x, not served here): the unidirectional store that the app's
 * modules/store uses: actions, reducer, middleware chain and dispatch.
 */
package org.rekotlin

interface Action

typealias DispatchFunction = (Action) -> Unit

typealias Reducer<S> = (action: Action, state: S?) -> S

typealias Middleware<S> = (DispatchFunction, () -> S?) -> (DispatchFunction) -> DispatchFunction

/** Holds the state; each dispatched action passes the middlewares, then the reducer. */
class Store<S>(private val reducer: Reducer<S>, state: S?, middleware: List<Middleware<S>> = emptyList()) {

    var state: S? = state
        private set

    private val dispatchFunction: DispatchFunction = middleware.reversed().fold({ action: Action ->
        this.state = reducer(action, this.state)
    }) { next, mw -> mw({ dispatch(it) }, { this.state })(next) }

    fun dispatch(action: Action) = dispatchFunction(action)
}
