/*
 * Shows a loading screen whose progress bar animates from 12 to 100 over 4.5 seconds, then opens
 * Gogoi and closes itself. The animator is built once in onCreate, started in each onResume and,
 * in onDestroy, stripped of listeners and cancelled. Its update listener moves the bar and its end
 * listener triggers navigation.
 */
package penny.wise.horrorss.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import penny.wise.horrorss.R

class AvreT : AppCompatActivity() {

    lateinit var progressAnimator : ValueAnimator


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firstpage)
        initAnim()
    }


    override fun onResume() {
        super.onResume()
        // progressAnimator is set in onCreate, which always runs before onResume, so the lateinit
        // is ready here.
        progressAnimator.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Left with back before the bar is full: the end listener must not open Gogoi later.
        progressAnimator.removeAllListeners()
        progressAnimator.cancel()
    }

    private fun initAnim() {

        // The bar starts at 12 rather than 0, so partial progress is visible from the first frame.
        progressAnimator = (ValueAnimator.ofInt(12,100)).apply {
           duration = 4500
           // A factor of 1.2 makes the bar move quickly at first and slow down as it nears 100.
           interpolator = DecelerateInterpolator(1.2f)

            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // The bar is looked up again on every animation frame.
                    val progBar = findViewById<ProgressBar>(R.id.fpageanima)
                    // The cast holds because ofInt produces Int values.
                    progBar.progress = animator.animatedValue as Int
                }

            })


            addListener( object : Animator.AnimatorListener{
                override fun onAnimationCancel(animation: Animator) {

                }

                // This is the only path to Gogoi, reached once the value reaches 100.
                override fun onAnimationEnd(animation: Animator) {
                startMainActivity()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }


            })


       }
    }
    private fun startMainActivity() {
        // Calling finish removes this screen from the back stack, so pressing back in Gogoi does
        // not return here.
        startActivity(Intent(this@AvreT, Gogoi::class.java))
        finish()
    }
}
