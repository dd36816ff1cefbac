package c0;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Watches an EditText and passes text inserted while enabled to EmojiCompat, depending on its load
 * state.
 */
final class EmojiEditTextWatcher implements TextWatcher {
    private EmojiCompat.InitCallback initCallback;
    private final EditText editText;
    /**
     * Neither maxEmojiCount nor flags is changed in this class, so every call in state 1 uses no
     * limit and zero flags.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int flags = 0;
    private final boolean skipEnabledCheck;

    private boolean enabled;

    EmojiEditTextWatcher(final EditText editText,
            final boolean skipEnabledCheck) {
        this.editText = editText;
        this.skipEnabledCheck = skipEnabledCheck;
        this.enabled = true;
    }

    /**
     * @see EditTextInitCallback
     */
    private EmojiCompat.InitCallback getInitCallback() {
        // Created once and reused, so setEnabled can pass the same object to t().
        if (this.initCallback == null) {
            this.initCallback = new EditTextInitCallback(this.editText);
        }
        return this.initCallback;
    }

    // re-processes the whole text when the load state is 1, keeping the selection
    static void processEditText(final EditText editText, final int emojiReplaceStrategy) {
        // A null EditText, for example after its weak reference is cleared, and a detached view
        // are both skipped.
        if (emojiReplaceStrategy == 1
                && editText != null && editText.isAttachedToWindow()
        ) {
            final Editable editable = editText.getEditableText();
            // The selection is read before processing and passed to d_2.b afterwards, so the
            // cursor keeps its place.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);
            final EmojiCompat emojiCompat = EmojiCompat.b();
            emojiCompat.o(editable);
            d_2.b(editable, selectionStart, selectionEnd);
        }
    }

    /**
     * Returns {@code true} when emoji processing should be skipped.
     */
    private boolean shouldSkip() {
        return !this.enabled || (!this.skipEnabledCheck && !EmojiCompat.h());
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
            final int i2) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int offset, int before, int count) {
        // Skipped in the layout editor, while disabled, when the change removes more than it adds,
        // and for non-Spannable text, which the later cast needs.
        if (this.editText.isInEditMode() || shouldSkip() || before > count
                || !(charSequence instanceof Spannable)) {
            return;
        }
        final int start = offset;
        // For example, offset 5 and count 2 cover positions 5 to 7 of the new text.
        final int end = offset + count;
        final int emojiReplaceStrategy = EmojiCompat.b().d();
        if (emojiReplaceStrategy != 0) {
            if (emojiReplaceStrategy == 1) {
                final Spannable spannable = (Spannable) charSequence;
                EmojiCompat.b().r(spannable, start, end, this.maxEmojiCount,
                        this.flags);
                return;
            } else if (emojiReplaceStrategy != 3) {
                return;
            }
        }

        // states 0 and 3: wait for initialization and process the text then
        EmojiCompat.b().s(getInitCallback());
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // do nothing
    }

    /**
     * Indicate whether emoji replacement is enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets whether emoji replacement is enabled.
     */
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            if (this.initCallback != null) {
                // if the init callback exist, it could be registered to the emoji compat
                // unregister if that's the case
                EmojiCompat.b().t(this.initCallback);
            }
            this.enabled = enabled;
            // Disabling only unregisters the callback. Text already processed stays as it is.
            if (enabled) {
                // re-process the text, if enabling right now
                processEditText(this.editText,
                        EmojiCompat.b().d());
            }
        }
    }

    /**
     * An {@link EmojiCompat.InitCallback} that re-processes the text once emoji compat is
     * initialized.
     *
     * It has a weak reference to the EditText
     *
     */
    private static class EditTextInitCallback extends EmojiCompat.InitCallback {
        // do not keep a strong reference to EditText around to avoid leaks.
        private final Reference<EditText> weakEditText;

        EditTextInitCallback(final EditText editText) {
            this.weakEditText = new WeakReference<>(editText);
        }

        @Override
        public void b() {
            super.b();
            // State 1 is passed directly because this runs after initialization. A collected
            // EditText yields null and is skipped.
            processEditText(this.weakEditText.get(), 1);
        }
    }
}
