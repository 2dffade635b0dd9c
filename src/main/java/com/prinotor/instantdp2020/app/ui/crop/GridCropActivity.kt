/*
 * Lets the user pick a grid layout, crop a gallery image to that grid's aspect ratio, and cut the
 * crop into equal tiles shown in a grid. onClick stores the layout as "columns:rows" in
 * aspectRatio and opens the gallery picker. onActivityResult then sends the picked image to UCrop.
 * It sends the cropped file to handleImage, which splits it into tiles and switches from the
 * selection layout to the result layout. aspectRatio must be set before any of those steps run.
 */
package com.prinotor.instantdp2020.app.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import app.grid.GridAdapter
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class GridCropActivity : BaseActivity() {

    // Grid layout as "columns:rows"
    var aspectRatio: String? = null
    lateinit var selectionView: View
    lateinit var resultView: View
    lateinit var adapter: GridAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * The same list instance is handed to GridAdapter in initAdapter and refilled in place, so
     * notifyDataSetChanged shows the new tiles.
     */
    private val tiles = ArrayList<Bitmap>()
    /**
     * Stays null until the load callback delivers an ad, and is reset to null if loading fails.
     */
    var interstitialAd: InterstitialAd? = null
    lateinit var adView: AdView

    fun handleImage(uri: Uri?) {
        // The URI is the local file URI that UCrop wrote into cacheDir, so its path can be decoded
        // directly.
        val bitmap = BitmapFactory.decodeFile(uri!!.path)
        val spans = aspectRatio!!.split(":")
        // A second picture replaces the tiles of the first.
        tiles.clear()
        splitBitmap(bitmap, spans[0].toInt(), spans[1].toInt())
        lifecycleScope.launch(Dispatchers.Main) {
            adapter.notifyDataSetChanged()
            resultView.visibility = View.VISIBLE
            selectionView.visibility = View.GONE
            AdsConfig.instance.showInterstitial(interstitialAd, this@GridCropActivity)
        }
    }

    /**
     * Must run before initViews, which attaches this lateinit adapter to the RecyclerView.
     */
    fun initAdapter() {
        adapter = GridAdapter(tiles, this)
    }

    fun initViews() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        resultView = findViewById(R.id.layout_result)
        adView = findViewById(R.id.adView)
        selectionView = findViewById(R.id.layout_selection)
        recyclerView = findViewById(R.id.recyclerView)
        // Placeholder column count, replaced in onClick by the chosen layout's column count.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        resultView.visibility = View.GONE
        selectionView.visibility = View.VISIBLE
    }

    fun setupListeners() {

    }

    fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            getString(R.string.ad_interstitial_tools),
            AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            }
        )
    }

    // Cuts the bitmap into xCount columns by yCount rows, row by row
    fun splitBitmap(bitmap: Bitmap, xCount: Int, yCount: Int) {
        val width = bitmap.width / xCount
        val height = bitmap.height / yCount
        for (row in 0 until yCount) {
            for (column in 0 until xCount) {
                tiles.add(
                    Bitmap.createBitmap(
                        bitmap,
                        column * width,
                        row * height,
                        width,
                        height
                    )
                )
            }
        }
    }

    fun configureCrop(uCrop: UCrop): UCrop {
        val options = UCrop.Options()
        options.setToolbarTitle(getString(R.string.title_photo_grid))
        // Guide lines sit between cells, so "3:2" gives 2 column lines and 1 row line.
        options.setCropGridColumnCount(aspectRatio!!.split(":")[0].toInt() - 1)
        options.setCropGridRowCount(aspectRatio!!.split(":")[1].toInt() - 1)
        // The chosen ratio is the only option, so "2:3" locks the crop frame to width 2 by height
        // 3.
        options.setAspectRatioOptions(
            0,
            AspectRatio(
                aspectRatio,
                aspectRatio!!.split(":")[0].toFloat(),
                aspectRatio!!.split(":")[1].toFloat()
            )
        )
        uCrop.withOptions(options)
        return uCrop
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cases are matched on resultCode first. The crop and picker flows are then told apart by
        // requestCode only inside RESULT_OK.
        when (resultCode) {
            UCrop.RESULT_ERROR -> {
                UCrop.getError(data!!)
                Toast.makeText(this, R.string.toast_generic_error, Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
            RESULT_OK -> {
                if (requestCode == UCrop.REQUEST_CROP) {
                    handleImage(UCrop.getOutput(data!!))
                } else {
                    // Any successful non-crop result is treated as a picked image. It is cropped
                    // into a cache file named from the app name, with spaces turned to
                    // underscores, plus the current time.
                    val uri = data?.data
                    val time = System.currentTimeMillis()
                    var name = getString(R.string.app_name)
                    name = name.replace(" ", "_")
                    val uCrop = UCrop.of(
                        uri!!,
                        Uri.fromFile(File(cacheDir, "$name" + "_" + "${time}.png"))
                    )
                    configureCrop(uCrop)
                    uCrop.start(this)
                }
            }
            // Error result from the image picker
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Any other result, such as a cancelled picker or crop, closes the activity.
                finish()
            }
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.button_1x3 -> aspectRatio = "1:3"
            R.id.button_2x3 -> aspectRatio = "2:3"
            R.id.button_3x1 -> aspectRatio = "3:1"
            R.id.button_3x2 -> aspectRatio = "3:2"
            R.id.button_3x3 -> aspectRatio = "3:3"
        }
        // Uses the same column count as splitBitmap, so the tiles line up as in the source image.
        // A button outside this list leaves the previous aspectRatio in place.
        recyclerView.layoutManager =
            GridLayoutManager(this, aspectRatio!!.split(":")[0].toInt())
        // The picked image comes back through onActivityResult.
        ImagePicker.with(this).galleryOnly().start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_crop)
        initAdapter()
        initViews()
        setupListeners()
        initAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the home-up arrow, closes the activity.
        finish()
        return super.onOptionsItemSelected(item)
    }

    fun initAds() {
        loadInterstitialAd()
        AdsConfig.instance.loadBanner(adView)
    }
}
