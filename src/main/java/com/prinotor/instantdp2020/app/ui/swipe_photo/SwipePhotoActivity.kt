package com.prinotor.instantdp2020.app.ui.swipe_photo

import android.os.Bundle
import android.view.View
import com.prinotor.instantdp2020.app.ui.crop.GridCropActivity
import com.selsaro.velnodor.R

/**
 * Cuts one picture into three side-by-side slices in one row, for a post that is swiped through:
 * the grid tool with its one-row grid, started at once.
 */
class SwipePhotoActivity : GridCropActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_swipe_photo)
        selectionView.visibility = View.GONE
        onClick(findViewById(R.id.button_3x1))
    }
}
