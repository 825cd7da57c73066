/*
 * Gates the app behind a Google Play subscription and builds the app-wide Room DAO. The companion
 * holds a TeraCav activity passed to init, creates that activity's BillingClient with a purchase
 * listener, and then serves as the connection listener itself. When setup succeeds, an existing
 * purchased subscription for this package sends control straight to the activity's ok(). Otherwise
 * the paywall layout is shown, its views are stored in the companion's lateinit fields, and a
 * details query for the activity's sku fills in the price and link text. New purchases made from
 * the paywall are acknowledged and, on success, also lead to ok().
 */
package penny.wise.horrorss

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.room.Room

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bumptech.glide.Glide

import penny.wise.horrorss.storage.SavedIdDao
import penny.wise.horrorss.storage.StoredDbProvider

/**
 * Application subclass whose onCreate runs before any activity, so daoInstance is ready by the
 * time activities start.
 */
class Hyzzeila: Application() {

    /**
     * Process-wide singleton that is also the listener handed to startConnection; init must run
     * first, because onBillingSetupFinished reads pabPorter.
     */
    companion object : BillingClientStateListener {

        /**
         * Each paywall view is bound only in the no-subscription branch of onBillingSetupFinished,
         * so reading one earlier throws UninitializedPropertyAccessException.
         */
        lateinit var videoView: VideoView
        lateinit var imageView: ImageView
        lateinit var priceText: TextView
        lateinit var btg: TextView
        lateinit var prv: TextView
        lateinit var trm: TextView
        /**
         * Activity that owns billingClient, sku and skuDetails; set by init and read by every
         * callback below.
         */
        lateinit var pabPorter: TeraCav

        /**
         * Replaces any earlier activity and billing client, so callbacks always act on the most
         * recently passed activity.
         */
        fun init(pab: TeraCav) {
            pabPorter = pab
            // The listener receives results from launchBillingFlow started by the paywall image;
            // enablePendingPurchases must be called before build.
            pabPorter.billingClient = BillingClient.newBuilder(pabPorter)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                        // Only purchases for this package in the PURCHASED state are acknowledged;
                        // pending ones are passed over here.
                        for (purchase in purchases) {
                            if (purchase.packageName == pabPorter.packageName &&
                                purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                // Play refunds purchases that are not acknowledged within three
                                // days, so acknowledgement has to succeed before access is
                                // granted.
                                pabPorter.billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build(),
                                    object : AcknowledgePurchaseResponseListener {
                                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                                // Runs once per acknowledged purchase, so a result
                                                // holding several qualifying purchases calls ok()
                                                // more than once.
                                                pabPorter.ok()
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
                .build()
            // Connecting is asynchronous; onBillingSetupFinished is called later with the outcome,
            // and init returns right away.
            pabPorter.billingClient.startConnection(this)
        }


        /**
         * On any non-OK setup result nothing is shown or called, and the activity keeps its
         * current content.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Synchronous lookup of owned subscriptions; a null list leaves subsActive false
                // and leads to the paywall.
                val purchRes = pabPorter.billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                var subsActive = false
                if (purchRes.purchasesList != null) {
                    // Any one purchased subscription for this package sets the flag, the sku is
                    // not compared, and the loop does not stop early.
                    for (p in purchRes.purchasesList) {
                        if (p.packageName == pabPorter.packageName &&
                            p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            subsActive = true
                        }
                    }
                }

                if (subsActive) {
                    pabPorter.ok()
                } else {
                    // The findViewById calls below depend on this layout having been set first.
                    pabPorter.setContentView(R.layout.porter_pab_layout)
                    videoView = pabPorter.findViewById(R.id.overlayPlay)
                    // raw resource of the looping background video
                    videoView.setVideoURI(Uri.parse("android.resource://" + pabPorter.packageName + "/" + R.raw.paywall_video))

                    // Playback starts only once the media is prepared, and looping is set on the
                    // MediaPlayer so the video repeats.
                    videoView.setOnPreparedListener { mp ->
                        mp.isLooping = true
                        videoView.start()
                    }

                    // The trm and prv views each open a URL taken from a string resource through
                    // ACTION_VIEW, letting the system pick the handler.
                    trm = pabPorter.findViewById(R.id.te)
                    trm.setOnClickListener {
                        pabPorter.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    pabPorter.getString(
                                        R.string.njbhkj
                                    )
                                )
                            )
                        )
                    }

                    prv = pabPorter.findViewById(R.id.priv)
                    prv.setOnClickListener {
                        pabPorter.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    pabPorter.getString(
                                        R.string.njbhjvsknlm
                                    )
                                )
                            )
                        )
                    }

                    // The Glide-loaded image is the subscribe button.
                    imageView = pabPorter.findViewById(R.id.qoqlqo)
                    Glide
                        .with(pabPorter)
                        .load(R.drawable.mnjgbhsjie)
                        .into(imageView)

                    imageView.setOnClickListener {
                        // skuDetails is set only by the details callback below, so a tap before
                        // that response arrives, or after a failed query, shows a toast instead of
                        // starting the purchase.
                        if (pabPorter.skuDetails != null) {
                            pabPorter.billingClient.launchBillingFlow(
                                pabPorter,
                                BillingFlowParams.newBuilder()
                                    .setSkuDetails(pabPorter.skuDetails!!)
                                    .build()
                            )
                        } else {
                            Toast.makeText(
                                pabPorter, pabPorter.getString(
                                    R.string.njkbhjknjll
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    // priceText and btg are later handed to setLink once the sku details arrive.
                    priceText = pabPorter.findViewById(R.id.a)
                    btg = pabPorter.findViewById(R.id.btg)

                    // btg's current text is copied so spans can mark the part that matches the url
                    // string resource.
                    val spannableString =
                        SpannableString(btg.text.toString())

                    // Tapping the marked range opens that same url.
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            pabPorter.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        pabPorter.getString(
                                            R.string.url
                                        )
                                    )
                                )
                            )
                        }
                    }

                    // The range starts at the first occurrence of the url string in the text and
                    // ends at that index plus its length; a url found at index 10 with 15
                    // characters gives 10 to 25, end exclusive.
                    spannableString.setSpan(
                        clickableSpan,
                        btg.text.toString().indexOf(
                            pabPorter.getString(
                                R.string.url
                            )
                        ),
                        btg.text.toString().indexOf(
                            pabPorter.getString(
                                R.string.url
                            )
                        ) + pabPorter.getString(R.string.url).length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    // Colours the same range dark blue so the link stands out.
                    val foregroundSpan =
                        ForegroundColorSpan(pabPorter.resources.getColor(R.color.darkBlue))

                    spannableString.setSpan(
                        foregroundSpan,
                        btg.text.toString().indexOf(
                            pabPorter.getString(
                                R.string.url
                            )
                        ),
                        btg.text.toString().indexOf(
                            pabPorter.getString(
                                R.string.url
                            )
                        ) + pabPorter.getString(R.string.url).length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    // LinkMovementMethod is what lets ClickableSpan receive taps; without it the
                    // range would only be coloured.
                    btg.movementMethod =
                        LinkMovementMethod()

                    // Replaces btg's plain text with the spanned copy.
                    btg.setText(spannableString)

                // The details query runs on the paywall branch only: setLink needs the views bound above.
                pabPorter.billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSkusList(listOf(pabPorter.sku))
                        .build(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: MutableList<SkuDetails>?
                        ) {
                            // Only an OK response with a list is used; on failure skuDetails stays
                            // null and the image keeps showing the toast.
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (sk in skuDetailsList) {
                                    // On a matching sku the details are stored for
                                    // launchBillingFlow, and setLink receives the views bound in
                                    // the paywall branch.
                                    if (sk.sku == pabPorter.sku) {
                                        pabPorter.skuDetails = sk
                                        pabPorter.setLink(priceText, btg)
                                    }
                                }
                            }
                        }

                    }
                )
                }

            }
        }

        override fun onBillingServiceDisconnected() {

        }


        /**
         * Used as the Room database name in provideDao.
         */
        val databaseKeyFile = "grumpy.cat"
        val ASSETFOLDERNAME = "rewct/"
        val ASSETS_KEYMAP = "memt.json"

    }

    /**
     * Assigned in onCreate; reading it before then throws.
     */
    lateinit var daoInstance: SavedIdDao

    override fun onCreate() {
        super.onCreate()
        daoInstance = provideDao(applicationContext)
    }

    /**
     * allowMainThreadQueries lets DAO calls run on the UI thread without Room's thread check
     * throwing.
     */
    private fun provideDao(appCtx: Context): SavedIdDao {
        return Room
            .databaseBuilder(appCtx, StoredDbProvider::class.java, databaseKeyFile)
            .allowMainThreadQueries()
            .build()
            .provideDaoToMe()
    }
}
