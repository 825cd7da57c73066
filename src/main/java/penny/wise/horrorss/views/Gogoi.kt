package penny.wise.horrorss.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import penny.wise.horrorss.Hyzzeila
import penny.wise.horrorss.R
import penny.wise.horrorss.domain.ModData
import penny.wise.horrorss.storage.assetstorage.AssetUtill

class Gogoi : AppCompatActivity() {


    private var menuOpened: Boolean = true

    //pointer to current tab
    private var currentTab = 0

    // data adapter for RV
    private lateinit var modListAdapter: DifUtillAdapter
    //main view model access
    lateinit var mainViewModel: ModsViewModel
    //all data holder
    private var generalAssets: List<ModData> = listOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        // After a rotation or a process restore, the framework rebuilds a shown details fragment
        // here, with its taps bound to this activity.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == FragmentModDetails::class.java.name) {
                    FragmentModDetails(null, { processFragmentBackClick() }, { processFavedClick(it) })
                } else super.instantiate(classLoader, className)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val dao = (application as Hyzzeila).daoInstance
        mainViewModel = ModsViewModel(dao)
        initView()
        firstLoad()
    }

    //init list, adapter and menu click listeners
    private fun initView() {
        //init mod list adapter
        modListAdapter = DifUtillAdapter()
        modListAdapter.itemClicked = { openDetailsWindow(it) }
        modListAdapter.modFaveClicked = { processFavedClick(it) }
        //init recycler list with layout manager
        val listview = findViewById<RecyclerView>(R.id.listview)
        listview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        listview.adapter = modListAdapter
        //open all items tab click
        findViewById<ImageView>(R.id.allitemsmenu).setOnClickListener {
            openAllTab()
            findViewById<ImageView>(R.id.faveitemsmenu).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favesoff))
            findViewById<ImageView>(R.id.allitemsmenu).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.homeon))
        }
        //open favorites tab click
        findViewById<ImageView>(R.id.faveitemsmenu).setOnClickListener {
            openFaveTab()
            findViewById<ImageView>(R.id.faveitemsmenu).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.faveson))
            findViewById<ImageView>(R.id.allitemsmenu).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.homeoff))
        }
        //extra tab open click
        findViewById<ImageView>(R.id.mainmenubutton).setOnClickListener {
            // true keeps the extra menu shown; each click flips it and the button background.
            menuOpened = !menuOpened
            findViewById<LinearLayout>(R.id.extramenu).visibility = if (menuOpened) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.mainmenubutton).background = ContextCompat.getDrawable(
                this, if (menuOpened) R.drawable.mainmenuopened else R.drawable.mainmenuclosed
            )
        }
    }

    internal fun setupObservers() {
        //This is the scenario when fave item changed, for example item is liked
        mainViewModel.liveFaveIndexes.observe(this) {
            // Items are mutated in place, so the old and new lists hold the same objects; clearing
            // first makes every row be bound again with the new isLiked values.
            modListAdapter.submitList(listOf())
            modListAdapter.submitList(getFilteredList(it))
            modListAdapter.notifyDataSetChanged()
        }
    }

    //First start, when activity is ready, data loads from local asset files in background all data
    private fun firstLoad() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                generalAssets = AssetUtill.getAssetsList(this@Gogoi)
                withContext(Dispatchers.Main) {
                    // Observing starts only after generalAssets is assigned, because
                    // getFilteredList reads that property; a tab tapped sooner shows an empty list.
                    setupObservers()
                }
            }

        }
    }

    //open all items tab
    private fun openAllTab() {
        // Pops only the top back stack entry, so one open details fragment is closed before the
        // list is shown.
        processFragmentBackClick()
        currentTab = 0
        // No favorites have been emitted yet while the value is null, so nothing is marked liked.
        modListAdapter.submitList(getFilteredList(mainViewModel.liveFaveIndexes.value ?: listOf()))
    }

    //open fave tab
    private fun openFaveTab() {
        processFragmentBackClick()
        currentTab = 1
        modListAdapter.submitList(getFilteredList(mainViewModel.liveFaveIndexes.value ?: listOf()))
    }

    //removes liked item from saved ones, otherwise saves it
    fun processFavedClick(modItem: ModData) {
        // isLiked comes from the last getFilteredList pass, so this toggles the saved state.
        if (modItem.isLiked) {
            mainViewModel.deleteItem(modItem)
        } else {
            mainViewModel.saveItem(modItem)
        }
    }

    //closes the top fragment from back stack
    fun processFragmentBackClick() {
        supportFragmentManager.popBackStack()
    }

    //opens details fragment for the chosen item
    private fun openDetailsWindow(mData: ModData) {
        // Added over the list and kept on the back stack, so popBackStack closes it.
        supportFragmentManager.beginTransaction().addToBackStack(null)
            .add(
                R.id.nestedframe, FragmentModDetails(
                    mData,
                    { processFragmentBackClick() },
                    { processFavedClick(it) }
                )
            ).commit()
    }

    // option to extra filter faved items
    private fun getFilteredList(faveIndexes: List<Int>): List<ModData> {
        // Only the list is copied; setting isLiked below changes the shared objects held in
        // generalAssets.
        var res = generalAssets.toList()
        if (currentTab == 0) {
            //mark liked items by indexes, nothing is removed from list
            res.forEach { it.isLiked = faveIndexes.contains(it.id) }
        } else {
            // The favorites tab keeps only items whose id is in faveIndexes, for example ids 1,2,3
            // with faves [2,7] leave only item 2; an unmatched 7 is ignored.
            res = res.filter { faveIndexes.contains(it.id) }
            res.forEach { it.isLiked = true }
        }
        return res
    }
}
