/*
 * Wraps a list position as a no-argument function that asks the activity to join that nearby
 * group.
 */
package org.welnovel.ui

internal class ClickPositionAction(
    private val activity: NearbyPeopleActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() = performAction()

    fun performAction() {
        activity.joinNearbyGroupOf(position)
    }
}
