package penny.wise.horrorss

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import penny.wise.horrorss.views.AvreT

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sku = "crucial_accounting_whereform"
    private val price = "$1.99"

    @After
    fun emptyStore() {
        BillingClient.heldPurchases.clear()
        BillingClient.catalogue.clear()
    }

    private fun launch(): TeraCav {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(TeraCav::class.java, launcher).setup().get()
    }

    private fun assertOnPaywall(activity: TeraCav) {
        assertNotNull(activity.findViewById<View>(R.id.qoqlqo))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun assertOpened(activity: TeraCav, url: Int) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(app.getString(url), intent.dataString)
    }

    private fun urlSpan(text: TextView) = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single()

    @Test
    fun subscriberGoesOnToSplash() {
        BillingClient.heldPurchases.add(Purchase(app.packageName, Purchase.PurchaseState.PURCHASED, "held"))
        BillingClient.catalogue[sku] = SkuDetails(sku, price)
        val activity = launch()

        assertEquals(AvreT::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // No price is asked for: the paywall's views that setLink fills are never bound here.
        assertNull(activity.skuDetails)
    }

    @Test
    fun otherPackageOrUnfinishedPurchaseKeepsPaywall() {
        BillingClient.heldPurchases.add(Purchase("com.example.other", Purchase.PurchaseState.PURCHASED, "other"))
        BillingClient.heldPurchases.add(Purchase(app.packageName, 2, "pending"))
        assertOnPaywall(launch())
    }

    @Test
    fun priceFillsBothTextsAndUrlIsColouredLink() {
        BillingClient.catalogue[sku] = SkuDetails(sku, price)
        val activity = launch()
        val a = activity.findViewById<TextView>(R.id.a)
        val btg = activity.findViewById<TextView>(R.id.btg)

        assertEquals(app.getString(R.string.a1) + price + app.getString(R.string.a2), a.text.toString())
        val expected = app.getString(R.string.beta) + " " + price + " " + app.getString(R.string.tetra) + " " + price + app.getString(R.string.gamma)
        assertEquals(expected, btg.text.toString())
        val text = btg.text as Spanned
        val start = expected.indexOf(app.getString(R.string.url))
        val link = urlSpan(btg)
        assertEquals(start, text.getSpanStart(link))
        assertEquals(start + app.getString(R.string.url).length, text.getSpanEnd(link))
        val colour = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(start, text.getSpanStart(colour))
        assertEquals(app.getColor(R.color.darkBlue), colour.foregroundColor)
        link.onClick(btg)
        assertOpened(activity, R.string.url)
    }

    @Test
    fun subscribeOpensFlowOnlyOnceDetailsArriveThenAcknowledges() {
        val unpriced = launch()
        unpriced.findViewById<View>(R.id.qoqlqo).performClick()
        assertEquals(app.getString(R.string.njkbhjknjll), ShadowToast.getTextOfLatestToast())
        assertNull(unpriced.billingClient.launchedFlow)

        BillingClient.catalogue[sku] = SkuDetails(sku, price)
        val activity = launch()
        activity.findViewById<View>(R.id.qoqlqo).performClick()
        val billing = activity.billingClient
        assertEquals(sku, billing.launchedFlow.skuDetails.sku)

        billing.deliverPurchases(BillingResult(BillingClient.BillingResponseCode.OK),
            listOf(Purchase(app.packageName, Purchase.PurchaseState.PURCHASED, "paid")))
        val looper = shadowOf(Looper.getMainLooper())
        while (billing.acknowledgedTokens.isEmpty()) looper.runOneTask()
        assertEquals(listOf("paid"), billing.acknowledgedTokens)
        assertNull(shadowOf(activity).nextStartedActivity)
        looper.idle()
        assertEquals(AvreT::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedOrForeignPurchaseKeepsPaywall() {
        val activity = launch()
        activity.billingClient.deliverPurchases(BillingResult(6),
            listOf(Purchase(app.packageName, Purchase.PurchaseState.PURCHASED, "failed")))
        activity.billingClient.deliverPurchases(BillingResult(BillingClient.BillingResponseCode.OK),
            listOf(Purchase("com.example.other", Purchase.PurchaseState.PURCHASED, "foreign")))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.billingClient.acknowledgedTokens.isEmpty())
        assertOnPaywall(activity)
    }

    @Test
    fun termsPrivacyAndUrlOpenTheirPages() {
        val activity = launch()
        activity.findViewById<View>(R.id.te).performClick()
        assertOpened(activity, R.string.njbhkj)
        activity.findViewById<View>(R.id.priv).performClick()
        assertOpened(activity, R.string.njbhjvsknlm)
        val btg = activity.findViewById<TextView>(R.id.btg)
        urlSpan(btg).onClick(btg)
        assertOpened(activity, R.string.url)
    }
}
