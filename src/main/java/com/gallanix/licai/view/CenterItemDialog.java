/*
 * Builds and shows a centered, non-cancelable dialog from a layout the caller supplies. The nested
 * builder inflates the layout once and collects texts, a custom view, button listeners and a list
 * of clickable view ids. create() then writes these into the layout's framework-id views before
 * attaching the layout to a new dialog. Taps on the clickable ids go to the dialog's own onClick,
 * which dismisses it and hands the tapped view to the CenterItemClickListener. The positive and
 * negative buttons instead dismiss the dialog and report BUTTON_POSITIVE or BUTTON_NEGATIVE to
 * their DialogInterface listener.
 */
package com.gallanix.licai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.licai.R;

public class CenterItemDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives taps on the views registered through setClickableIds; while it is null those taps
     * do nothing at all.
     */
    public CenterItemClickListener centerItemClickListener;


    public CenterItemDialog(@NonNull Context context) {
        super(context);
    }

    public CenterItemDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CenterItemDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Callback for the clickable areas; v is the tapped view, so one listener can tell the areas
     * apart by its id.
     */
    public interface CenterItemClickListener {
        void OnCenterItemClick(View v);

    }

    public void setOnCenterItemClickListener(CenterItemClickListener listener) {
        this.centerItemClickListener = listener;
    }

    /**
     * The dialog is dismissed before the listener runs, and only when a listener is set; with
     * none, a tap on a clickable area leaves the dialog open.
     */
    @Override
    public void onClick(View v) {
        if (centerItemClickListener != null) {
            dismiss();
            centerItemClickListener.OnCenterItemClick(v);
        }
    }


    /**
     * Holds settings until create(); the content view is inflated once in the constructor, and
     * every call of create() uses that same inflated view.
     */
    public static class CenterItemDialogBuilder {

        private final LayoutInflater inflater;
        private Context context;
        private String title, message, positiveText, negativeText;
        private View contentView, customView;
        /**
         * Ids of views inside the layout whose taps go to CenterItemDialog.onClick; create()
         * iterates this array directly, so it must be set before create().
         */
        private int[] clickableIds;


        /**
         * DialogInterface listeners, inherited through Dialog; either may be null, in which case
         * the button only dismisses.
         */
        private OnClickListener positiveListener, negativeListener;
        private int flags;

        /**
         * Inflates with no parent, so the view stays detached until create() adds it to the
         * dialog.
         */
        public CenterItemDialogBuilder(Context context, int layoutId) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutId, null);
            this.context = context;
        }

        public View getContentView() {
            return contentView;
        }

        public CenterItemDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resource overloads look the text up right away through the builder's context and cast it
         * to String.
         */
        public CenterItemDialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public CenterItemDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public CenterItemDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CenterItemDialogBuilder setCustomView(View v) {
            customView = v;
            return this;
        }

        public CenterItemDialogBuilder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public CenterItemDialogBuilder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CenterItemDialogBuilder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public CenterItemDialogBuilder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Unlike the other setters, this changes the inflated view immediately; id must name an
         * ImageView in the layout, or the lookup or the cast fails.
         */
        public CenterItemDialogBuilder setImageBitmap(int id, Bitmap bitmap) {
            ImageView iv = (ImageView) contentView.findViewById(id);
            iv.setImageBitmap(bitmap);
            return this;
        }

        /**
         * 设置可以点击的区域ID
         */
        public CenterItemDialogBuilder setClickableIds(int[] ids) {
            this.clickableIds = ids;
            return this;
        }

        /**
         * 可以理解该代码是在构造CenterItemDialog
         */
        public CenterItemDialog create() {
            final CenterItemDialog dialog = new CenterItemDialog(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            // The window background is cleared so the layout's own background shows instead of the
            // theme's window frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The back key and outside touches do not close the dialog; it closes through
            // dismiss(), as the buttons and onClick call it.
            dialog.setCancelable(false);
            dialog.setContentView(contentView);

            // Each listed view gets the dialog as its click listener; an id missing from the
            // layout makes findViewById return null, and the call throws.
            for (int i : clickableIds) {
                contentView.findViewById(i).setOnClickListener(dialog);
            }
            // Title, message, custom view and buttons go where an AlertDialog puts them: into the
            // layout's views with the framework ids title, message, custom, button1 (positive) and
            // button2 (negative). Each one that is set must exist in the layout, or this throws.
            if (title != null) ((TextView) contentView.findViewById(android.R.id.title)).setText(title);
            if (message != null) ((TextView) contentView.findViewById(android.R.id.message)).setText(message);
            if (customView != null) ((ViewGroup) contentView.findViewById(android.R.id.custom)).addView(customView);
            if (positiveText != null) setButton(dialog, android.R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (negativeText != null) setButton(dialog, android.R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Tapping the button closes the dialog, then tells the listener, if any, which button it was.
         */
        private void setButton(final CenterItemDialog dialog, int id, String text, final OnClickListener listener, final int which) {
            TextView button = (TextView) contentView.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onClick(dialog, which);
                }
            });
        }

        /**
         * 可以理解该代码是在创建CenterItemDialog，并展示
         */
        public CenterItemDialog show() {
            // Each call builds a new dialog through create() and shows it right away.
            final CenterItemDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
