package penny.wise.horrorss

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import penny.wise.horrorss.views.Gogoi

/** Room, the list's diffs and the download run on real background threads: idle the main looper until [done]. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Gogoi as the splash starts it, once its list shows [rows] rows. */
fun startMods(rows: Int = 3): Gogoi {
    val app = RuntimeEnvironment.getApplication()
    val mods = Robolectric.buildActivity(Gogoi::class.java, Intent(app, Gogoi::class.java)).setup().get()
    waitFor { rows(mods).size == rows }
    return mods
}

fun rows(mods: Gogoi): List<View> {
    val list = mods.findViewById<RecyclerView>(R.id.listview)
    return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
}
