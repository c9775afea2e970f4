/*
 * Plain request and response shapes for the identify calls, with no logic of their own.
 */
package com.welredor.android.identify.api.model

internal data class IdentifyBody(val userId: String, val tag: String, val identity: String)

internal data class IdentifyResponse(val welredorId: String)

internal data class SetPropertiesBody(val properties: Map<String, Any?>)

internal data class SetPropertiesResponse(val welredorId: String, val properties: Map<String, Any?>)
