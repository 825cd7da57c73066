/*
 * An activity that shows the firstpage layout and passes itself to Hyzzeila.Companion.init when it
 * is created. ok() moves on to AvreT and closes this screen. setLink writes the product price into
 * two text views and turns the url text inside the second one into a blue link that opens with
 * ACTION_VIEW. billingClient and skuDetails are public and are never assigned in this class.
 */
package penny.wise.horrorss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import penny.wise.horrorss.views.AvreT;

public class TeraCav extends AppCompatActivity {
    public BillingClient billingClient;
    public SkuDetails skuDetails;
    /**
     * This product id is public and is not read anywhere in this class.
     */
    public String sku = "crucial_accounting_whereform";


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.firstpage);
        Hyzzeila.Companion.init(this);
    }

    public void ok() {
        startActivity(new Intent(this, AvreT.class));
        // Calling finish() after startActivity drops this screen from the back stack, so pressing
        // Back in AvreT does not come back here.
        finish();
    }

    /**
     * skuDetails must be set before this is called, since every price lookup dereferences it. The
     * text of R.string.url must occur inside btg's text; otherwise indexOf gives -1 and
     * setSpan throws.
     */
    public void setLink(TextView priceText, TextView btg) {
        priceText.setText(getString(R.string.a1) + this.skuDetails.getPrice() + getString(R.string.a2));
        // The price appears twice here: beta, a space, the price, a space, tetra, a space, the
        // price again, then gamma with no space before it.
        btg.setText(getString(R.string.beta) + " " + this.skuDetails.getPrice() + " " + getString(R.string.tetra) + " " + this.skuDetails.getPrice() + getString(R.string.gamma));
        Spannable spannableString = new SpannableString(btg.getText().toString());
        // Both spans cover the same range, from the first index of the url text to that index plus
        // its length. For example, if the url starts at index 20 and is 15 characters long, the
        // range is 20 to 35.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                TeraCav.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TeraCav.this.getString(R.string.url))));
            }
        }, btg.getText().toString().indexOf(getString(R.string.url)), btg.getText().toString().indexOf(getString(R.string.url)) + getString(R.string.url).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)), btg.getText().toString().indexOf(getString(R.string.url)), btg.getText().toString().indexOf(getString(R.string.url)) + getString(R.string.url).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod, taps are never sent to the ClickableSpan and the link does
        // nothing.
        btg.setMovementMethod(new LinkMovementMethod());
        btg.setText(spannableString);
    }
}
