/*
 * Abstracts how a BuildEnvironment is obtained, through a single getter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

interface BuildChecker {
    fun getEnvironment(): BuildEnvironment
}
