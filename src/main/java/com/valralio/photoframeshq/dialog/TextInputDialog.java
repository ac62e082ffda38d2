/*
 * Builds a text styling dialog. The user types or edits a message, then picks a font, a bitmap
 * texture, a size or a color, and each choice is applied straight to one sample TextView. The
 * options strip (a HorizontalScrollView) and a seek bar container alternate: the font and texture
 * builders show the strip and hide the container, the size button does the opposite, and each
 * rebuilds its content on every tap. Confirming dismisses the dialog. When a StyleListener is set,
 * confirming also copies any typed text into the sample and hands that sample view to the
 * listener. Confirming can happen through the keyboard Done action, the preview label or the
 * confirm icon.
 */
package com.valralio.photoframeshq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valralio.photoframeshq.R;
import com.valralio.photoframeshq.text.TextData;

import eltos.simpledialogfragment.color.SimpleColorDialog;

public class TextInputDialog extends Dialog {
    /**
     * Used only to show the color picker dialog.
     */
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Loaded once from string resources in the constructor and used as the starting message.
     */
    private final String defaultMessage;
    private TextView previewText,cancelButton,sampleText;
    private StyleListener styleListener;
    private EditText inputField;
    private TextView counterText;
    /**
     * Current message shown in sampleText. The message dialog replaces it, but only for non-empty
     * input. confirm() replaces it when the input field is not empty, and applyTexture() writes it
     * back into the sample.
     */
    private String messageText;
    private ImageView editMessageButton,fontButton,textureButton,confirmButton,sizeButton,colorButton;
    private HorizontalScrollView optionsScroll;
    private LinearLayout seekBarContainer;
    /**
     * Created in code once rather than inflated, then moved into seekBarContainer each time the
     * size controls open.
     */
    private SeekBar sizeSeekBar;


    public TextInputDialog(Context context, FragmentManager fragmentManager) {
        super(context, R.style.AppTheme);
        this.fragmentManager = fragmentManager;
        this.context = context;
        defaultMessage = context.getResources().getString(R.string.my_message);
        // initViews() reads context and defaultMessage, so it has to come after both assignments.
        initViews();
    }

    private void initViews() {
        // The layout must be set before any findViewById call below, or those lookups would find
        // nothing.
        setContentView(R.layout.dialog_text);
        messageText = defaultMessage;
        previewText = findViewById(R.id.tv_save);
        cancelButton = findViewById(R.id.tv_cancel);
        sampleText = findViewById(R.id.tv_sample_text);
        optionsScroll = findViewById(R.id.hsv_style);
        seekBarContainer = findViewById(R.id.ll_seekbar);
        // The save label is drawn with a repeating pencil bitmap; a shader on the paint takes over
        // from the plain text color when the glyphs are drawn.
        Bitmap textTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.pencil);
        BitmapShader textShader = new BitmapShader(textTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        previewText.getPaint().setShader(textShader);

        inputField = findViewById(R.id.tiet);
        counterText = findViewById(R.id.tv_length);
        sampleText.setText(messageText);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many characters are left out of 100, using the count from
                // TextData.countChars. The number goes negative past the limit: 105 characters
                // shows -5 in red, while exactly 100 shows 0 in grey.
                long charCount = TextData.countChars(s);
                counterText.setText(String.valueOf(100 - charCount));
                if (charCount > 100) {
                    counterText.setTextColor(ContextCompat.getColor(context, R.color.red_bright));
                } else {
                    counterText.setTextColor(ContextCompat.getColor(context, R.color.grey_medium));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false hands any other action to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                    return true;
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });


        // Paints the color seek bar's track with a horizontal gradient over its first 300 pixels;
        // CLAMP extends the end color, so the track beyond 300 px stays white.
        LinearGradient gradient = new LinearGradient(0, 0, 300, 0, new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE}, null, Shader.TileMode.CLAMP);
        ShapeDrawable mShapeDrawable = new ShapeDrawable(new RectShape());
        mShapeDrawable.getPaint().setShader(gradient);
        SeekBar sbClr = findViewById(R.id.sb_clr);
        sbClr.setProgressDrawable(mShapeDrawable);

        editMessageButton = findViewById(R.id.iv_message);
        fontButton = findViewById(R.id.iv_font);
        colorButton = findViewById(R.id.iv_color);
        textureButton = findViewById(R.id.iv_texture);
        confirmButton = findViewById(R.id.iv_confirm);
        sizeButton = findViewById(R.id.iv_size);

        editMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(messageText);
            }
        });
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontOptions(TextData.FONTS);
            }
        });
        textureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextureOptions(TextData.TEXTURES);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeControls();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the picker on the fragment manager given at construction, under the
                // tag COLOR_DIALOG. Nothing in this class reads the pick; setTextColor() is the
                // public way to apply a color.
                SimpleColorDialog.build().title("Choose Color").cancelable(true).show(fragmentManager, "COLOR_DIALOG");
            }
        });


        // Runs last, after sampleText has been looked up, because the seek bar sets the sample's
        // starting size.
        initSizeSeekBar();
    }

    private void initSizeSeekBar() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(7, 0, 7, 0);

        sizeSeekBar = new SeekBar(context);
        // Progress is set before the max is raised to 120. Since 30 lies within the default
        // maximum of 100, it is kept. The sample starts at size 30, in scaled pixels as
        // setTextSize(float) uses.
        sizeSeekBar.setProgress(30);
        sizeSeekBar.setMax(120);
        sampleText.setTextSize(sizeSeekBar.getProgress());
        sizeSeekBar.setLayoutParams(lp);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.e("TextInputDialog", "onProgressChanged: "+30 );
                // With max 120 the snap zone starts at 90: dragging to 95 jumps to 120, dragging
                // to 20 holds at 30, and 60 stays 60. The setProgress calls re-enter this
                // listener, which settles once the value already sits at an edge.
                int max = seekBar.getMax();
                // Snap to the maximum near the top end and keep a lower bound of 30
                if (seekBar.getProgress() >= max - 30) {
                    seekBar.setProgress(max);
                } else if (seekBar.getProgress() <= 30) {
                    seekBar.setProgress(30);
                }

                // Because of the snapping, the sample size ends up between 30 and 89 or at exactly
                // 120.
                sampleText.setTextSize(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Hides the options strip and shows the seek bar container.
     */
    private void showSizeControls() {
        setScrollHidden(true);
        setContainerHidden(false);
        // The same seek bar is reused on every call, so it has to be detached before being added
        // again; adding a view that already has a parent throws.
        seekBarContainer.removeAllViews();
        seekBarContainer.addView(sizeSeekBar);
        seekBarContainer.bringToFront();
    }

    // true hides the options scroll view, false shows it
    private void setScrollHidden(boolean v) {
        if (v)
            optionsScroll.setVisibility(View.GONE);
        else
            optionsScroll.setVisibility(View.VISIBLE);
    }

    // true hides the seek bar container, false shows it
    private void setContainerHidden(boolean v) {
        if (v)
            seekBarContainer.setVisibility(View.GONE);
        else
            seekBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a second dialog whose OK button replaces messageText and the sample text only when the
     * field is non-empty; empty input leaves both unchanged. The alert theme is used on Lollipop
     * and later, while older versions get the default dialog theme.
     */
    private void showMessageDialog(String message) {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(context);
        }
        dialog.setContentView(R.layout.dialog_message);
        dialog.setTitle("Add Message Here...");
        final EditText input = dialog.findViewById(R.id.et_message);
        final Button confirmBtn = dialog.findViewById(R.id.btn_ok);
        final Button cancelBtn = dialog.findViewById(R.id.btn_cancel);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(input.getText().toString())) {
                    messageText = input.getText().toString();
                    sampleText.setText(messageText);
                }
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // After the dialog closes, the soft keyboard is hidden through the input field's window
        // token.
        super.dismiss();
        ((InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * The shader has to be cleared first: while the paint holds a texture shader, the text is
     * drawn from the bitmap and the new color would not show.
     */
    public void setTextColor(int color) {
        sampleText.getPaint().setShader(null);
        sampleText.setTextColor(color);
    }


    /**
     * Without a listener, confirm() only dismisses and leaves the sample untouched.
     */
    public void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    /**
     * Dismisses first, so the keyboard is hidden even when no listener is set. The listener then
     * receives the sample view itself, with the chosen font, texture or color and size already
     * applied.
     */
    private void confirm() {
        dismiss();

        if (styleListener != null) {
            // Typed text replaces the message; with none typed the current message stays.
            if (!TextUtils.isEmpty(inputField.getText()))
                messageText = inputField.getText().toString();
            sampleText.setText(messageText);

            styleListener.apply(sampleText);
        }
    }


    /**
     * The view passed to apply is sampleText, the one carrying every chosen style.
     */
    public interface StyleListener {

        void apply(TextView previewText);
    }

    /**
     * Builds a row of labels, one per font file under assets/font, each rendered in its own
     * typeface. It also hides the seek bar container and shows the strip.
     */
    private void showFontOptions(final String[] fontsList) {
        setContainerHidden(true);
        setScrollHidden(false);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, fontsList.length);
        ll.setLayoutParams(lp);
        ll.setBackgroundColor(ContextCompat.getColor(context, R.color.red_dull));
        // the index is advanced inside the loop body
        for (int i = 0; i < fontsList.length; ) {
            final TextView t1 = new TextView(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150);
            lParams.setMargins(7, 0, 7, 0);
            // The tag is taken before the increment and the label text after it: i = 0 gives tag
            // 0, text Style 1 and font fontsList[0].
            t1.setTag(i);
            t1.setText("Style " + ++i);
            t1.setTextSize(25);
            t1.setLayoutParams(lParams);
            t1.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fontsList[i - 1]));
            ll.addView(t1);
            t1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds an Integer and is read back through its string form. applyFont
                    // indexes TextData.FONTS, which lines up with fontsList because that is the
                    // array the font button passes.
                    final int position = Integer.parseInt(t1.getTag().toString());
                    applyFont(position);
                }

            });
        }
        // A HorizontalScrollView accepts only one direct child, so the previous row must be
        // removed before the new one is added.
        optionsScroll.removeAllViews();
        optionsScroll.addView(ll);
        optionsScroll.bringToFront();
        Log.e("TextInputDialog", "clrScrollView: " + optionsScroll.getChildCount());
    }

    /**
     * Follows the same strip pattern as the fonts, using 100 by 100 pixel thumbnails of each
     * texture drawable. The tag holds the index that applyTexture() looks up in TextData.TEXTURES.
     */
    private void showTextureOptions(final int[] textures) {
        setContainerHidden(true);
        setScrollHidden(false);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, textures.length);
        ll.setLayoutParams(lp);

        for (int i = 0; i < textures.length; i++) {
            final ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(100, 100);
            lParams.setMargins(7, 0, 7, 0);
            imageView.setTag(i);
            imageView.setImageResource(textures[i]);
            imageView.setLayoutParams(lParams);
            ll.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = Integer.parseInt(imageView.getTag().toString());
                    applyTexture(position);
                }

            });
        }
        optionsScroll.removeAllViews();
        optionsScroll.addView(ll);
        optionsScroll.bringToFront();
        Log.e("TextInputDialog", "clrScrollView: " + optionsScroll.getChildCount());
    }

    /**
     * Resets the text to messageText, then tiles the decoded drawable across the sample in both
     * directions. The shader overrides any color from setTextColor() until that method clears it
     * again.
     */
    private void applyTexture(int index) {
        sampleText.setText(messageText);
        Bitmap textTexture = BitmapFactory.decodeResource(context.getResources(), TextData.TEXTURES[index]);
        Log.e("TextInputDialog", "changeTexture: " + textTexture);
        Shader textShader = new BitmapShader(textTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        sampleText.getPaint().setShader(textShader);
        Log.e("TextInputDialog", "changeTexture: TypeFace Checking " + sampleText.getPaint().getTypeface());

    }

    /**
     * Changes only the typeface, and any texture shader already on the paint is kept, so a font
     * and a texture combine.
     */
    private void applyFont(int index) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + TextData.FONTS[index]);
        sampleText.setTypeface(typeface);
        Log.e("TextInputDialog", "changeTexture: Shader Checking " + sampleText.getPaint().getShader());
    }
}
