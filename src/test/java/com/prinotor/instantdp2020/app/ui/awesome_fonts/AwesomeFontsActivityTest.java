/*
 * Checks the styled-text screen and the converter behind it. Typing into the input fills the
 * activity's item list with one entry per style, and tapping an entry copies its text.
 * FontConverter.stylize maps a string into a numbered style one character at a time.
 */
package com.prinotor.instantdp2020.app.ui.awesome_fonts;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTestCase;
import textstyle.FontConverter;

@RunWith(RobolectricTestRunner.class)
public class AwesomeFontsActivityTest extends AppTestCase {
    @Test
    public void typedTextIsShownInSeventyStylesAndATapCopiesOne() {
        AwesomeFontsActivity activity = Robolectric.buildActivity(AwesomeFontsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText("Abc 1");
        waitFor(() -> true);
        // One input gives seventy items, one per style; positions 0, 12, 13 and 27 are sampled.
        assertEquals(70, activity.getItems().size());
        assertEquals("\uD835\uDC00\uD835\uDC1B\uD835\uDC1C \uD835\uDFCF", activity.getItems().get(0).getText()); // bold
        assertEquals("Ⓐⓑⓒ ①", activity.getItems().get(12).getText());
        assertEquals("ᴀʙᴄ 1", activity.getItems().get(13).getText());
        assertEquals("ᴀ\u0336ʙ\u0336ᴄ\u0336 1\u0336", activity.getItems().get(27).getText()); // small caps, struck through

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition only returns holders that have been laid out, so the
        // list is measured and placed at 480 by 800 px first. Position 12 must fall inside that
        // area for the tap to reach it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives exactly the text shown at the tapped position.
        assertEquals("Ⓐⓑⓒ ①", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((EditText) activity.findViewById(R.id.et_input)).setText("");
        waitFor(() -> true);
        assertEquals("ᴛʏᴘᴇ ʏᴏᴜʀ ᴛᴇxᴛ", activity.getItems().get(13).getText()); // empty: the hint in every style
    }

    @Test
    public void alphabetsUseTheLettersUnicodeKeepsElsewhere() {
        FontConverter fonts = new FontConverter();
        // The expected strings mix Basic Multilingual Plane characters with surrogate pairs, so a
        // converter that added one fixed offset to every letter would fail these checks.
        assertEquals("ℬℯ\uD835\uDCB6", fonts.stylize("Bea", 3));  // script B and e live in Letterlike Symbols
        assertEquals("ℂ\uD835\uDD60", fonts.stylize("Co", 6));      // double-struck C
        assertEquals("ℎ\uD835\uDC56", fonts.stylize("hi", 1));      // italic h
        // Characters with no styled form pass through unchanged; a mark is added after each
        // non-space character and none after the space.
        assertEquals("é\u0305-\u0305 ", fonts.stylize("é- ", 58)); // other characters stay; marks skip spaces
    }
}
