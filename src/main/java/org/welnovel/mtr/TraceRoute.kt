package org.welnovel.mtr

/**
 * Stand-in for the route tracer (mtr) the address lookup holds: the tracing engine is not rebuilt,
 * and nothing is traced.
 */
class TraceRoute
