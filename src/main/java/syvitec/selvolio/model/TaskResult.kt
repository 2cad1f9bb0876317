package syvitec.selvolio.model

import syvitec.selvolio.error.ErrorReport

/**
 * Reports a task's success flag, together with an ErrorReport that may be null.
 */
data class TaskResult (
    val result: Boolean,
    val hybridError: ErrorReport?
)
