/*
 * Checks the app's startup against MostaServer: a first start registers a user and proves a
 * session, and a second start reuses the saved user. A refused login proof stops startup before
 * the stamp step, and an unreachable server shows the connection error. Each test reads
 * MostaServer.state directly after TestApp's start or restart has run the main looper until the
 * progress bar is down or a dialog stands.
 */
package jp.co.norratro.mosta

import jp.co.norratro.mosta.tool.Network
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.MostaServer

@RunWith(MostaRunner::class)
class StartupTest {
    private fun progressShown(activity: MostaActivity) =
        TestApp.views(activity.window.decorView).filterIsInstance<ProgressBar>().any { it.visibility == android.view.View.VISIBLE }

    @Test
    fun firstStartRegistersLogsInAndEndsAtTheStampRefusal() {
        val activity = TestApp.start()
        // single requires exactly one user with a key, the one this install registered.
        val user = MostaServer.state.users.values.single { it.key != null }
        assertTrue(MostaServer.state.sessions.values.any { it.userId == user.id && it.proven })
        // regId is filled after the start returns, so the check waits for it.
        assertTrue(TestApp.waitFor { MostaServer.state.users[user.id]!!.regId.isNotEmpty() })
        assertTrue(TestApp.texts(activity).contains("スタンプの初期化に失敗しました。"))
        assertFalse(progressShown(activity))
    }

    @Test
    fun secondStartLogsInWithoutRegistering() {
        // finish ends the first run, and restart keeps its saved keys and settings.
        TestApp.start().finish()
        val user = MostaServer.state.users.values.single { it.key != null }
        val sessions = MostaServer.state.sessions.size
        TestApp.restart()
        assertEquals(listOf(user.id), MostaServer.state.users.values.filter { it.key != null }.map { it.id })
        // Each start adds a proven session for the same user, so there are at least two.
        assertTrue(MostaServer.state.sessions.values.count { it.userId == user.id && it.proven } >= 2)
        assertTrue(MostaServer.state.sessions.size > sessions)
    }

    @Test
    fun refusedLoginProofShowsTheServersErrorAndGoesNoFurther() {
        MostaServer.start()
        MostaServer.reset()
        // With challengeSeconds at 0, the test expects the server to refuse the login proof with
        // its expiry message.
        MostaServer.state.challengeSeconds = 0
        val activity = TestApp.restart()
        assertTrue(TestApp.texts(activity).contains("ログインの有効期限が切れました"))
        assertFalse(TestApp.texts(activity).contains("スタンプの初期化に失敗しました。"))
        // After the refusal, no registered user has a regId stored.
        assertTrue(MostaServer.state.users.values.filter { it.key != null }.all { it.regId.isEmpty() })
    }

    @Test
    fun aServerThatCannotBeReachedShowsTheConnectionErrorAndTakesTheProgressBarDown() {
        val activity = TestApp.home()
        // The device still counts as online, so the failure comes from the stopped server and not
        // from the network check.
        assertTrue(Network.isOnline(activity))
        MostaServer.stop()
        try {
            TestApp.tap(activity, "さがす")
            TestApp.see(activity, "サーバーとの通信に失敗しました。")
            assertFalse(progressShown(activity))
        } finally {
            // Restarting in finally leaves the server running for the tests that follow.
            MostaServer.start()
        }
    }
}
