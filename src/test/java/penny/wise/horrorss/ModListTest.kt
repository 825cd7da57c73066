package penny.wise.horrorss

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import penny.wise.horrorss.views.AvreT
import penny.wise.horrorss.views.Gogoi
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModListTest {
    private val app = RuntimeEnvironment.getApplication() as Hyzzeila

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.ticked() = findViewById<CheckBox>(R.id.listitemselectbox).isChecked
    private fun resId(drawable: Drawable) = shadowOf(drawable).createdFromResId

    private fun frames(millis: Int) = repeat(millis / 16) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    @Test
    fun splashFillsBarThenOpensListUnlessLeftWithBack() {
        // Frames run only as the clock is moved on, so the bar can be read mid-way.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(AvreT::class.java).setup().get()
        val bar = splash.findViewById<ProgressBar>(R.id.fpageanima)
        assertEquals(12, bar.progress)

        frames(2000)
        assertTrue(bar.progress in 13..99)
        assertNull(shadowOf(splash).nextStartedActivity)

        frames(3000)
        assertEquals(100, bar.progress)
        assertEquals(Gogoi::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val left = Robolectric.buildActivity(AvreT::class.java).setup()
        frames(1000)
        left.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(left.get().isFinishing)
        left.pause().stop().destroy()
        frames(4000)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun listShowsEveryKeymapEntryInOrder() {
        val rows = rows(startMods())
        assertEquals(listOf("Night Shift", "Hollow Woods", "Red Signal"), rows.map { it.text(R.id.listheader) })
        assertEquals(listOf("Survive the locked factory", "Something follows you", "The last radio tower"),
            rows.map { it.text(R.id.listsecondrow) })
        rows.forEach {
            assertEquals(96, it.findViewById<ImageView>(R.id.listitemimage).drawable.intrinsicWidth)
            assertTrue(!it.ticked())
        }
    }

    @Test
    fun ticksSaveFavouritesThatOutliveTheScreen() {
        val mods = startMods()
        rows(mods)[1].findViewById<View>(R.id.listitemselectbox).performClick()
        waitFor { mods.mainViewModel.liveFaveIndexes.value == listOf(1) }
        assertEquals(listOf(false, true, false), rows(mods).map { it.ticked() })

        mods.findViewById<View>(R.id.faveitemsmenu).performClick()
        waitFor { rows(mods).size == 1 }
        assertEquals("Hollow Woods", rows(mods)[0].text(R.id.listheader))
        assertTrue(rows(mods)[0].ticked())
        mods.findViewById<View>(R.id.allitemsmenu).performClick()
        waitFor { rows(mods).size == 3 }
        assertEquals(listOf(false, true, false), rows(mods).map { it.ticked() })

        // A new DAO over the same grumpy.cat file, as after a restart of the app.
        app.onCreate()
        val again = startMods()
        waitFor { again.mainViewModel.liveFaveIndexes.value == listOf(1) }
        waitFor { rows(again)[1].ticked() }
        rows(again)[1].findViewById<View>(R.id.listitemselectbox).performClick()
        waitFor { again.mainViewModel.liveFaveIndexes.value == listOf<Int>() }
        again.findViewById<View>(R.id.faveitemsmenu).performClick()
        waitFor { rows(again).isEmpty() }
    }

    @Test
    fun tabsSwapIconsAndMenuButtonTogglesExtraMenu() {
        // The all tab is tapped before the keymap is read: Gogoi's read waits on the asset manager held here.
        val mods = synchronized(app.assets) {
            Robolectric.buildActivity(Gogoi::class.java, Intent(app, Gogoi::class.java)).setup().get()
                .also { it.findViewById<View>(R.id.allitemsmenu).performClick() }
        }
        waitFor { rows(mods).size == 3 }
        val all = mods.findViewById<ImageView>(R.id.allitemsmenu)
        val faves = mods.findViewById<ImageView>(R.id.faveitemsmenu)
        faves.performClick()
        assertEquals(listOf(R.drawable.homeoff, R.drawable.faveson), listOf(resId(all.drawable), resId(faves.drawable)))
        all.performClick()
        assertEquals(listOf(R.drawable.homeon, R.drawable.favesoff), listOf(resId(all.drawable), resId(faves.drawable)))

        val menu = mods.findViewById<ImageView>(R.id.mainmenubutton)
        val extra = mods.findViewById<View>(R.id.extramenu)
        menu.performClick()
        assertEquals(View.GONE, extra.visibility)
        assertEquals(R.drawable.mainmenuclosed, resId(menu.background))
        menu.performClick()
        assertEquals(View.VISIBLE, extra.visibility)
        assertEquals(R.drawable.mainmenuopened, resId(menu.background))
    }
}
