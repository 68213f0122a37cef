package org.welnovel.messenger

/** The system's limits (head 14902525), which the pay screen reads as SystemLimits. */
typealias SystemLimits = SystemArgsData
