package jp.co.norratro.mosta

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric hosts the app as a device would. It launches MostaActivity, the manifest's launcher,
 * lets its startup run, prints the texts the screen shows and saves the screen as target/mosta-start.png.
 * Run: mvn -B -q test -Dtest=MostaStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MostaStart {
    @Test
    fun start() {
        val activity = TestApp.launch().get()
        TestApp.waitFor { TestApp.startupDone(activity) }
        TestApp.settle()
        println("==== screen ====")
        TestApp.texts(activity).forEach { println(it) }
        TestApp.savePng(activity, "target/mosta-start.png")
        println("==== saved target/mosta-start.png ====")
    }
}
