package penny.wise.horrorss

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun unpaidLaunchEndsOnBoundPaywall() {
        val app = RuntimeEnvironment.getApplication() as Hyzzeila
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TeraCav::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(TeraCav::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.billingClient)
        assertSame(activity, Hyzzeila.pabPorter)
        assertSame(activity.findViewById<VideoView>(R.id.overlayPlay), Hyzzeila.videoView)
        assertSame(activity.findViewById<TextView>(R.id.te), Hyzzeila.trm)
        assertSame(activity.findViewById<TextView>(R.id.priv), Hyzzeila.prv)
        assertSame(activity.findViewById<TextView>(R.id.a), Hyzzeila.priceText)
        assertSame(activity.findViewById<TextView>(R.id.btg), Hyzzeila.btg)
        assertSame(activity.findViewById<ImageView>(R.id.qoqlqo), Hyzzeila.imageView)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
