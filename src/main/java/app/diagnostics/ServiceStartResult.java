package app.diagnostics;

/**
 * Result of ForegroundServicePermission.check: SuccessResult, or FailureResult (0 error, 1 denied).
 */
public abstract class ServiceStartResult {
}
