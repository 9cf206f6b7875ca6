/*
 * Holds the text editor's style settings in static fields shared by every page and by the editors,
 * and builds the pages that change them. onCreateView picks a page by its pager position. Each
 * listener writes the choice into the statics and then re-applies it to the activity's text1
 * input. Each control starts from the current statics, so a recreated page shows the earlier
 * choices. resetEditor restores the defaults and applyAll pushes the whole set to the input at
 * once.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.blend.ItemClickAdapter;
import app.blend.NetworkUtils;
import app.ui.adapter.FontAdapter;
import app.ui.adapter.SwatchAdapter;
import app.util.FontManager;

/**
 * One page of the text editor's five tabs, by its pager position: 0 (back) and 1 (keyboard) are
 * empty, 2 lists the fonts, 3 the text colours and opacity, 4 the background (on or off, a colour
 * or a texture, its opacity), the shadow and the padding. Each choice is kept in the static fields
 * the editors build text stickers from and is shown at once on the editor's text input (text1).
 */
public class TextEditorUtils extends Fragment {

    /**
     * Null means no font was chosen. applyAll never touches the typeface, so it is set separately.
     */
    public static Typeface selectedTypeface = null;
    /**
     * 0 once a colour is chosen (selectedTextColor), 1 while the sticker keeps its own colour.
     */
    public static int textColorMode = 1;
    public static int selectedTextColor = Color.BLACK;
    /** Percent. */
    public static int textOpacity = 100;
    public static boolean backgroundEnabled = false;
    /**
     * 0: backgroundValue is a colour; 1: it is the drawable id of a texture.
     */
    public static int backgroundMode = 0;
    /**
     * Whether this is a colour or a drawable id depends on backgroundMode.
     */
    public static int backgroundValue = Color.WHITE;
    /** Percent. */
    public static int backgroundOpacity = 100;
    /**
     * All three shadow values are set together from one seek bar.
     */
    public static float shadowRadius = 0;
    public static float shadowDx = 0;
    public static float shadowDy = 0;
    public static int shadowColor = Color.BLACK;
    /**
     * Pixels, as setPadding takes them. The padding seek bar always sets all four to one value.
     */
    public static int paddingLeft = 10;
    public static int paddingTop = 10;
    public static int paddingRight = 10;
    public static int paddingBottom = 10;

    /**
     * Drawable ids in the order of the texture grid, so a grid position indexes this list
     * directly.
     */
    private static final List<Integer> TEXTURES = Arrays.asList(R.drawable.text_texture_1, R.drawable.text_texture_2);

    public static void showKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        // Focus comes first so that the soft keyboard attaches to this input.
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Puts every setting back to its default, clears the input and shows it plain, and hides the
     * keyboard.
     */
    public static void resetEditor(EditText editText, Activity activity) {
        selectedTypeface = null;
        textColorMode = 1;
        selectedTextColor = Color.BLACK;
        textOpacity = 100;
        backgroundEnabled = false;
        backgroundMode = 0;
        backgroundValue = Color.WHITE;
        backgroundOpacity = 100;
        shadowRadius = 0;
        shadowDx = 0;
        shadowDy = 0;
        paddingLeft = paddingTop = paddingRight = paddingBottom = 10;
        editText.setText("");
        // selectedTypeface is now null, but applyAll does not reset the typeface, so it is set
        // here.
        editText.setTypeface(Typeface.DEFAULT);
        applyAll(editText);
        hideKeyboard((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), editText);
    }

    /**
     * Shows the colour, opacity, shadow, padding and background settings on the input.
     */
    private static void applyAll(EditText editText) {
        // Converts percent to 0-255. For example, 50 gives 127.5, which rounds to 128.
        int alpha = Math.round(textOpacity / 100.0f * 255.0f);
        // The opacity is carried in the colour's alpha and also set on the paint.
        editText.setTextColor(ColorUtils.setAlphaComponent(selectedTextColor, alpha));
        editText.getPaint().setAlpha(alpha);
        editText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        BitmapDrawable background = null;
        // Colour mode uses a 1x1 bitmap filled with the colour, which the drawable stretches over
        // the whole input.
        if (backgroundEnabled && backgroundMode == 0) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(backgroundValue);
            background = new BitmapDrawable(editText.getResources(), bitmap);
        } else if (backgroundEnabled) {
            background = new BitmapDrawable(editText.getResources(), BitmapFactory.decodeResource(editText.getResources(), backgroundValue));
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // When the background is off, background stays null, and setBackground below removes any
        // earlier one.
        if (background != null) {
            background.setAlpha(Math.round(backgroundOpacity / 100.0f * 255.0f));
        }
        editText.setBackground(background);
    }

    /**
     * Looked up in the activity on every use rather than kept, so the pages always act on the
     * activity's current input.
     */
    private EditText textInput() {
        return requireActivity().findViewById(R.id.text1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Positions 0 and 1, and any other position, get a blank view.
        switch (FragmentPagerItem.getPosition(getArguments())) {
            case 2:
                return createStylePage(inflater, container);
            case 3:
                return createColorPage(inflater, container);
            case 4:
                return createAdvancePage(inflater, container);
            default:
                return new View(inflater.getContext());
        }
    }

    private View createStylePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.text_page_style, container, false);
        FontManager fontManager = new FontManager(requireContext());
        List<String> fonts = fontManager.getFontNames();
        FontAdapter adapter = new FontAdapter(requireActivity(), fonts, fontManager);
        RecyclerView recycler = view.findViewById(R.id.fontRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(adapter);
        recycler.addOnItemTouchListener(new ItemClickAdapter(requireContext(), (item, position) -> {
            // The list index matches the recycler position, so the font name comes from the same
            // list the adapter shows.
            selectedTypeface = fontManager.getTypeface(fonts.get(position));
            textInput().setTypeface(selectedTypeface);
            adapter.setSelection(position);
        }));
        return view;
    }

    private View createColorPage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.text_page_color, container, false);
        ArrayList<Integer> colors = NetworkUtils.getColorList();
        SwatchAdapter adapter = new SwatchAdapter(requireActivity(), colors, 1);
        GridView grid = view.findViewById(R.id.textColorGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, item, position, id) -> {
            // Choosing any swatch switches textColorMode from keeping the sticker's colour to
            // using the chosen one.
            textColorMode = 0;
            selectedTextColor = colors.get(position);
            adapter.selectPosition(position);
            applyAll(textInput());
        });
        SeekBar opacity = view.findViewById(R.id.textOpacitySeekBar);
        // Starts from the stored percent so the bar matches the current text.
        opacity.setProgress(textOpacity);
        opacity.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textOpacity = progress;
                applyAll(textInput());
            }
        });
        return view;
    }

    private View createAdvancePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.text_page_advance, container, false);
        CheckBox enabled = view.findViewById(R.id.backgroundCheck);
        enabled.setChecked(backgroundEnabled);
        enabled.setOnCheckedChangeListener((button, checked) -> {
            backgroundEnabled = checked;
            applyAll(textInput());
        });
        ArrayList<Integer> colors = NetworkUtils.getColorList();
        SwatchAdapter colorAdapter = new SwatchAdapter(requireActivity(), colors, 1);
        GridView colorGrid = view.findViewById(R.id.backgroundColorGrid);
        colorGrid.setAdapter(colorAdapter);
        // TEXTURES is copied into an ArrayList, the type the adapter is given.
        SwatchAdapter textureAdapter = new SwatchAdapter(requireActivity(), new ArrayList<>(TEXTURES), 0);
        GridView textureGrid = view.findViewById(R.id.backgroundTextureGrid);
        textureGrid.setAdapter(textureAdapter);
        colorGrid.setOnItemClickListener((parent, item, position, id) -> {
            backgroundMode = 0;
            backgroundValue = colors.get(position);
            colorAdapter.selectPosition(position);
            // Checking the box fires its listener only if it was unchecked. Mode and value are
            // already set by then, so that listener applies the new background, and the line below
            // applies it again.
            enabled.setChecked(true);
            applyAll(textInput());
        });
        textureGrid.setOnItemClickListener((parent, item, position, id) -> {
            backgroundMode = 1;
            backgroundValue = TEXTURES.get(position);
            textureAdapter.selectPosition(position);
            enabled.setChecked(true);
            applyAll(textInput());
        });
        SeekBar opacity = view.findViewById(R.id.backgroundOpacitySeekBar);
        opacity.setProgress(backgroundOpacity);
        opacity.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundOpacity = progress;
                applyAll(textInput());
            }
        });
        SeekBar shadow = view.findViewById(R.id.shadowSeekBar);
        // The radius is rounded because the seek bar holds whole numbers.
        shadow.setProgress(Math.round(shadowRadius));
        shadow.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowRadius = progress;
                // The shadow offset follows the radius. For example, a progress of 10 gives radius
                // 10 and an offset of 5,5 toward the lower right.
                shadowDx = progress / 2f;
                shadowDy = progress / 2f;
                applyAll(textInput());
            }
        });
        SeekBar padding = view.findViewById(R.id.paddingSeekBar);
        // Left padding is enough to restore the bar, since this page always sets all four sides to
        // the same value.
        padding.setProgress(paddingLeft);
        padding.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paddingLeft = paddingTop = paddingRight = paddingBottom = progress;
                applyAll(textInput());
            }
        });
        return view;
    }

    /**
     * Leaves start and stop empty, so each page listener only overrides onProgressChanged.
     */
    private abstract static class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
