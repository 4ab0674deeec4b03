/*
 * For a seek bar, kind 0, loadAttributes reads the indeterminate and progress drawables from the
 * style and rebuilds them with wrapDrawable. That method turns bitmap tiles into rounded repeating
 * shapes and clips the progress layers so they fill with the level. For an edit text, kind 1,
 * state holds an EmojiSupport whose Pair links the text view to an EmojiWatcher. There
 * loadAttributes reads emojiCompatEnabled, and the key listener and input connection are wrapped
 * for emoji handling.
 */
package ui.widget;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.WrappedDrawable;
import androidx.core.util.Pair;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

import compat.EmojiRegistry;
import emojisupport.EmojiSupport;
import emojiview.EmojiInputConnectionWrapper;
import emojiview.EmojiKeyListenerWrapper;
import emojiview.EmojiWatcher;

/**
 * Helper for progress drawables of seek bars (kind 0) and emoji support of edit texts (kind 1).
 */
public class WidgetHelper {
    /**
     * Order matters: loadAttributes reads index 0 as the indeterminate drawable and index 1 as the
     * progress drawable.
     */
    public static final int[] indeterminateAndProgressAttrs = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
    /**
     * Kind is 0 for seek bars, 1 for edit texts and 2 from the no-argument constructor, which sets
     * no view. loadAttributes treats every kind other than 0 as an edit text.
     */
    public final int kind;
    public View view;
    // Emoji support for edit texts, or the first tile bitmap for seek bars.
    public Object state;

    public WidgetHelper() {
        this.kind = 2;
    }

    /**
     * Number listeners and listeners already wrapped come back unchanged, and null yields null.
     * For example, a TextKeyListener is returned inside an EmojiKeyListenerWrapper, while a
     * DigitsKeyListener, being a NumberKeyListener, is returned as is.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            if (keyListener instanceof EmojiKeyListenerWrapper) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new EmojiKeyListenerWrapper(keyListener);
        }
        return keyListener;
    }

    public void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        Drawable wrappedProgressDrawable;
        Drawable wrappedIndeterminateDrawable;
        switch (this.kind) {
            case 0:
                TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(((AbsSeekBar) this.view).getContext(), attributeSet, indeterminateAndProgressAttrs, defStyleAttr, 0);
                Drawable indeterminateDrawable = typedArray.getDrawable(0);
                if (indeterminateDrawable != null) {
                    // Each frame of an animated indeterminate drawable is wrapped with clipping
                    // and set to level 10000, the full level, so the whole frame shows. One-shot
                    // mode and frame durations are copied to the new animation.
                    if (indeterminateDrawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) indeterminateDrawable;
                        int frameCount = animationDrawable.getNumberOfFrames();
                        AnimationDrawable newDrawable = new AnimationDrawable();
                        newDrawable.setOneShot(animationDrawable.isOneShot());
                        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                            wrappedIndeterminateDrawable = wrapDrawable(animationDrawable.getFrame(frameIndex), true);
                            wrappedIndeterminateDrawable.setLevel(10000);
                            newDrawable.addFrame(wrappedIndeterminateDrawable, animationDrawable.getDuration(frameIndex));
                        }
                        newDrawable.setLevel(10000);
                        indeterminateDrawable = newDrawable;
                    }
                    ((AbsSeekBar) this.view).setIndeterminateDrawable(indeterminateDrawable);
                }
                // The progress drawable is wrapped without clipping at the top level. Inside a
                // LayerDrawable, wrapDrawable clips only the progress and secondaryProgress
                // layers.
                Drawable progressDrawable = typedArray.getDrawable(1);
                if (progressDrawable != null) {
                    wrappedProgressDrawable = wrapDrawable(progressDrawable, false);
                    ((AbsSeekBar) this.view).setProgressDrawable(wrappedProgressDrawable);
                }
                typedArray.recycle();
                return;
            default:
                // For other kinds, emoji support stays on unless the attribute emojiCompatEnabled is
                // present and false. The array is recycled even if reading throws.
                TypedArray array = ((EditText) this.view).getContext().obtainStyledAttributes(attributeSet, R.styleable.AppCompatTextView, defStyleAttr, 0);
                boolean enabled;
                try {
                    enabled = array.hasValue(R.styleable.AppCompatTextView_emojiCompatEnabled) ? array.getBoolean(R.styleable.AppCompatTextView_emojiCompatEnabled, true) : true;
                } finally {
                    array.recycle();
                }
                setEmojiEnabled(enabled);
                return;
        }
    }

    /**
     * Returns null for a null connection and returns an existing EmojiInputConnectionWrapper
     * unchanged. Otherwise it wraps the connection for the edit text held as first in the
     * support's Pair. It is valid only for kind 1, where state is an EmojiSupport.
     */
    public EmojiInputConnectionWrapper createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiSupport support = (EmojiSupport) this.state;
        if (inputConnection == null) {
            return null;
        }
        Pair holder = (Pair) support.impl;
        if (inputConnection instanceof EmojiInputConnectionWrapper) {
            return (EmojiInputConnectionWrapper) inputConnection;
        }
        return new EmojiInputConnectionWrapper((EditText) holder.first, inputConnection, editorInfo);
    }

    /**
     * Does nothing if the watcher already has the requested state. Otherwise any pending init
     * callback is removed from the shared EmojiRegistry under its write lock, which is released in
     * finally. Then the flag is stored, and on enabling, the text already in the field is
     * processed with the registry's current load state.
     */
    public void setEmojiEnabled(boolean enabled) {
        EmojiWatcher watcher = (EmojiWatcher) ((Pair) ((EmojiSupport) this.state).impl).second;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                EmojiRegistry registry = EmojiRegistry.getInstance();
                EmojiCompat.InitCallback callback = watcher.initCallback;
                Preconditions.checkNotNull(callback, "initCallback cannot be null");
                ReentrantReadWriteLock.WriteLock writeLock = registry.lock.writeLock();
                writeLock.lock();
                try {
                    registry.initCallbacks.remove(callback);
                } finally {
                    writeLock.unlock();
                }
            }
            watcher.enabled = enabled;
            if (enabled) {
                EmojiWatcher.processTextOnEnablingEvent(watcher.editText, EmojiRegistry.getInstance().getLoadState());
            }
        }
    }

    /**
     * WrappedDrawable and other unhandled types are returned as they are. Layers are wrapped one
     * by one, and bitmaps become rounded shader-filled shapes.
     */
    public Drawable wrapDrawable(Drawable drawable, boolean clip) {
        if (drawable instanceof WrappedDrawable) {
            return drawable;
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable inputLayerDrawable = (LayerDrawable) drawable;
            int layerCount = inputLayerDrawable.getNumberOfLayers();
            Drawable[] wrappedLayerDrawables = new Drawable[layerCount];
            for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                int layerId = inputLayerDrawable.getId(layerIndex);
                // Only layers with id progress or secondaryProgress are clipped, so any other
                // layer, such as the background, draws in full.
                wrappedLayerDrawables[layerIndex] = wrapDrawable(inputLayerDrawable.getDrawable(layerIndex), layerId == android.R.id.progress || layerId == android.R.id.secondaryProgress);
            }
            LayerDrawable outputLayerDrawable = new LayerDrawable(wrappedLayerDrawables);
            // The new LayerDrawable starts with default layer settings. Each layer's id, gravity,
            // size and insets are therefore copied over to keep the original layout.
            for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                outputLayerDrawable.setId(layerIndex, inputLayerDrawable.getId(layerIndex));
                outputLayerDrawable.setLayerGravity(layerIndex, inputLayerDrawable.getLayerGravity(layerIndex));
                outputLayerDrawable.setLayerWidth(layerIndex, inputLayerDrawable.getLayerWidth(layerIndex));
                outputLayerDrawable.setLayerHeight(layerIndex, inputLayerDrawable.getLayerHeight(layerIndex));
                outputLayerDrawable.setLayerInsetLeft(layerIndex, inputLayerDrawable.getLayerInsetLeft(layerIndex));
                outputLayerDrawable.setLayerInsetRight(layerIndex, inputLayerDrawable.getLayerInsetRight(layerIndex));
                outputLayerDrawable.setLayerInsetTop(layerIndex, inputLayerDrawable.getLayerInsetTop(layerIndex));
                outputLayerDrawable.setLayerInsetBottom(layerIndex, inputLayerDrawable.getLayerInsetBottom(layerIndex));
                outputLayerDrawable.setLayerInsetStart(layerIndex, inputLayerDrawable.getLayerInsetStart(layerIndex));
                outputLayerDrawable.setLayerInsetEnd(layerIndex, inputLayerDrawable.getLayerInsetEnd(layerIndex));
            }
            return outputLayerDrawable;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap bitmap2 = (Bitmap) this.state;
            // Only the first bitmap seen is kept in state, and later ones do not replace it.
            if (bitmap2 == null) {
                this.state = bitmap;
            }
            // All eight radii are 5 px, so the four corners get the same rounding.
            float[] radiusArray = {5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f};
            RoundRectShape roundRectShape = new RoundRectShape(radiusArray, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            // The shader repeats the bitmap horizontally and extends its edge pixels vertically,
            // so a narrow tile fills the whole bar width.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // The original paint's color filter is carried over, so the shape keeps any tint
            // already applied.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            if (clip) {
                // A horizontal clip from the left edge makes the visible part grow from there as
                // the level rises.
                return new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }
            return shapeDrawable;
        } else {
            return drawable;
        }
    }

    public WidgetHelper(AbsSeekBar absSeekBar) {
        this.kind = 0;
        this.view = absSeekBar;
    }

    /**
     * This constructor creates the EmojiSupport to which setEmojiEnabled and createInputConnection
     * cast state. The seek-bar constructor leaves state null until a bitmap is wrapped.
     */
    public WidgetHelper(EditText editText) {
        this.kind = 1;
        this.view = editText;
        this.state = new EmojiSupport(editText);
    }

}
