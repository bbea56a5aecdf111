package com.brilavan.ad.nat;

import android.view.View;

/**
 * The rendered ad layout, with the id of its media container given to the builder.
 */
public class ViewBinder {
    /**
     * Taken from the Builder at build time and never changed afterwards.
     */
    private final View layoutView;

    private ViewBinder(Builder builder) {
        layoutView = builder.layoutView;
    }

    public View getLoayView() {
        return layoutView;
    }

    public static class Builder {
        private final View layoutView;
        private int mediaViewId;

        public Builder(View layoutView) {
            this.layoutView = layoutView;
        }

        /**
         * Returns the same builder so calls can be chained before build.
         */
        public Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
