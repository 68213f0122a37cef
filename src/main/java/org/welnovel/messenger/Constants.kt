/*
 * Three integer type codes, 1 to 3, shared as compile-time constants.
 */
package org.welnovel.messenger

class Constants {
    companion object{
        const val TYPE_ONE = 1
        const val TYPE_TWO = 2
        const val TYPE_THREE = 3
    }
}
