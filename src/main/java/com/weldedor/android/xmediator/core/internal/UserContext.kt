package com.weldedor.android.xmediator.core.internal

/**
 * User context attribute values.
 *
 * @property values The list of user context attribute values
 * @property maxValues The maximum number of values (default: 3)
 */
data class UserContext(
    val values: List<UserContextItem>,
    val maxValues: Int = 3,
) {
    companion object {
        /**
         * Shared instance with no values and the default limit of 3.
         */
        val EMPTY: UserContext = UserContext(emptyList())
    }
}
