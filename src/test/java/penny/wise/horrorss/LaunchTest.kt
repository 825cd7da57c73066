package penny.wise.horrorss

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun clearStore() {
        BillingClient.heldPurchases.clear()
        BillingClient.catalogue.clear()
    }

    @Test
    fun unpaidLaunchEndsOnBoundPaywall() {
        val app = RuntimeEnvironment.getApplication() as Hyzzeila
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TeraCav::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(TeraCav::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.billingClient)
        assertSame(activity, Hyzzeila.pabPorter)
        assertTrue(activity.findViewById<VideoView>(R.id.overlayPlay) === Hyzzeila.videoView)
        assertTrue(activity.findViewById<TextView>(R.id.te) === Hyzzeila.trm)
        assertTrue(activity.findViewById<TextView>(R.id.priv) === Hyzzeila.prv)
        assertTrue(activity.findViewById<TextView>(R.id.a) === Hyzzeila.linkText)
        assertTrue(activity.findViewById<TextView>(R.id.btg) === Hyzzeila.btg)
        assertTrue(activity.findViewById<ImageView>(R.id.qoqlqo) === Hyzzeila.imageView)
        assertTrue(!activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }
}
