package com.att.det.sv.stubvalidation.vframe;

/**
 * The error log of a driver: a file logger like VFrameStdOutLogger's (initializeLogger,
 * closeHandlers), one per path.
 */
public class VFrameStdErrorLogger extends VFrameStdOutLogger {
}
