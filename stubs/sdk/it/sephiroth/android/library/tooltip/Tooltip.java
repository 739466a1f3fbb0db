// Stand-in for it.sephiroth.android.library.targettooltip's Tooltip (not served): shows the text in a PopupWindow by its anchor.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    /** The tooltip shows above its anchor, the one gravity the app passes. */
    public enum Gravity { TOP }

    public interface TooltipView {
        void show();
    }

    public static final class ClosePolicy {
        boolean inside;
        boolean outside;

        /**
         * The consume flag is ignored in this stub; only whether a touch inside closes the tooltip
         * is kept.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static final class Builder {
        int styleId;
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        long showDelay;
        CharSequence text;
        int maxWidth;

        /**
         * The id is ignored in this stub.
         */
        public Builder(int id) {
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            return this;
        }

        /** The tooltip closes as the policy says, and by itself after duration ms (0: never). */
        public Builder closePolicy(ClosePolicy policy, long duration) {
            this.closePolicy = policy;
            this.showDuration = duration;
            return this;
        }

        /** Touches are taken at once here, so the delay is not needed. */
        public Builder activateDelay(long ms) {
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** A plain box is drawn, with no arrow. */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        /** No overlay is drawn. */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, final Builder builder) {
        final TextView textView = new TextView(context, null, 0, builder.styleId);
        textView.setText(builder.text);
        if (builder.maxWidth > 0) {
            textView.setMaxWidth(builder.maxWidth);
        }
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.closePolicy.outside);
        if (builder.closePolicy.inside) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        return new TooltipView() {
            @Override
            public void show() {
                builder.anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        popup.showAsDropDown(builder.anchor, 0,
                                -(builder.anchor.getHeight() + textView.getMeasuredHeight()));
                        if (builder.showDuration > 0) {
                            builder.anchor.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popup.dismiss();
                                }
                            }, builder.showDuration);
                        }
                    }
                }, builder.showDelay);
            }
        };
    }
}
