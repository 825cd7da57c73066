/*
 * Shows one mod's details and runs a download-then-install flow for its file. The screen is filled
 * from the mod kept in the arguments, and back and favourite taps go to the callbacks given at
 * construction. The action button checks storage permission first; if the permission must be
 * requested, the download is stored as a pending lambda that the permission result runs. The
 * download loads the file on the IO dispatcher and then turns the same button into an install
 * button, which hands the file to a fixed package through a FileProvider URI and opens a link if
 * that fails.
 */
package penny.wise.horrorss.views

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.imageview.ShapeableImageView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import penny.wise.horrorss.R
import penny.wise.horrorss.domain.ModData
import penny.wise.horrorss.storage.assetstorage.AssetUtill

class FragmentModDetails(
    mod: ModData?,
    private val backButtonCallback: () -> Unit,
    private val onFaveClickCallback: (ModData) -> Unit
    ): Fragment() {

    // Kept in the arguments, so that a fragment that Gogoi's factory rebuilds after a rotation or
    // a process restore shows the same mod.
    init { mod?.let { arguments = Bundle().apply { putSerializable("displayedMod", it) } } }
    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was built
     * with a null mod and given no arguments.
     */
    val displayedMod: ModData get() = requireArguments().getSerializable("displayedMod") as ModData

    /**
     * Assigned only by loadFromStorage; installModToApp dereferences it with !!, which is sound
     * only because the install listener is attached after this assignment.
     */
    var loadedFile: File? = null
    /**
     * Set just after the permission request; the result arrives later on the main thread, so the
     * lambda is in place before onRequestPermissionsResult reads it.
     */
    var delayedInvocationFun: (()->Unit)? = null
    val REQUEST_WRCODE = 6743

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return layoutInflater.inflate(R.layout.moddeteils_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Each step uses requireView, so they can run only once the view exists; populateView sets
        // the checkbox state before its listener is attached.
        populateView()
        setupBackButton()
        setupFaveButton()
        setupDownloadButton()
    }

    private fun setupDownloadButton(){

        requireView().findViewById<AppCompatButton>(R.id.fragmentactionbutton).setOnClickListener {

            if(permissionsNotDenied()){
                loadFromStorage()
            }else{

                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),REQUEST_WRCODE)
                // Run the download once the permission has been granted
                delayedInvocationFun = {
                    loadFromStorage()
                }
            }

        }

    }

    private fun setupFaveButton(){
        requireView().findViewById<CheckBox>(R.id.fragmentselected).setOnClickListener {

            onFaveClickCallback(displayedMod)
        }

    }

    private fun setupBackButton() {

        requireView().findViewById<ImageButton>(R.id.fragmentbackbutton).setOnClickListener{
            backButtonCallback()
        }

    }

    private fun populateView() {
        requireView().findViewById<ShapeableImageView>(R.id.fragmentimage).apply {
            setImageDrawable(AssetUtill.getDrawableRes(requireContext(),displayedMod.picString))
        }
        requireView().findViewById<TextView>(R.id.fragmentName).setText(displayedMod.name)
        requireView().findViewById<TextView>(R.id.fragmentName2).setText(displayedMod.secondName)

        // The checkbox toggles itself on click, but displayedMod still holds the isLiked value
        // stored in the arguments, and that object is what the fave callback receives.
        requireView().findViewById<CheckBox>(R.id.fragmentselected).isChecked = displayedMod.isLiked
    }


    fun loadFromStorage(){

        // lifecycleScope is cancelled with the fragment, so the delay and the later button updates
        // stop if the screen is destroyed mid-download.
        lifecycleScope.launch {
            withContext(Dispatchers.Main){

                requireView().findViewById<AppCompatButton>(R.id.fragmentactionbutton).setText(getString(R.string.btn_dwnloadinprogress))

            }
                withContext(Dispatchers.IO){
                    loadedFile = AssetUtill.getFileRes(requireContext(),displayedMod.fileString)

                    // Holds the in-progress label for 1870 ms after the file lookup returns,
                    // before the button switches to install.
                    delay(1870)

                    withContext(Dispatchers.Main){
                        requireView().findViewById<AppCompatButton>(R.id.fragmentactionbutton).apply {
                            setText(getString(R.string.btn_instll))
                            // Replaces the download listener, so a second tap installs the loaded
                            // file instead of loading it again.
                            setOnClickListener{
                                installModToApp()
                            }
                        }

                    }

                }


        }

    }
    fun permissionsNotDenied(): Boolean {

        // True when the permission is currently granted, or on Android 13 and later, which never
        // grant it; the app's own external files folder needs none.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_WRCODE) {

            // A single denied entry counts as refusal; an empty results array, as from a cancelled
            // request, contains no denial, so it falls through and runs the pending download.
            if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {

                Toast.makeText(requireContext(), getString(R.string.alert_enableperms), Toast.LENGTH_SHORT)
                .show()

            } else {

                // The lambda is never cleared, so each later grant with this request code runs the
                // download again.
                delayedInvocationFun?.invoke()
            }

        }

    }
    fun installModToApp() {
        val installIntent = Intent(Intent.ACTION_VIEW).apply {

            data =  Uri.parse(getString(R.string.external_urishka))
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val exportIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the target package read the content URI without holding any storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setPackage(getString(R.string.mncrgtpackage))
            // The authority string must match a FileProvider declared in the manifest, and the
            // file must lie in one of its configured paths, or getUriForFile throws.
            data = FileProvider.getUriForFile(
                requireContext(),
                "penny.wise.horrorss.exportprovider",
                loadedFile!!
            )
        }

        // Fall back to the external link when the target app can't open the file
        try {
            startActivity(exportIntent)
        } catch (e: Exception) {
            startActivity(installIntent)
        }
    }

}
