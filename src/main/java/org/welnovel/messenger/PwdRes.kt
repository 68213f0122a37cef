package org.welnovel.messenger

/**
 * The reply to setting, changing or resetting the pay password.
 */
class PwdRes : ErrorInfo()
