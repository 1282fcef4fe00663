package jp.co.norratro.mosta

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric hosts the app as a device would. It starts the server replacement (stubs/server), launches MostaActivity, the manifest's launcher,
 * lets its startup run, prints the texts the screen shows and saves the screen as target/mosta-start.png.
 * Run: mvn -B -q test -Dtest=MostaStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(MostaRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MostaStart {
    @Test
    fun start() {
        val activity = TestApp.start()
        println("==== screen ====")
        TestApp.texts(activity).forEach { println(it) }
        TestApp.savePng(activity, "target/mosta-start.png")
        println("==== saved target/mosta-start.png ====")
    }
}
