/*
 * Runs Room against Robolectric's application: it inserts installed apps, looks them up by pid and
 * by pid with state, replaces one, and checks that duplicate changed-package rows collapse.
 */
package com.brinetia.timetracking.database

import com.brinetia.timetracking.model.models.install.ChangedPackages
import com.brinetia.timetracking.model.models.install.InstalledApp
import com.brinetia.timetracking.model.models.install.InstalledApp.InstalledAppState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only pid and state vary, so the equality checks below turn on those two.
     */
    private fun installed(pid: String, state: InstalledAppState) =
        InstalledApp(pid, state, 2_000L, 1_000L, true, false, false, 3_000L, 4, 5_000L)

    @Test
    fun storesInstalledAppsAndReadsThemBackByPidAndByState() = runBlocking {
        val dao = AppDatabase.getDatabase(app).installedAppDao()
        val game = installed("com.example.game", InstalledAppState.INSTALLED)
        val removed = installed("com.example.old", InstalledAppState.REMOVED)
        dao.insertAll(game, removed)

        assertEquals(game, dao.getByPid("com.example.game"))
        assertNull(dao.getByPid("com.example.none"))
        assertEquals(removed, dao.getByPidAndState("com.example.old", InstalledAppState.REMOVED))
        assertNull(dao.getByPidAndState("com.example.old", InstalledAppState.INSTALLED))
        // A null state matches no row, even for an existing pid.
        assertNull(dao.getByPidAndState("com.example.old", null))

        // Inserting pid com.example.old again replaces its row: the set holds two apps, not three,
        // and the REMOVED copy is gone.
        dao.insertAll(removed.copy(state = InstalledAppState.INSTALLED, launchCount = 5))
        assertEquals(setOf(game, removed.copy(state = InstalledAppState.INSTALLED, launchCount = 5)), dao.getAllApps().toSet())

        val packages = ChangedPackagesDao.ChangedPackagesDaoFactory.createDao(app)
        packages.insertAll(ChangedPackages("com.example.game"), ChangedPackages("com.example.game"))
        // Two identical inserts leave one row.
        assertEquals(listOf(ChangedPackages("com.example.game")), packages.getAll())
    }
}
