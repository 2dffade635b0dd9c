/*
 * Shows the user's text rendered in 70 FontConverter styles as a list, and restyles it on every
 * text change. Tapping a row copies that styled text to the clipboard, logs an analytics event,
 * shows the loaded interstitial and starts loading the next one. The items list is filled once and
 * then overwritten in place, so row positions match style indices. onCreate must call initViews
 * before setupListeners, because the listeners use the lateinit editText and adapter that
 * initViews assigns.
 */
package com.prinotor.instantdp2020.app.ui.awesome_fonts

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AdsConfig
import app.common.BaseActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.selsaro.velnodor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.ItemClickListener as OnItemClickListener
import textstyle.FontConverter
import textstyle.FontItem
import textstyle.FontsAdapter

class AwesomeFontsActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    /**
     * After the first fill this holds 70 entries, and entry i is style i. The click handler reads
     * items[position].
     */
    val items = ArrayList<FontItem>()
    private lateinit var adapter: FontsAdapter
    private lateinit var adView: AdView
    /**
     * This is null until a load succeeds, and it is set back to null by any failed load.
     */
    var interstitialAd: InterstitialAd? = null
    lateinit var fontGenerator: FontConverter
    private lateinit var editText: EditText

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_awesome_fonts)

        fontGenerator = FontConverter()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // If these two calls were swapped, setupListeners would read editText before it is
        // assigned and throw UninitializedPropertyAccessException.
        initViews()
        setupListeners()
        val bundle = Bundle()
        bundle.putString("loaded", "awesome_fonts") //Param
        firebaseAnalytics.logEvent("tools", bundle)

        // This also starts the first interstitial load, so an ad can be ready by the first copy.
        loadBannerAd()
    }

    fun loadBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        showInterstitialAd()
    }

    fun initViews() {
        editText = findViewById(R.id.et_input)
        adView = findViewById(R.id.adView)
        recyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        adapter = FontsAdapter(items, this)
        recyclerView.adapter = adapter
        // The list starts with the hint string styled, so all 70 rows show before the user types.
        loadFontsData(getString(R.string.hint_awesome_fonts))
    }

    fun setupListeners() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // When the text is empty, the list goes back to the hint sample and the cursor is
            // hidden. Otherwise the current text is restyled on each change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.isNotEmpty()) {
                        loadFontsData(editText.text.toString())
                        editText.isCursorVisible = true
                    } else {
                        loadFontsData(getString(R.string.hint_awesome_fonts))
                        editText.isCursorVisible = false
                        editText.hint = getString(R.string.hint_awesome_fonts)
                    }
                }
            }
        })

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                try {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", items[position].text)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(this@AwesomeFontsActivity, getString(R.string.toast_message_content_copied), Toast.LENGTH_LONG).show()
                    // The current ad is shown first, and then a new load starts at once, so a
                    // later copy can show a fresh ad.
                    AdsConfig.instance.showInterstitial(interstitialAd, this@AwesomeFontsActivity)
                    showInterstitialAd()

                    val bundle = Bundle()
                    bundle.putString("awesome_fonts", "copied_content") //Param
                    // The row position is logged as the style, e.g. "Font:3".
                    bundle.putString("awesome_font_style", "Font:$position") //Param
                    firebaseAnalytics.logEvent("tools", bundle)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun loadFontsData(sampleText: String) {
        // Fills the list on first use, otherwise replaces each of the 70 styles in place
        val fonts = FontConverter()
        if (items.isEmpty()) {
            // Style indices run from 0 to 69. A style that throws keeps its position with the
            // plain text, so positions stay style indices.
            for (index in 0 until 70) {
                try {
                    items.add(FontItem(fonts.stylize(sampleText, index)))
                    // Callers run on the main thread, so each launch is queued until the loop
                    // ends. One call therefore posts 70 full refreshes.
                    lifecycleScope.launch(Dispatchers.Main) {
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    items.add(FontItem(sampleText))
                    e.printStackTrace()
                }
            }
        } else {
            // In this branch, a style that throws keeps its previous text. For example, if style 5
            // fails on new input, row 5 still shows the old string.
            for (index in 0 until 70) {
                try {
                    items[index] = FontItem(fonts.stylize(sampleText, index))
                    lifecycleScope.launch(Dispatchers.Main) {
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun showInterstitialAd() {
        // Each call starts its own load, and whichever callback finishes last sets interstitialAd.
        InterstitialAd.load(this, getString(R.string.ad_interstitial_tools), AdsConfig.instance.buildAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })
    }

    /**
     * Only the paste and clear buttons are handled, and other view ids do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.button_paste -> {
                // On Paste button click
                try {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    editText.setText(clipboard.text.toString())

                    val bundle = Bundle()
                    bundle.putString("awesome_fonts", "paste_content") //Param
                    firebaseAnalytics.logEvent("tools", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.button_clear -> {
                // On clear button click
                editText.text.clear()
            }
        }
    }
}
