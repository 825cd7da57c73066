package penny.wise.horrorss

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import penny.wise.horrorss.views.FragmentModDetails
import penny.wise.horrorss.views.Gogoi

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sdk = Build.VERSION.SDK_INT

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    private fun open(mods: Gogoi, row: Int): FragmentModDetails {
        rows(mods)[row].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return mods.supportFragmentManager.findFragmentById(R.id.nestedframe) as FragmentModDetails
    }

    private fun FragmentModDetails.button() = requireView().findViewById<Button>(R.id.fragmentactionbutton)

    private fun assertDownloaded(details: FragmentModDetails) {
        assertEquals(app.getString(R.string.btn_dwnloadinprogress), details.button().text.toString())
        waitFor { details.button().text.toString() == app.getString(R.string.btn_instll) }
        val file = details.loadedFile!!
        assertEquals(app.getExternalFilesDir(null), file.parentFile)
        assertArrayEquals(app.assets.open("rewct/mod2.addon").readBytes(), file.readBytes())
    }

    @Test
    fun rowOpensDetailsWhoseBackAndTickWork() {
        val mods = startMods()
        var details = open(mods, 1)
        val view = details.requireView()
        assertEquals("Hollow Woods", view.findViewById<TextView>(R.id.fragmentName).text.toString())
        assertEquals("Something follows you", view.findViewById<TextView>(R.id.fragmentName2).text.toString())
        assertNotNull(view.findViewById<ImageView>(R.id.fragmentimage).drawable)
        assertFalse(view.findViewById<CheckBox>(R.id.fragmentselected).isChecked)

        view.findViewById<View>(R.id.fragmentselected).performClick()
        waitFor { mods.mainViewModel.liveFaveIndexes.value == listOf(1) }
        view.findViewById<View>(R.id.fragmentbackbutton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(mods.supportFragmentManager.findFragmentById(R.id.nestedframe))
        assertEquals(0, mods.findViewById<ViewGroup>(R.id.nestedframe).childCount)

        details = open(mods, 1)
        val tick = details.requireView().findViewById<CheckBox>(R.id.fragmentselected)
        assertTrue(tick.isChecked)
        tick.performClick()
        waitFor { mods.mainViewModel.liveFaveIndexes.value == listOf<Int>() }

        // A process restore rebuilds the shown details from Gogoi's saved, parcelled state.
        val shown = Robolectric.buildActivity(Gogoi::class.java, Intent(app, Gogoi::class.java)).setup()
        waitFor { rows(shown.get()).size == 3 }
        open(shown.get(), 2)
        val saved = Parcel.obtain().apply { Bundle().also { shown.saveInstanceState(it) }.writeToParcel(this, 0); setDataPosition(0) }
        val restored = Robolectric.buildActivity(Gogoi::class.java, Intent(app, Gogoi::class.java))
            .setup(Bundle.CREATOR.createFromParcel(saved)).get()
        val shownAgain = restored.supportFragmentManager.findFragmentById(R.id.nestedframe)!!.requireView()
        assertEquals("Red Signal", shownAgain.findViewById<TextView>(R.id.fragmentName).text.toString())
        shownAgain.findViewById<View>(R.id.fragmentselected).performClick()
        waitFor { restored.mainViewModel.liveFaveIndexes.value == listOf(2) }
        shownAgain.findViewById<View>(R.id.fragmentbackbutton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(restored.supportFragmentManager.findFragmentById(R.id.nestedframe))
    }

    @Test
    fun downloadAsksPermissionAndHonoursTheAnswer() {
        // Android 12L, the last that grants the storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        val mods = startMods()
        val details = open(mods, 1)
        details.button().performClick()
        val asked = shadowOf(mods).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)

        details.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        mods.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.alert_enableperms), ShadowToast.getTextOfLatestToast())
        assertEquals("Download", details.button().text.toString())
        assertNull(details.loadedFile)
        assertTrue(app.getExternalFilesDir(null)!!.list()!!.isEmpty())

        details.button().performClick()
        val again = shadowOf(mods).lastRequestedPermission
        mods.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertDownloaded(details)
    }

    @Test
    fun downloadWithoutAskingThenInstallSendsFileToGameOrOpensItsPage() {
        // Android 13 and later never grant the storage permission: the download needs none.
        val mods = startMods()
        val details = open(mods, 1)
        details.button().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertDownloaded(details)

        details.button().performClick()
        val sent = shadowOf(mods).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(app.getString(R.string.mncrgtpackage), sent.`package`)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("penny.wise.horrorss.exportprovider", sent.data!!.authority)
        assertArrayEquals(details.loadedFile!!.readBytes(), app.contentResolver.openInputStream(sent.data!!)!!.readBytes())

        // Only a browser is installed: the game can't take the file.
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        shadowOf(app).checkActivities(true)
        details.button().performClick()
        val page = shadowOf(mods).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(app.getString(R.string.external_urishka), page.dataString)
    }
}
